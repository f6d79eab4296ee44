/*
 * Lists the user's coupons fetched with status "1" and reloads them each time the fragment becomes
 * visible. It uses the same pattern as the used-coupon tab: a loading dialog, a "user"/"coupon"
 * request whose reply comes back as message 1 on a static handler, and a shared items list the
 * handler refills before toggling the empty state. Tapping a row opens either the coupon detail
 * screen or the refund detail screen, depending on the row's refund field. It also holds a builder
 * for a one-item swipe menu and a static dp-to-pixel helper.
 */
package evrofen.com.redstar.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import evrofen.com.redstar.R;
import evrofen.com.redstar.activity.CouponDetilsActivity;
import evrofen.com.redstar.activity.RefundDtilsActivity;
import evrofen.com.redstar.adapter.MyDiscountAdapter;
import evrofen.com.redstar.bean.TicketItem;
import evrofen.com.redstar.selfview.swipemenulistview.SwipeMenu;
import evrofen.com.redstar.selfview.swipemenulistview.SwipeMenuCreator;
import evrofen.com.redstar.selfview.swipemenulistview.SwipeMenuItem;
import evrofen.com.redstar.selfview.swipemenulistview.SwipeMenuListView;
import evrofen.com.redstar.util.DialogUtil;
import evrofen.com.redstar.util.HttpUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotusedFragment extends Fragment {
    private View view;
    /**
     * Read by NotUsedHandler, which is static and reaches the fragment only through this field.
     */
    private static NotusedFragment INSTANCE;
    /**
     * Backing list shared with the adapter. The handler clears and refills it in place.
     */
    private ArrayList<TicketItem> items = new ArrayList<TicketItem>();
    public NotUsedHandler handler = new NotUsedHandler();
    private SwipeMenuListView lv;
    private MyDiscountAdapter adapter;
    private TextView text;
    private ImageView pic;
    private int postion;
    private Dialog dialog;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = View.inflate(getActivity(), R.layout.notused_fragment, null);
        // Assigned when the view is created, so replies that arrive later update this instance.
        INSTANCE = this;
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setViews();
        setListeners();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            // Created on the first visit and reused after that.
            if(dialog==null){
                dialog = DialogUtil.createLoadingDialog(getActivity(), "正在努力加载");
            }
           dialog.show();

            // The status value "1" selects this tab's coupons. The reply is handled as what 1.
            HttpUtils.getResultToHandler(getActivity(), "user", "coupon", MyFragment.tokenParams("1"), handler, 1);
        }
    }

    private void setViews() {
        // tv and text are the same notuse_text view, so this message is what shows when the list
        // is empty.
        TextView tv = (TextView) view.findViewById(R.id.notuse_text);
        tv.setText("亲~木有未使用的优惠券咩~");
        lv = (SwipeMenuListView) view.findViewById(R.id.notused_lv);
        adapter = new MyDiscountAdapter(getActivity(), items);
        pic = (ImageView) view.findViewById(R.id.notuse_pic);
        text = (TextView) view.findViewById(R.id.notuse_text);
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a refund value of exactly "0" opens the plain coupon details. Any other
                // value opens the refund details, and a null refund would throw here.
                if (items.get(position).refund.equals("0")) {
                    Intent intent = new Intent(getActivity(), CouponDetilsActivity.class);
                    intent.putExtra("id", items.get(position).id);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), RefundDtilsActivity.class);
                    intent.putExtra("id", items.get(position).id);
                    startActivity(intent);
                }
            }
        });
    }


    private void setListeners() {
    }


    private void initListView() {

        // Each row gets one menu item, 60 dp wide, with white 15-size text. Of the two setTitle
        // calls, the later one is the title that shows.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem openItem = new SwipeMenuItem(getActivity());
                openItem.setBackground(new ColorDrawable(Color.rgb(0xff, 0x78, 0x5d)));
                // dip2px turns the 60 dp width into pixels for the current screen density.
                openItem.setWidth(dip2px(getActivity(), 60));
                openItem.setTitle("删除");
                openItem.setTitle("不可退");
                openItem.setTitleSize(15);
                openItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(openItem);
            }
        };
        lv.setMenuCreator(creator);
        lv.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {

            }

            @Override
            public void onSwipeEnd(int position) {

            }
        });
    }

    /**
     * Computes dp times display density plus 0.5 and truncates, which rounds positive values to
     * the nearest pixel; e.g. 60 dp at density 1.33 gives 79.8 + 0.5 = 80.3, which becomes 80. A
     * null context returns 0.
     */
    static public int dip2px(Context context, float dpValue) {
        int pxValue = 0;
        if (context == null){
            ;
        }else{
            float scale = context.getResources().getDisplayMetrics().density;
            pxValue = (int) (dpValue * scale + 0.5f);
        }
        return pxValue;
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
    }

    private static class NotUsedHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {

                    // Every parsed ticket is added to the list, whatever its canRefund value is.
                    JSONObject jo = (JSONObject) msg.obj;
                    JSONArray jtickets = jo.getJSONArray("data");
                    // The list is cleared before the loop. A JSON error partway leaves the tickets
                    // parsed so far, which the catch block redraws.
                    INSTANCE.items.clear();
                    TicketItem item;
                    for (int i = 0; i < jtickets.length(); i++) {
                        item = new TicketItem(jtickets.getJSONObject(i));
                        if(item.canRefund.equals(1)){

                        }
                        INSTANCE.items.add(item);
                    }
                    // The placeholder picture and text show only while the parsed list is empty.
                    if (INSTANCE.items.size() == 0) {

                        INSTANCE.pic.setVisibility(View.VISIBLE);
                        INSTANCE.text.setVisibility(View.VISIBLE);
                    } else {
                        INSTANCE.pic.setVisibility(View.GONE);
                        INSTANCE.text.setVisibility(View.GONE);
                    }
                    INSTANCE.adapter.notifyDataSetChanged();
                    if (INSTANCE.items.isEmpty()) {
                        // Unlike INVISIBLE, GONE also gives up the list's layout space while the
                        // placeholder shows.
                        INSTANCE.lv.setVisibility(View.GONE);
                    } else {
                        INSTANCE.lv.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    INSTANCE.adapter.notifyDataSetChanged();
                } finally {
                    // Closes the loading dialog after every reply, even one that failed to parse.
                    INSTANCE.dialog.dismiss();
                }

            }
        }
    }

}
