/*
 * Shows a paged, pull-to-refresh list of coupons for one city, with a slide-in panel to filter by
 * mall and a link to pick another city. onActivityCreated loads page 1, and only once rows arrive
 * does it build the views and listeners through setViews and setListeners. After that, pull-down
 * reloads page 1 in place, pull-up appends page currentPage + 1, the panel's confirm button
 * reloads for the chosen mall, and a city returned by LocationActivity reloads that city. All of
 * these requests share the isloading flag, so only one is in flight through the guarded paths. The
 * filter state is held in the static cid and in mall_id.
 */
package evrofen.com.redstar.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import evrofen.com.redstar.R;
import evrofen.com.redstar.activity.LocationActivity;
import evrofen.com.redstar.activity.SearchInputActivity;
import evrofen.com.redstar.adapter.DisCountAdapter;
import evrofen.com.redstar.adapter.SelectAdapter;
import evrofen.com.redstar.application.MyApplication;
import evrofen.com.redstar.bean.CouponsListBean;
import evrofen.com.redstar.bean.MallListBean;
import evrofen.com.redstar.control.CouponsControl;
import evrofen.com.redstar.control.GetPoint;
import evrofen.com.redstar.control.MallListControl;
import evrofen.com.redstar.util.ContentUtil;

import java.util.ArrayList;
import java.util.List;

/**优惠券界面fragment
 */
public class DiscountFragment extends Fragment {
    private View view;
    private TextView address;
    private View search;
    private LinearLayout ll;
    private PullToRefreshListView lv;
    private RelativeLayout select;
    private DisCountAdapter adapter;
    private ListView listview;
    private SelectAdapter selectAdapter;
    private PopupWindow popupWindow;
    private RelativeLayout ok;
    private View location;
    private TextView money;
    private TextView point;
    /**
     * Taken from the host activity's "status" extra, false when the extra is absent, and only
     * passed on to LocationActivity.
     */
    private boolean status;
    /**
     * Malls of the current city shown in the filter panel. Panel row 0 clears the filter and row n
     * maps to list.get(n - 1).
     */
    private List<MallListBean> list = new ArrayList<>();
    /**
     * Set from MyApplication.cityName when the fragment is constructed, then replaced by the name
     * LocationActivity returns.
     */
    private String cname = MyApplication.cityName;
    /**
     * Static, so one value is shared by every instance and outlives the fragment. It is changed by
     * a city pick and by a mall pick, which copies that mall's city_id.
     */
    public static String cid = MyApplication.cityId;
    /**
     * An empty string means no mall filter. Every load after the first sends it along with cid.
     */
    private String mall_id = "";
    /**
     * Panel row chosen last, with 0 meaning all malls. It is reset to 0 when the city changes.
     */
    private int selectedPosition = 0;

