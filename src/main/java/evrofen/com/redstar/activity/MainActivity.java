/*
 * Builds the three-page pager, and the order in which fragments are added fixes page numbers 0 to
 * 2. Those page numbers match tab views main_tab0 to main_tab2. The mall list is then requested in
 * the background and stored in MyApplication.mallList when it arrives. Until then, readers of that
 * global find it unset.
 */
package evrofen.com.redstar.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import evrofen.com.redstar.R;
import evrofen.com.redstar.adapter.MyMainAdapter;
import evrofen.com.redstar.application.MyApplication;
import evrofen.com.redstar.bean.MallListBean;
import evrofen.com.redstar.control.MallListControl;
import evrofen.com.redstar.fragment.AdvertFragment;
import evrofen.com.redstar.fragment.DiscountFragment;
import evrofen.com.redstar.fragment.MyFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: pages the coupons, the adverts and the user's own tab, and loads the malls the
 * search filters by.
 */
public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ArrayList<Fragment> list = new ArrayList<Fragment>();
		list.add(new DiscountFragment());
		list.add(new AdvertFragment());
		list.add(new MyFragment());
		final ViewPager vp = (ViewPager) findViewById(R.id.main_vp);
		vp.setAdapter(new MyMainAdapter(getSupportFragmentManager(), list));
		int[] tabs = {R.id.main_tab0, R.id.main_tab1, R.id.main_tab2};
		for (int i = 0; i < tabs.length; i++) {
			// A per-iteration final copy of i, so each tab's listener keeps its own page number.
			final int page = i;
			findViewById(tabs[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// false switches pages without the scroll animation.
					vp.setCurrentItem(page, false);
				}
			});
		}
		new MallListControl(this).mallList(new MallListControl.MallListCallBack() {
			@Override
			public void getMallList(List<MallListBean> mallList) {
				// Replaced wholesale on each successful callback. MyApplication.getMallList copies
				// from it, so filtering never changes this list.
				MyApplication.mallList = mallList;
			}
		});
	}
}
