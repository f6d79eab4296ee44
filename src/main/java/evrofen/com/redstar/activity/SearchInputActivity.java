/*
 * Sends the trimmed keyword to the result screen under "key" with request code 0. An empty keyword
 * is sent as is. On return, only result code 1 closes this screen as well. Any other code,
 * including a plain back from the results, leaves the keyword open for editing.
 */
package evrofen.com.redstar.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import evrofen.com.redstar.R;

/**
 * Keyword entry for the coupon search. The result screen answers 0 to edit the keyword again, 1
 * to leave.
 */
public class SearchInputActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_input);
		final EditText keyword = (EditText) findViewById(R.id.search_et);
		findViewById(R.id.search_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SearchInputActivity.this, SearchResultActivity.class);
				intent.putExtra("key", keyword.getText().toString().trim());
				startActivityForResult(intent, 0);
			}
		});
		findViewById(R.id.search_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked, because this screen starts only one kind of child.
		if (resultCode == 1) {
			finish();
		}
	}
}
