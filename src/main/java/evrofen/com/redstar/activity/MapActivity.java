package evrofen.com.redstar.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import evrofen.com.redstar.R;

/**
 * Stand-in for the map screen (no map SDK here): it shows the place it was given.
 */
public class MapActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		((TextView) findViewById(R.id.map_place)).setText("纬度：" + getIntent().getStringExtra("latitude")
				+ "\n经度：" + getIntent().getStringExtra("longitude"));
		findViewById(R.id.map_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
