/*
 * Lets the user send part of their coin balance to another account. The current balance is taken
 * from the shared MyApplication.bean. The send button is enabled only while both input fields hold
 * text. A click checks the entries in turn and then shows a confirmation dialog. Confirming calls
 * TurnControl.turn, and an "ok" reply writes the returned balance to the screen, the shared bean
 * and preferences. The static INSTANCE lets the static MoneyHandler reach this screen's views when
 * a delayed message asks it to focus the recipient field and open the keyboard.
 */
package evrofen.com.redstar.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import evrofen.com.redstar.R;
import evrofen.com.redstar.application.MyApplication;
import evrofen.com.redstar.control.TurnControl;
import evrofen.com.redstar.control.TurnControl.TurnCallBack;
import evrofen.com.redstar.selfview.MiddleDialog;
import evrofen.com.redstar.selfview.MiddleDialog.onButtonCLickListener;
import evrofen.com.redstar.util.DialogUtil;

import java.math.BigDecimal;

public class MoneyActivity extends SlideFinishActivity {

	private View back;
	private InputMethodManager imm;
	private EditText money_to_et;
	private EditText money_number_et;
	private TextView send;
	private TextView money;
	/**
	 * Recipient and amount are read from the fields on each send click and used later by the
	 * confirmation callback, so the transfer sends the values that were checked.
	 */
	private String money_to;

	private String money_number;
	/**
	 * A new confirmation dialog is built on every send click, but it is shown only when every
	 * check passes.
	 */
	private MiddleDialog middleDialog;
	/**
	 * Set in onCreate so the static handler can reach the most recently created screen.
	 */
	private static MoneyActivity INSTANCE;
	/**
	 * Info dialog built in setViews; its close button only dismisses it.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.money);
		INSTANCE = this;
		setViews();
		setListeners();

		// imm must be set before the delayed message arrives, because the handler calls
		// INSTANCE.imm.showSoftInput.
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// Show the keyboard on the recipient field after a short delay
		new Thread() {

			public void run() {
				try {
					// The wait runs on a background thread so the UI thread is not blocked; the
					// message is handled back on the UI thread.
					sleep(500);
					handler.sendEmptyMessage(0);

				} catch (InterruptedException e) {

					e.printStackTrace();
				}
			};
		}.start();

	}

	/**
	 * Created as a field during construction on the UI thread, so it is bound to the main looper
	 * and handleMessage may touch views.
	 */
	private MoneyHandler handler = new MoneyHandler();

