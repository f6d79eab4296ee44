/*
 * Displays the addresses passed in the "list" extra as rows of a list, one AddressBean per row,
 * through DiscountMoreAdapter. The back control just finishes the screen, and nothing is returned
 * to the caller.
 */
package evrofen.com.redstar.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import evrofen.com.redstar.R;
import evrofen.com.redstar.adapter.DiscountMoreAdapter;
import evrofen.com.redstar.bean.AddressBean;

import java.util.ArrayList;

/**
 * The other shops of a coupon.
 */
public class DiscountMore extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discount_more);
		// The extra must have been put as a Serializable ArrayList of AddressBean, or this
		// unchecked cast fails.
		ArrayList<AddressBean> list = (ArrayList<AddressBean>) getIntent().getSerializableExtra("list");
		((ListView) findViewById(R.id.more_lv)).setAdapter(new DiscountMoreAdapter(this, list));
		findViewById(R.id.more_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
