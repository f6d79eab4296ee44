/*
 * Adapts the mall list with an extra first row, so there is always one more row than there are
 * malls. postion, a public field set by the caller, selects the row drawn in the highlight color.
 * It defaults to 0, so "all malls" starts highlighted. A change shows only after the rows are
 * rebound, for example through notifyDataSetChanged.
 */
package evrofen.com.redstar.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import evrofen.com.redstar.R;
import evrofen.com.redstar.bean.MallListBean;

import java.util.List;

/**
 * The mall filter: row 0 is all malls, row i is mall i-1; the row at postion is highlighted.
 */
public class SelectAdapter extends BaseAdapter {
	private Context context;
	private List<MallListBean> list;
	public int postion;

	public SelectAdapter(Context context, List<MallListBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Row 0 has no mall and returns null, so callers must treat null as "all malls".
		return position == 0 ? null : list.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_select, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.select_item_name);
		// Shifts by one for the extra row. For example, row 3 shows the name of list item 2.
		name.setText(position == 0 ? "全部商场" : list.get(position - 1).name);
		name.setTextColor(position == postion ? Color.parseColor("#E52E5E") : Color.parseColor("#333333"));
		return convertView;
	}
}