	private static class MoneyHandler extends Handler {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				INSTANCE.money_to_et.setFocusable(true);
				INSTANCE.money_to_et.setFocusableInTouchMode(true);
				INSTANCE.money_to_et.requestFocus();
				// SHOW_FORCED opens the keyboard even though the user has not touched the field.
				INSTANCE.imm.showSoftInput(INSTANCE.money_to_et, InputMethodManager.SHOW_FORCED);

			}
		};
	};

	private void setViews() {
		money_to_et = (EditText) findViewById(R.id.money_et1);
		money_number_et = (EditText) findViewById(R.id.money_et2);

		send = (TextView) findViewById(R.id.money_ok);
		// Starts disabled because both fields are empty at launch; the text watchers enable it
		// later.
		send.setEnabled(false);
		back = findViewById(R.id.money_back);
		money = (TextView) findViewById(R.id.money_mymoney);
		// The balance is kept as a string. It is read as a number when checked against the amount.
		money.setText(MyApplication.bean.point);
		dialog = new Dialog(this, R.style.NoTitleDialog);
		dialog.setContentView(R.layout.dialog_info);

	}

	private void setListeners() {
		dialog.findViewById(R.id.info_close).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Hides the keyboard before finishing so it does not stay open over the previous
				// screen.
				if (imm != null) {
					imm.hideSoftInputFromWindow(money_number_et.getWindowToken(),
							0);
				}
				finish();

			}
		});
		money_to_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Both fields are checked, not just this one, because either watcher may fire
				// while the other field is still empty; the same rule is repeated in the amount
				// field's watcher.
				if (money_to_et.getText().length() == 0
						|| money_number_et.getText().length() == 0) {
					send.setEnabled(false);
					send.setBackgroundColor(Color.parseColor("#cccccc"));
					send.setTextColor(Color.parseColor("#999999"));
				} else {
					send.setEnabled(true);
					send.setBackgroundColor(Color.parseColor("#E52E5E"));
					send.setTextColor(Color.parseColor("#ffffff"));
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Applies the same enable rule as the recipient watcher, so the button state stays correct
		// whichever field is edited last.
		money_number_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (money_to_et.getText().length() == 0
						|| money_number_et.getText().length() == 0) {
					send.setEnabled(false);
					send.setBackgroundColor(Color.parseColor("#cccccc"));
					send.setTextColor(Color.parseColor("#999999"));
				} else {
					send.setEnabled(true);
					send.setBackgroundColor(Color.parseColor("#E52E5E"));
					send.setTextColor(Color.parseColor("#ffffff"));
				}
			}


			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		send.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Read at click time, so any edits made after the button was enabled are included.
				money_to = money_to_et.getText().toString();
				money_number = money_number_et.getText().toString();
				String content = "您确认转赠 " + money_number + "寓币给账户"
						+ money_to + "吗？";

				// The confirmation text includes the amount and recipient, so the user sees
				// exactly what will be sent.
				middleDialog = new MiddleDialog(MoneyActivity.this, content,
						new onButtonCLickListener() {

							@Override
							public void onActivieButtonClick(Object bean,
									int position) {
								if (imm != null) {
									imm.hideSoftInputFromWindow(
											money_number_et.getWindowToken(),
											0);
								}

								TurnControl control = new TurnControl(
										MoneyActivity.this);

								// The session token from the shared bean identifies the sender;
								// the recipient and amount go as the raw strings typed.
								control.turn(MyApplication.bean.token,
										money_to, money_number,
										new TurnCallBack() {

											@Override
											public void turn(String status,
													String message) {
												// On success the message carries the new balance,
												// e.g. "20" after sending 30 from 50. It is written
												// to the view, the bean used by the balance check
												// and the "point" preference.
												if ("ok".equals(status)) {
													MobclickAgent.onEvent(INSTANCE, "transferCoin");
													middleDialog.dismiss();
													money.setText(message);
													MyApplication.bean.point = message;
													MyApplication.sf.edit()
															.putString("point",
																	message)
															.commit();
													DialogUtil.show(
															MoneyActivity.this,
															"转赠成功", true).show();
												} else {
													// On any other status the server message itself is
													// shown as the error text.
													middleDialog.dismiss();
													DialogUtil.show(
															MoneyActivity.this,
															message, true).show();

												}

											}
										});
							}
						}, R.style.registDialog);

				// Checks run in order: recipient length other than 11, empty amount, sending to
				// one's own mobile, then amount above balance. Only the first failure is reported.
				if (money_to.length() != 11) {
					Dialog dialog = DialogUtil.show(MoneyActivity.this,
							"请输入正确的手机号码!", false);
					dialog.show();
				} else if (money_number.length() == 0) {
					Dialog dialog = DialogUtil.show(MoneyActivity.this,
							"您输入的星元不能为空!", false);
					dialog.show();
				} else if (MyApplication.bean.mobile.equals(money_to)) {
					Dialog dialog = DialogUtil.show(MoneyActivity.this,
							"不能转赠给自已!", false);
					dialog.show();
				} else if (money_number.length() != 0) {
					// Both strings are read as decimal numbers of any length. For example, amount
					// "50" against balance "30" gives 50 > 30, so the shortage dialog is shown
					// instead of the confirmation.
					if (new BigDecimal(money_number).compareTo(new BigDecimal(
							MyApplication.bean.point)) > 0) {
						Dialog dialog = DialogUtil.show(MoneyActivity.this,
								"您的寓币不足!", false);
						dialog.show();
					} else {
						middleDialog.show();
					}

				}

			}
		});

	}
	@Override
	public void onResume() {
		super.onResume();
		// Resume and pause are reported in pairs so the analytics agent can time each visit to
		// this screen.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
