/*
 * Shows a pull-to-refresh list of adverts, fetched in pages of PAGESIZE items, above the user's
 * point total from MyApplication.bean. onActivityCreated loads the first page, and only a
 * successful first load creates the adapter and attaches the pull listeners. Pull-down refreshes
 * the points and replaces the list with page 1; pull-up appends page currentPage + 1. The
 * isloading flag keeps a second load from starting while one is in flight, and currentPage counts
 * the pages already in the list.
 */
package evrofen.com.redstar.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import evrofen.com.redstar.R;
import evrofen.com.redstar.adapter.AdvertAdapter;
import evrofen.com.redstar.application.MyApplication;
import evrofen.com.redstar.bean.AdvertListBean;
import evrofen.com.redstar.control.AdvertControl;
import evrofen.com.redstar.control.GetPoint;

import java.util.List;

public class AdvertFragment extends Fragment {
    private PullToRefreshListView lv;
    protected List<AdvertListBean> advertListBeans;
    /**
     * A String because it is passed straight into the request; it is parsed to an int only to
     * compare page sizes.
     */
    protected static final String PAGESIZE = "10";
    /**
     * Number of pages in the list; 0 until the first page arrives.
     */
    protected int currentPage = 0;
    protected boolean isloading;
    protected boolean isLoaded;
    private AdvertAdapter advertAdapter;
    private TextView mymoney;
    /**
     * Set at the first load and cleared when page 1 is short, e.g. 7 items against a PAGESIZE of
     * 10.
     */
    protected boolean tobeContined;
    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because onActivityCreated finds the text and list views in it.
        view = View.inflate(getActivity(), R.layout.advert_fragment, null);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mymoney = (TextView) view.findViewById(R.id.advert_mymoney);
        lv = (PullToRefreshListView) view.findViewById(R.id.advert_lv);
        // BOTH allows pull-down and pull-up.
        lv.setMode(PullToRefreshBase.Mode.BOTH);
        if (!isloading) {
            isloading = true;
            tobeContined = true;
            currentPage = 0;
            // The first load uses DiscountFragment.cid and passes true, while both pull handlers
            // use MyApplication.cityId and false; the page asked for is currentPage + 1, here 1.
            new AdvertControl(getActivity()).getAdverList(DiscountFragment.cid, currentPage + 1, PAGESIZE, true, new AdvertControl.AdvertCallBack() {
                @Override
                public void getAdverList(List<AdvertListBean> list) {
                    // On a null list nothing is set up, so the list has no adapter or pull
                    // listeners and only isloading is reset.
                    if (list != null) {
                        advertListBeans = list;
                        isLoaded = true;
                        setViews();
                        setListeners();
                        currentPage = 1;
                        if (list.size() < Integer.parseInt(PAGESIZE)) {
                            tobeContined = false;
                        }
                    }
                    isloading = false;
                }
            });
        }
    }

    private void setViews() {
        mymoney.setText(MyApplication.bean.point);
        // The adapter gets the same list object that the pull handlers later clear and extend in
        // place, which is why they then only call notifyDataSetChanged.
        advertAdapter = new AdvertAdapter(getActivity(), advertListBeans,lv);
        lv.setAdapter(advertAdapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isLoaded becomes true only after the first load, so mymoney is not touched when this
        // hint arrives before onActivityCreated has looked it up.
        if (isVisibleToUser && isLoaded) {
            mymoney.setText(MyApplication.bean.point);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(getActivity());
        // Relies on mymoney having been looked up in onActivityCreated, which runs before
        // onResume.
        mymoney.setText(MyApplication.bean.point);

    }

    private void setListeners() {
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Points are refreshed on every pull-down, even when a list load is already
                // running.
                GetPoint.get(getActivity(), mymoney);
                if (!isloading) {
                    isloading = true;
                    // Page 1; currentPage follows only when it comes, so a failed reload leaves
                    // pull-up where it was.
                    new AdvertControl(getActivity()).getAdverList(MyApplication.cityId, 1, PAGESIZE, false, new AdvertControl.AdvertCallBack() {
                        @Override
                        public void getAdverList(List<AdvertListBean> list) {
                            if (list != null) {
                                advertListBeans.clear();
                                advertListBeans.addAll(list);
                                advertAdapter.notifyDataSetChanged();
                                currentPage = 1;
                                // Restores pull-up, which the pull-up handler switches off once it
                                // reaches an empty page.
                                lv.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                            // A failed reload ends the pull as well.
                            lv.onRefreshComplete();
                            isloading = false;
                        }
                    });
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!isloading) {
                    isloading = true;
                    new AdvertControl(getActivity()).getAdverList(MyApplication.cityId, currentPage + 1, PAGESIZE, false, new AdvertControl.AdvertCallBack() {
                        @Override
                        public void getAdverList(List<AdvertListBean> list) {
                            if (list != null) {
                                // An empty page marks the end, so currentPage is not advanced.
                                if (list.size() > 0) {
                                    advertListBeans.addAll(list);
                                    advertAdapter.notifyDataSetChanged();
                                    // For example, with page 1 shown, pull-up asks for page 2 and
                                    // success makes currentPage 2, so the next pull-up asks for
                                    // page 3.
                                    currentPage++;
                                } else {
                                    Toast.makeText(getActivity(), "已经到最后了", Toast.LENGTH_SHORT).show();
                                    // no more pages: only allow pull-down refresh from now on
                                    lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                }

                            }
                            // After a null reply the list and currentPage stay as they were, so
                            // the next pull-up asks for the same page again.
                            lv.onRefreshComplete();
                            isloading = false;
                        }
                    });
                }
            }
        });
    }

    /**
     * Moves repeated items to the end and mutates oldlist, which it also returns. For each new
     * item it removes the first old item that equals it, then appends every new item. For example,
     * old [A, B, C] and new [B, D] give [A, C, B, D]. Matching goes by AdvertListBean.equals.
     */
    protected List mergeHa(List<AdvertListBean> oldlist, List<AdvertListBean> newlist) {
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
        // Pairs with the MobclickAgent.onResume call in onResume.
        MobclickAgent.onPause(getActivity());
    }
}
