/*
 * Shows the bill for a call that has just ended, lets the user add a tip, and then hands off to
 * the rating screen. onCreate shows a spinner and calls endCall, which waits until the network is
 * up and then asks RestApiService to close the current transaction. The server reply fills money
 * and time and sets loadcomplete. The tip buttons and the custom tip dialog all go through
 * updatePrice, which stores the tip. onSubmit forwards tip, time and the extras to Rating only
 * after loadcomplete is set, and otherwise runs endCall again.
 */
package com.welrilia.lela.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrilia.lela.model.UserInfo;
import com.welrilia.lela.service.BasicService;
import com.welrilia.lela.service.RestApiCallBack;
import com.welrilia.lela.service.RestApiService;
import com.welrilia.lela.utils.Utils;

import org.json.JSONObject;

import ssoft.translator.lela.R;

public class Payment extends Activity {
	Button btn_s1, btn_s2, btn_other, btn_submit, btn_notip;
	TextView txt_money,name,billtimer;
	/**
	 * tip is the tip chosen on this screen, in whole units; time is the call duration in seconds
	 * taken from the server's Duration field. Both are forwarded to Rating.
	 */
	int tip,time;
	ImageView imguser;
	String extinter;
	String ccv2;

	/**
	 * Taken from EndCallMoney in the endCall reply; it stays 0 until that reply has been parsed.
	 */
	float money;
	ProgressDialog progress;
	String translatorName;
	/**
	 * Set only after a successful endCall reply has been parsed; onSubmit uses it to choose
	 * between moving on and retrying endCall.
	 */
	boolean loadcomplete=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
		 extinter=getIntent().getStringExtra("extinter");
		 translatorName=getIntent().getStringExtra("intername");
		imguser = (ImageView) findViewById(R.id.avatar);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_notip = (Button) findViewById(R.id.btn_notip);
		btn_s1 = (Button) findViewById(R.id.btn_option1);
		btn_s2 = (Button) findViewById(R.id.btn_option2);
		btn_other = (Button) findViewById(R.id.btn_other);
		txt_money=(TextView)findViewById(R.id.money);
		name=(TextView)findViewById(R.id.txt_nameuser);
		billtimer=(TextView)findViewById(R.id.Billtimer);
		initProgressDownload();
		initData();
		configControlEvent();
		// The spinner is shown before endCall starts and is dismissed in its success or fail
		// callback; touching outside the dialog does not close it.
		progress.show();
		endCall();
	}

	void initProgressDownload() {
		progress = new ProgressDialog(this);
		progress.setMessage("Waiting Download");
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setIndeterminate(true);
		progress.setCanceledOnTouchOutside(false);
		progress.setProgress(0);
	}

	// Polls every 4 seconds until the network is available, then ends the call on the server
	void endCall() {
		final UserInfo user = BasicService.getInstance().currentUser;
		final String transID = BasicService.getInstance().currentTransactionID;
		final Handler handler=new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				if (Utils.isInternetAvailable(Payment.this)) {
					RestApiService.endCall(user, transID,
							new RestApiCallBack() {

								@Override
								public void onSuccess(Boolean success,
										String response, Object object) {
									try {
										// Clears any pending re-post of the polling runnable, so a
										// reply cannot be followed by a second endCall request
										// from the same handler.
										handler.removeCallbacksAndMessages(null);
										JSONObject data = new JSONObject(
												response);
										JSONObject info = data
												.getJSONObject("info");
										money = Float.parseFloat(info
												.getString("EndCallMoney"));
										time = Integer.parseInt(info
												.getString("Duration"));
										// Splits the duration for display; for example, time 3725
										// gives seconds 5, minutes 62 reduced to 2, and hour 1, so
										// the timer shows "1:2:5" with no zero padding.
										int seconds = time >= 60 ? time % 60
												: time;
										int minutes = time / 60;
										if (minutes >= 60) {
											minutes = minutes % 60;
										}
										int hour = time / 3600;
										// This replaces the text that initData set, so any tip
										// label from updatePrice is overwritten until a tip button
										// is pressed again.
										txt_money.setText("$ " + money);
										billtimer.setText(hour + ":" + minutes
												+ ":" + seconds);
										loadcomplete=true;
										progress.dismiss();
									} catch (Exception e) {
										// If parsing fails, loadcomplete stays false, so the
										// Submit button will call endCall again.
										handler.removeCallbacksAndMessages(null);
										e.printStackTrace();
									}
								}

								@Override
								public void onFail(Boolean success,
										String error) {
									handler.removeCallbacksAndMessages(null);
									Utils.showMessage(Payment.this, "fail to connect to server");
									progress.dismiss();
								}
							});
				} else {
					// Re-posts the same runnable, so the device keeps checking for a connection
					// every 4 seconds until one is found.
					handler.postDelayed(this, 4000);
				}
			}
		}, 4000);
	}

	private void initData() {
		// Runs before the server reply arrives, so money is still 0 and the label reads "$ 0.0".
		updatePrice(0);
		name.setText(translatorName);
	}

	/**
	 * Stores the tip for onSubmit and redraws the label; for example, money 12.5 with tip 2 shows
	 * "$ 12.5 + 2(tip)", while a tip of 0 or less shows only the amount.
	 */
	private void updatePrice(int tip) {
		this.tip = tip;
		if (tip > 0) {
			txt_money.setText("$ " + money + " + " + tip + "(tip)");
		} else
			txt_money.setText("$ " + money);
	}

	private void configControlEvent() {
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSubmit();
			}
		});

		// Each tip button sets its own pressed drawable and resets the other three, so only one
		// option looks selected.
		btn_notip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updatePrice(0);
				btn_notip.setBackgroundResource(R.drawable.btn_notipclick);
				btn_s1.setBackgroundResource(R.drawable.btn_option);
				btn_s2.setBackgroundResource(R.drawable.btn_option);
				btn_other.setBackgroundResource(R.drawable.btn_other);

			}
		});
		btn_s1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updatePrice(1);
				btn_s1.setBackgroundResource(R.drawable.btn_optionclick);
				btn_notip.setBackgroundResource(R.drawable.btn_notip);
				btn_s2.setBackgroundResource(R.drawable.btn_option);
				btn_other.setBackgroundResource(R.drawable.btn_other);
			}
		});
		btn_s2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updatePrice(2);
				btn_s2.setBackgroundResource(R.drawable.btn_optionclick);
				btn_notip.setBackgroundResource(R.drawable.btn_notip);
				btn_s1.setBackgroundResource(R.drawable.btn_option);
				btn_other.setBackgroundResource(R.drawable.btn_other);
			}
		});
		// This button changes only the highlight; the tip itself is updated only when the custom
		// tip dialog's OK is pressed.
		btn_other.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_other.setBackgroundResource(R.drawable.btn_otherclick);
				btn_notip.setBackgroundResource(R.drawable.btn_notip);
				btn_s1.setBackgroundResource(R.drawable.btn_option);
				btn_s2.setBackgroundResource(R.drawable.btn_option);
				onShowCustomTip();
			}
		});
	}

	private void onShowCustomTip() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.custom_tip_dialog);
		dialog.setTitle("Enter your tip money");
		Button Ok = (Button) dialog.findViewById(R.id.OK);
		final TextView Tip = (TextView) dialog.findViewById(R.id.tip);
		Ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// An empty or non-numeric entry fails to parse and leaves the tip at 0.
				int i_tip = 0;
				try {
					String tip = Tip.getText().toString();
					i_tip = Integer.parseInt(tip);

				} catch (Exception e) {
				}
				updatePrice(i_tip);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Moves on only when the bill has loaded, passing tip, time and the extinter and ccv2 values
	 * to Rating and closing this screen so that back does not return here.
	 */
	private void onSubmit() {
		if(loadcomplete){
			Intent rating = new Intent(this, Rating.class);
		rating.putExtra("tip", tip);
			rating.putExtra("extinter", extinter);
			rating.putExtra("time", time);
			rating.putExtra("ccv2",ccv2);
		startActivity(rating);
		finish();
		}else
			endCall();
		
	}
	@Override
	public void onBackPressed() {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					// Calls the superclass finish to close this screen, then sets the Home flag
					// and calls Home's back handler.
					Payment.super.finish();
					Home.GetInstace().doubleBackToExitPressedOnce = true;
					Home.GetInstace().onBackPressed();
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					break;
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure cancel payment?")
				.setPositiveButton("Yes", dialogClickListener)
				.setNegativeButton("No", dialogClickListener)
				.show();
	}
}
