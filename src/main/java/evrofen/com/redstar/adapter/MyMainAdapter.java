package evrofen.com.redstar.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages the given fragments.
 */
public class MyMainAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> list;

	public MyMainAdapter(FragmentManager fm, ArrayList<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * The pages load when they are told they are seen, which needs their activity: a page not yet
	 * attached is told on the pager's next pass, once it is.
	 */
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		if (((Fragment) object).getActivity() != null) {
			super.setPrimaryItem(container, position, object);
		}
	}
}
