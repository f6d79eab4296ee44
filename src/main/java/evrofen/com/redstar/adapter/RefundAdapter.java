/*
 * A single-choice list of refund reasons. Each row shows a checked image only when a choice has
 * been made and it is that row. A tap records the row, marks a choice as made, and redraws all
 * rows so the previous check clears.
 */
package evrofen.com.redstar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import evrofen.com.redstar.R;

import java.util.ArrayList;

/**
 * The refund reasons; tapping a row chooses it.
 */
public class RefundAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> list;
	/**
	 * Defaults to 0, so getPosition returns 0 even before any tap. Callers must test isChosen
	 * first.
	 */
	private int position;
	private boolean chosen;

	public RefundAdapter(Context context, ArrayList<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_refund, null);
		}
		((TextView) convertView.findViewById(R.id.refund_item_reason)).setText(list.get(position));
		((ImageView) convertView.findViewById(R.id.refund_item_check)).setImageResource(
				chosen && position == this.position ? R.drawable.pay_select : R.drawable.pay_unselected);
		// The listener is set again on every bind so that a recycled row answers for its current
		// position, not the one it first showed.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RefundAdapter.this.position = position;
				chosen = true;
				// Redraws every visible row, which moves the check image to the new choice.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	/** The chosen row. */
	public int getPosition() {
		return position;
	}

	/** True once a row is chosen. */
	public boolean isChosen() {
		return chosen;
	}
}
