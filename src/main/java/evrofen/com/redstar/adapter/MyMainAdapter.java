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
	/** The page shown before it was attached, told it is seen once finishUpdate attaches it. */
	private Fragment unattached;
	private int unattachedPosition;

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
	 * attached is told in finishUpdate, once it is.
	 */
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		unattached = ((Fragment) object).getActivity() != null ? null : (Fragment) object;
		unattachedPosition = position;
		if (unattached == null) {
			super.setPrimaryItem(container, position, object);
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		super.finishUpdate(container);
		if (unattached != null && unattached.getActivity() != null) {
			setPrimaryItem(container, unattachedPosition, unattached);
		}
	}
}