    protected List<CouponsListBean> couponsListBeanList;
    protected boolean tobeContined;//判断是否还有数据；
    /**
     * Set before each guarded request and cleared in its callback whatever the result, so taps or
     * pulls made meanwhile start nothing.
     */
    protected boolean isloading;
    /**
     * currentPage counts pages already shown. Pull-up asks for currentPage + 1; the other loads ask
     * for page 1.
     */
    protected int currentPage = 0;
    /**
     * Kept as a String because getCouponsList takes it that way. The confirm handler parses it, so
     * "10" becomes 10.
     */
    protected static final String PAGESIZE = "10";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = View.inflate(getActivity(), R.layout.discount_fragment, null);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        address = (TextView) view.findViewById(R.id.discount_address);
        address.setText(MyApplication.cityName);
        search = view.findViewById(R.id.discount_search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "searchCoupon");
                Intent intent = new Intent(getActivity(), SearchInputActivity.class);
                startActivity(intent);
            }
        });
        point = (TextView) view.findViewById(R.id.discount_money);
        point.setText(MyApplication.bean.point);
        status = getActivity().getIntent().getBooleanExtra("status", false);
        // The tutorial dialog appears while MyApplication.first is false. Tapping its tutorial
        // view saves "first" = true both to shared preferences and in memory, so the dialog is not
        // shown again.
        if (!MyApplication.first) {
            final Dialog tutorial = new Dialog(getActivity(), R.style.app_dialog);
            tutorial.setContentView(R.layout.dialog_tutorial);
            TextView point = (TextView) tutorial.findViewById(R.id.discount_money);
            point.setText(MyApplication.bean.point);
            tutorial.findViewById(R.id.tutorial).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tutorial.dismiss();
                    MyApplication.sf.edit().putBoolean("first", true).commit();
                    MyApplication.first = true;
                }
            });
            tutorial.show();
        }
        if (!isloading) {
            //用来解决多次点击的问题；
            isloading = true;
            tobeContined = true;
            currentPage = 0;
            // The first load uses MyApplication.cityId with no mall filter and asks for page
            // currentPage + 1 = 1. setViews and setListeners run only after a non-null result,
            // because the adapter is built over couponsListBeanList.
            new CouponsControl(getActivity()).getCouponsList(MyApplication.cityId, "", currentPage + 1, PAGESIZE, true, new CouponsControl.CouponsCallBack() {
                @Override
                public void getCouponsList(List<CouponsListBean> result) {
                    if (result != null) {
                        // The returned list itself becomes the adapter's data, so the later clear
                        // and addAll calls on couponsListBeanList change what the list shows.
                        couponsListBeanList = result;
                        setViews();
                        setListeners();
                        currentPage = 1;
                    }
                    isloading = false;
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(getActivity());
        // point was bound in onActivityCreated, which runs before onResume, so it is not null
        // here.
        point.setText(MyApplication.bean.point);
    }

    /**
     * Builds the coupon adapter over couponsListBeanList and the filter popup over list. The
     * confirm handler calls this again, which replaces the adapter, the popup and, through
     * setListeners, their listeners.
     */
    private void setViews() {
        location = view.findViewById(R.id.discount_address_rl);
        ll = (LinearLayout) view.findViewById(R.id.discount_ll);
        lv = (PullToRefreshListView) view.findViewById(R.id.discount_lv);
        // BOTH turns on pull-down and pull-up. An empty pull-up page narrows this to
        // PULL_FROM_START.
        lv.setMode(PullToRefreshBase.Mode.BOTH);
        select = (RelativeLayout) view.findViewById(R.id.discount_select);
        adapter = new DisCountAdapter(getActivity(), couponsListBeanList);
        lv.setAdapter(adapter);
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.select, null);
        listview = (ListView) popupView.findViewById(R.id.select_lv);
        selectAdapter = new SelectAdapter(getActivity(), list);
        listview.setAdapter(selectAdapter);
        ok = (RelativeLayout) popupView.findViewById(R.id.select_ok);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        // PopupWindow needs a background drawable for outside touches and the back key to dismiss
        // it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
    }

    /**
     * Must run after setViews, because every view it touches is bound there.
     */
    private void setListeners() {
        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LocationActivity.class);
                intent.putExtra("status", status);
                intent.putExtra("cname", cname);
                // Request code 0. The result is read in onActivityResult, which does not check the
                // request code.
                startActivityForResult(intent, 0);
                //定位的左右滑动动画设置；
                getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //刷新用户积分；
                GetPoint.get(getActivity(), point);
                if (!isloading) {
                    //用来解决多次点击的问题；
                    isloading = true;
                    // Page 1; currentPage follows only when it comes, so a failed reload leaves
                    // pull-up where it was.
                    new CouponsControl(getActivity()).getCouponsList(cid, mall_id, 1, PAGESIZE, false, new CouponsControl.CouponsCallBack() {
                        @Override
                        public void getCouponsList(List<CouponsListBean> result) {

                            //下拉刷新 直接用所获数据替换List
                            if (result != null) {
                                //每次数据加载完成后，在设置Mode
                                couponsListBeanList.clear();
                                // Replacing the contents rather than the list keeps the adapter's
                                // reference valid.
                                couponsListBeanList.addAll(result);
                                adapter.notifyDataSetChanged();
                                currentPage = 1;
                                // Restores pull-up in case an empty page had switched the mode to
                                // PULL_FROM_START.
                                lv.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                            // A failed reload ends the pull as well.
                            lv.onRefreshComplete();
                            isloading = false;
                        }
                    });
                } else {
                    // Another load is on its way; this pull is let go.
                    lv.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //用来解决多次点击的问题；
                if (!isloading) {
                    isloading = true;
                    // For example, with currentPage 2 this asks for page 3, and currentPage
                    // becomes 3 only if rows arrive.
                    new CouponsControl(getActivity()).getCouponsList(DiscountFragment.cid, mall_id, currentPage + 1, PAGESIZE, false, new CouponsControl.CouponsCallBack() {
                        @Override
                        public void getCouponsList(List<CouponsListBean> result) {
                            if (result != null) {
                                if (result.size() > 0) {
                                    couponsListBeanList.addAll(result);
                                    adapter.notifyDataSetChanged();
                                    currentPage++;
                                } else {
                                    // An empty page means there is no more data, so pull-up stays
                                    // off until a pull-down or a city change sets BOTH again. A
                                    // null result leaves both the mode and the page as they were.
                                    lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                }
                            }
                            lv.onRefreshComplete();
                            isloading = false;
                        }
                    });
                } else {
                    lv.onRefreshComplete();
                }
            }
        });
        // Dims the window to half alpha, then fetches the mall list before opening the panel. The
        // dismiss listener below restores full alpha.
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "screenCoupon");
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 0.5f;
                getActivity().getWindow().setAttributes(lp);
                new MallListControl(getActivity()).mallList(new MallListControl.MallListCallBack() {
                    @Override
                    public void getMallList(List<MallListBean> mallListBeen) {
                        // The full list is stored, even when it is null.
                        MyApplication.mallList = mallListBeen;
                        list.clear();
                        if (mallListBeen != null) {
                            for (MallListBean bean : mallListBeen) {
                                // Keeps only malls of the current cid. A mall whose city_id is
                                // null simply fails the match.
                                if (cid.equals(bean.city_id)) {
                                    list.add(bean);
                                }
                            }
                            // selectedPosition restores the highlight of the row picked last, since the list is
                            // rebuilt on every open.
                            selectAdapter.postion = selectedPosition;
                            selectAdapter.notifyDataSetChanged();
                            popupWindow.update();
                        }
                        // The panel opens even when the fetch gave null, and it is then empty
                        // because list was cleared above.
                        popupWindow.showAtLocation(ll, Gravity.RIGHT, 0, 0);
                    }
                });
                // Set again on every open, replacing the previous listener. A pick only changes
                // the filter state, and nothing is loaded until ok is tapped.
                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        selectAdapter.postion = position;
                        selectedPosition = position;
                        selectAdapter.notifyDataSetChanged();
                        if (position == 0) {
                            mall_id = "";
                        } else {
                            mall_id = list.get(position - 1).id;
                            cid = list.get(position - 1).city_id;
                        }
                    }
                });
            }
        });
        // Runs on every dismissal, whether from ok or from a touch outside, so the dimming never
        // stays.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                //用来解决多次点击的问题；
                if (!isloading) {
                    isloading = true;
                    tobeContined = true;
                    currentPage = 0;
                    // Page 1 for the chosen cid and mall_id. The new result list then replaces
                    // couponsListBeanList, and the views and listeners are rebuilt around it.
                    new CouponsControl(getActivity()).getCouponsList(cid, mall_id, currentPage + 1, PAGESIZE, true, new CouponsControl.CouponsCallBack() {
                        @Override
                        public void getCouponsList(List<CouponsListBean> result) {

                            if (result != null) {
                                couponsListBeanList = result;
                                setViews();
                                setListeners();
                                currentPage = 1;
                                //判断数据是否还有下一条数据
                                if (result.size() < Integer.parseInt(PAGESIZE)) {
                                    tobeContined = false;
                                    ContentUtil.makeLog("lzz", "数据：" + result);
                                }
                            }
                            isloading = false;
                        }
                    });
                }

            }
        });
    }

    /**
     * Acts only when data carries a non-null cid that differs from the current one. Any other
     * result, including a cancel with no data, changes nothing except cname.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // This local shadows the static field, which is why the field is written as
            // DiscountFragment.cid below.
            String cid = data.getStringExtra("cid");
            cname = data.getStringExtra("cname");
            if (cid != null) {
                if (!cid.equals(DiscountFragment.cid)) {
                    DiscountFragment.cid = cid;
                    address.setText(cname);
                    list.clear();
                    // The panel's mall list is refilled from the cached MyApplication.getMallList
                    // for the new city, without fetching.
                    list.addAll(MyApplication.getMallList(cid));
                    if (selectAdapter != null) {
                        selectAdapter.notifyDataSetChanged();
                    }
                    currentPage = 0;
                    // The new city loads page 1 with no mall filter, cleared for the later pulls
                    // too, and replaces the list contents in place.
                    mall_id = "";
                    selectedPosition = 0;
                    // Set so that pulls made during this load are let go.
                    isloading = true;
                    new CouponsControl(getActivity()).getCouponsList(cid, "", currentPage + 1, PAGESIZE, false, new CouponsControl.CouponsCallBack() {

                        @Override
                        public void getCouponsList(List<CouponsListBean> result) {
                            if (result != null) {
                                couponsListBeanList.clear();
                                // Ends any pull indicator still showing before the rows are
                                // swapped.
                                lv.onRefreshComplete();
                                couponsListBeanList.addAll(result);
                                adapter.notifyDataSetChanged();
                                currentPage = 1;
                                lv.setMode(PullToRefreshBase.Mode.BOTH);
                            }

                            isloading = false;
                        }
                    });


                }
            }
        }
    }

    /**
     * 解决上啦刷新后，数据不会重复显示的问题
     *
     * @param oldlist
     * @param newlist
     * @return
     */
    protected List mergeHa(List<CouponsListBean> oldlist, List<CouponsListBean> newlist) {

        // For each new item, removes the first equal item from oldlist, then appends all of
        // newlist. For example, old [A, B, C] with new [B, D] gives [A, C, B, D]. oldlist itself
        // is changed and returned.
        for (int i = 0; i < newlist.size(); i++) {
            for (int j = 0; j < oldlist.size(); j++) {
                if (newlist.get(i).equals(oldlist.get(j))) {
                    oldlist.remove(j);
                    break;
                }
            }
        }
        oldlist.addAll(newlist);
        return oldlist;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume in onResume.
        MobclickAgent.onPause(getActivity());
    }
}
