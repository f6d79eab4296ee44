/*
 * Shows the user's discount tickets on three pages of a ViewPager, in the order not used, used and
 * expired. Three tab rows above the pager jump straight to a page and restyle the tabs so the
 * chosen one stands out. A help dialog explains the rules and logs an analytics event when opened.
 * A loading dialog and a ticket list are kept in public static fields, so they can be reached
 * without an instance of this screen.
 */
package evrofen.com.redstar.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import evrofen.com.redstar.R;
import evrofen.com.redstar.adapter.MyMainAdapter;
import evrofen.com.redstar.bean.TicketItem;
import evrofen.com.redstar.fragment.ExpiredFragment;
import evrofen.com.redstar.fragment.HasusedFragment;
import evrofen.com.redstar.fragment.NotusedFragment;
import evrofen.com.redstar.util.DialogUtil;

import java.util.ArrayList;

public class MyDiscountActivity extends FragmentActivity {

	private View back;
	private RelativeLayout rl1, rl2, rl3;
	private TextView tv1, tv2, tv3;
	private ViewPager vp;
	/**
	 * Order matters: the indices 0, 1 and 2 passed to setCurrentItem by the tab rows point to
	 * these fragments in the order they are added.
	 */
	private ArrayList<Fragment> list = new ArrayList<Fragment>();
	private NotusedFragment fragment0;
	private HasusedFragment fragment1;
	private ExpiredFragment fragment2;
	private MyMainAdapter adapter;
	private View detils;
	private Dialog help;
	/**
	 * Static, so it outlives any single screen and is shared by every instance.
	 */
	public static ArrayList<TicketItem> items = new ArrayList<TicketItem>();
	/**
	 * Replaced with a fresh loading dialog each time onCreate runs; it is not shown by this class.
	 */
	public static Dialog dialog;
	/**
	 * Set in onCreate and used as the Context for the help analytics event.
	 */
	private static MyDiscountActivity INSTANCE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_discount);
		INSTANCE = this;
		dialog = DialogUtil.createLoadingDialog(this, "正在努力加载");
		setViews();
		setListeners();

	}

	private void setViews() {
		back = findViewById(R.id.my_discount_back);
		rl1 = (RelativeLayout) findViewById(R.id.my_discount_rl1);
		rl2 = (RelativeLayout) findViewById(R.id.my_discount_rl2);
		rl3 = (RelativeLayout) findViewById(R.id.my_discount_rl3);
		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv3 = (TextView) findViewById(R.id.tv3);
		detils = findViewById(R.id.my_discount_detils);
		vp = (ViewPager) findViewById(R.id.my_discount_viewpager);
		// The three fragments are added in tab order, so rl1, rl2 and rl3 match pages 0, 1 and 2.
		fragment0 = new NotusedFragment();
		list.add(fragment0);
		fragment1 = new HasusedFragment();
		list.add(fragment1);
		fragment2 = new ExpiredFragment();
		list.add(fragment2);
		adapter = new MyMainAdapter(
				this.getSupportFragmentManager(), list);
		vp.setAdapter(adapter);
		help = new Dialog(this, R.style.NoTitleDialog);
		help.setContentView(R.layout.dialog_info);

	}

	private void setListeners() {
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		detils.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The event is logged before the dialog opens, so it is counted even if the dialog
				// is closed at once.
				MobclickAgent.onEvent(INSTANCE, "infoRule");
				help.show();
			}
		});
		
		help.findViewById(R.id.info_close).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						help.dismiss();
					}
				});

		rl1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passing false jumps to the page without a scroll animation. The chosen tab gets
				// a #dbdbdb background and accent text, and the other two get #efefef with grey
				// text.
				vp.setCurrentItem(0, false);
				rl1.setBackgroundColor(Color.parseColor("#dbdbdb"));
				rl2.setBackgroundColor(Color.parseColor("#efefef"));
				rl3.setBackgroundColor(Color.parseColor("#efefef"));
				tv1.setTextColor(Color.parseColor("#E52E5E"));
				tv2.setTextColor(Color.parseColor("#9e9e9e"));
				tv3.setTextColor(Color.parseColor("#9e9e9e"));
			}
		});
		rl2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same styling rule as the first tab, applied to the second tab.
				vp.setCurrentItem(1, false);
				rl1.setBackgroundColor(Color.parseColor("#efefef"));
				rl2.setBackgroundColor(Color.parseColor("#dbdbdb"));
				rl3.setBackgroundColor(Color.parseColor("#efefef"));
				tv2.setTextColor(Color.parseColor("#E52E5E"));
				tv1.setTextColor(Color.parseColor("#9e9e9e"));
				tv3.setTextColor(Color.parseColor("#9e9e9e"));
			}
		});
		rl3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same styling rule again, with the third tab highlighted.
				vp.setCurrentItem(2, false);
				rl1.setBackgroundColor(Color.parseColor("#efefef"));
				rl2.setBackgroundColor(Color.parseColor("#efefef"));
				rl3.setBackgroundColor(Color.parseColor("#dbdbdb"));
				tv3.setTextColor(Color.parseColor("#E52E5E"));
				tv2.setTextColor(Color.parseColor("#9e9e9e"));
				tv1.setTextColor(Color.parseColor("#9e9e9e"));

			}
		});

		// Every callback is empty, so swiping between pages leaves the tab colors as they were;
		// only tab clicks change them.
		vp.addOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

	}
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so the analytics agent can record how long this screen is shown.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
