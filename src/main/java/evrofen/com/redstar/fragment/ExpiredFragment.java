/*
 * Shows the user's expired coupons and reloads them each time the fragment becomes visible to the
 * user. setUserVisibleHint shows a loading dialog and sends a "user"/"coupon" request with
 * MyFragment.tokenParams("3"), whose reply reaches handler as message 1. The static ExpiredHandler
 * reaches the fragment through the static INSTANCE set in onCreateView. It refills items, switches
 * between the list and the empty-state picture and text, and dismisses the dialog. Tapping a row
 * opens coupon details or refund details depending on that row's refund value.
 */
package evrofen.com.redstar.fragment;

import android.app.Dialog;
import android.content.Intent;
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
import evrofen.com.redstar.selfview.swipemenulistview.SwipeMenuListView;
import evrofen.com.redstar.util.DialogUtil;
import evrofen.com.redstar.util.HttpUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpiredFragment extends Fragment {
    private View view;
    private SwipeMenuListView lv;
    private ArrayList<TicketItem> items = new ArrayList<>();
    private MyDiscountAdapter adapter;
    private ImageView pic;
    private TextView text;

    private Dialog dialog;

    private int postion;
    /**
     * 当前Fragment的对象
     */
    private static ExpiredFragment INSTANCE;
    /** handler对象 */
    public ExpiredHandler handler = new ExpiredHandler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        INSTANCE = ExpiredFragment.this;
        view = View.inflate(getActivity(), R.layout.notused_fragment, null);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setViews();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            //防止dialog出现的空指针异常
            if (dialog == null) {
                // Created once and reused on each later visibility.
                dialog = DialogUtil.createLoadingDialog(getActivity(), "正在努力加载");
            }

            dialog.show();

            // The reply is handed to handler with what = 1, which is the only value the handler
            // acts on.
            HttpUtils.getResultToHandler(getActivity(), "user", "coupon", MyFragment.tokenParams("3"), handler, 1);
        }
    }


    private void setViews() {
        ((TextView) view.findViewById(R.id.notuse_text)).setText("亲~木有已过期的优惠券咩~");
        lv = (SwipeMenuListView) view.findViewById(R.id.notused_lv);
        pic = (ImageView) view.findViewById(R.id.notuse_pic);
        text = (TextView) view.findViewById(R.id.notuse_text);

        adapter = new MyDiscountAdapter(getActivity(), items);

        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A refund value of "0" opens coupon details. Any other value opens refund
                // details, and both screens receive the row's id.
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


    /**
     * 数据加载更新UI
     */
    private static class ExpiredHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    JSONObject object = ((JSONObject) msg.obj);
                    JSONArray jtickets = object.getJSONArray("data");
                    // Cleared before refilling so that repeated visits do not duplicate rows.
                    INSTANCE.items.clear();
                    for (int i = 0; i < jtickets.length(); i++) {
                        TicketItem item = new TicketItem(jtickets.getJSONObject(i));
                        // Every parsed item has its status set to "3" after it is built from the
                        // JSON.
                        item.status = "3";
                        INSTANCE.items.add(item);
                    }
                    // With no rows, the placeholder picture and text are shown. The list is then
                    // made INVISIBLE, so it keeps its space.
                    if (INSTANCE.items.size() == 0) {
                        INSTANCE.pic.setVisibility(View.VISIBLE);
                        INSTANCE.text.setVisibility(View.VISIBLE);
                    } else {
                        INSTANCE.pic.setVisibility(View.GONE);
                        INSTANCE.text.setVisibility(View.GONE);
                    }
                    INSTANCE.adapter.notifyDataSetChanged();
                    //如果当前无数据，则此处隐藏
                    if (INSTANCE.items.isEmpty()) {
                        INSTANCE.lv.setVisibility(View.INVISIBLE);
                    } else {
                        INSTANCE.lv.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    // A parse error can leave items partly filled, because it was already cleared
                    // and filled up to the failing entry. The adapter is still notified so the
                    // list matches.
                    e.printStackTrace();
                    INSTANCE.adapter.notifyDataSetChanged();
                } finally {
                    // The finally block dismisses the loading dialog whether parsing succeeds or
                    // fails.
                    INSTANCE.dialog.dismiss();
                }
            }
        }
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
}
