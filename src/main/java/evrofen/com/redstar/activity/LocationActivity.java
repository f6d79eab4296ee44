/*
 * Lists the cities from two parallel string resources and labels the screen with the current city
 * taken from the caller's "cname" extra. A tap stores the city in the MyApplication globals and
 * returns it with RESULT_OK. Back finishes with no result set, so the caller sees a cancel.
 */
package evrofen.com.redstar.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import evrofen.com.redstar.R;
import evrofen.com.redstar.application.MyApplication;

/**
 * The city picker: answers the chosen city as "cid" and "cname", and keeps it app-wide in
 * MyApplication.cityId and cityName.
 */
public class LocationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
		((TextView) findViewById(R.id.location_current)).setText("当前城市：" + getIntent().getStringExtra("cname"));
		// ids and names must match in length and order, because one list position indexes both.
		final String[] ids = getResources().getStringArray(R.array.city_ids);
		final String[] names = getResources().getStringArray(R.array.city_names);
		ListView lv = (ListView) findViewById(R.id.location_lv);
		lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The globals are set before the result is returned, so later readers see the new
				// city even if the caller ignores the result.
				MyApplication.cityId = ids[position];
				MyApplication.cityName = names[position];
				Intent data = new Intent();
				data.putExtra("cid", ids[position]);
				data.putExtra("cname", names[position]);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		findViewById(R.id.location_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
