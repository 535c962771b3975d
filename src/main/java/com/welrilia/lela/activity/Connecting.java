/*
 * Drives an outgoing interpreter call while the caller waits. It registers with Home for SIP
 * events, dials the extension taken from the Intent, and runs a 50-second timer with one-second
 * ticks that animates the loading image and counts timeout down. Unless the call is a recall, it
 * polls the server every 4 seconds for acceptance, which triggers authorize to charge the stored
 * card. When SIP reports the call as connected, startCall marks the shared status CALLING and
 * Hangup takes over. The iscancel flag separates calls ended from this screen from other
 * terminations, and only those other terminations report the interpreter offline.
 */
package com.welrilia.lela.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrilia.lela.service.BasicService;
import com.welrilia.lela.service.RestApiCallBack;
import com.welrilia.lela.service.RestApiService;
import com.welrilia.lela.service.SipService;
import com.welrilia.lela.utils.Utils;

import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCall;

import ssoft.translator.lela.R;

public class Connecting extends Activity implements SipService.OnLinPhoneCallBack {
	
	Button btn_cancel;
	/**
	 * Passed unchanged to startCall; it is 0 when the Intent does not carry it.
	 */
	int checkcall;
	int frame = 0;
	/**
	 * Counts the timer's ticks down from 50, about one per second; authorize refuses to go on once
	 * it falls below 10.
	 */
	int timeout = 50;
	ImageView connect ;
	/**
	 * Set only when goOffline answers, after which later terminations do nothing.
	 */
	boolean isternimal = false;
	/**
	 * Set before the terminateCall calls made by cancel, back, the timeout and the failure
	 * dialogs, so the termination callback that follows skips goOffline.
	 */
	boolean iscancel = false;
	boolean isaccept = false;
	String name,extinter,ccv2;
	Handler waitingAccept;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connecting);
		extinter = getIntent().getStringExtra("extinter");
		name = getIntent().getStringExtra("intername");
		checkcall = getIntent().getIntExtra("checkcall", 0); 
		connect = (ImageView)findViewById(R.id.img_connect);
		final int img[] ={R.drawable.connection_loading1,R.drawable.connection_loading2,R.drawable.connection_loading3};
		// 50000 ms in steps of 1000 ms gives about 50 ticks, which matches the starting value of
		// timeout.
		timer = new CountDownTimer(50000, 1000) {
			public void onTick(long millisUntilFinished) {
				// frame cycles 0, 1, 2, 0, showing each of the three frames in turn.
				connect.setImageResource(img[frame]);
				if(frame==0){
					frame++;
				}else if(frame==1){
					frame++;
				}else{
					frame=0;
				}
				timeout--;
				}
			
			public void onFinish() {
				
			}
		}.start();
		btn_cancel = (Button)findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is set first so the termination callback caused by this hang-up does
				// not send goOffline.
				iscancel = true;
				LinphoneManager.getInstance().terminateCall();
				finish();
			}
		});
		// Registering before dialing lets the SIP events of this call reach this screen.
		Home.GetInstace().RegisterLinPhoneCallBack(this);
		LinphoneManager.getInstance().newOutgoingCall(extinter, name);
		waitingAccept();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops polling and the animation so neither keeps running for a finished activity; the
		// direct onFinish call runs an empty method.
		waitingAccept.removeCallbacksAndMessages(null);
		timer.cancel();
		timer.onFinish();
	}

	// Polls every 4 seconds until the interpreter accepts the call
	void waitingAccept(){
		waitingAccept = new Handler();
		// A recall skips polling entirely, so authorize is never started from this screen on that
		// path.
		if(!BasicService.getInstance().isRecall){
			waitingAccept.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					RestApiService.checkAcceptCall(BasicService.getInstance().currentTransactionID, new RestApiCallBack() {
						
						@Override
						public void onSuccess(Boolean success, String response, Object object) {
							// Any successful reply counts as accepted, whatever its content;
							// failed replies are ignored and polling goes on.
							waitingAccept.removeCallbacksAndMessages(null);
							isaccept = true;
							authorize();
						}
						
						@Override
						public void onFail(Boolean success, String error) {
						}
					});
					// The runnable posts itself again, so polling repeats every 4 seconds until a
					// success clears the handler or onDestroy does.
					waitingAccept.postDelayed(this, 4000);
				}
			}, 4000);
		}else{
			waitingAccept.removeCallbacksAndMessages(null);	
		}
	}
	CountDownTimer timer;

	@Override
	public void onOutgoing(LinphoneCall mCall) {
		
	}

	@Override
	public void onIncoming(LinphoneCall mCall) {
		
	}

	@Override
	public void onConnected(LinphoneCall mCall) {
		SipService.getInstance().currentCall = mCall;
		// The status check stops a second connected event from starting the call on the server
		// again once the status is CALLING.
		if(BasicService.calling_status != BasicService.CALLING_STATUS.CALLING){
			// Integer.parseInt needs extinter to be numeric, and throws here otherwise.
			RestApiService.startCall(BasicService.getInstance().currentUser, 
					BasicService.getInstance().currentTransactionID,Integer.parseInt(extinter), checkcall, new RestApiCallBack() {
				
				@Override
				public void onSuccess(Boolean success, String response, Object object) {
					// isRecall is cleared on both outcomes, so the next Connecting screen polls
					// again.
					BasicService.getInstance().isRecall = false;
					BasicService.calling_status= BasicService.CALLING_STATUS.CALLING;
					Intent i = new Intent(Connecting.this, Hangup.class);
					i.putExtra("extinter", extinter);
					i.putExtra("intername", name);
					startActivity(i);
					finish();
				}
				
				@Override
				public void onFail(Boolean success, String error) {
					BasicService.getInstance().isRecall = false;
					// The call is ended without setting iscancel, so the termination callback that
					// follows reports the interpreter offline.
					LinphoneManager.getInstance().terminateCall();
				}
			});	
		}
	}

	@Override
	public void onTernimalCall() {
		if(!isternimal){
		if(!iscancel){
		RestApiService.goOffline(extinter, new RestApiCallBack() {
			
			@Override
			public void onSuccess(Boolean success, String response, Object object) {
				Utils.showMessage(Connecting.this,getResources().getString(R.string.interpreter_notconnect));	
				finish();
				isternimal = true;
			}
			
			@Override
			public void onFail(Boolean success, String error) {
				
				Utils.showMessage(Connecting.this,getResources().getString(R.string.interpreter_notconnect));
				finish();
				isternimal = true;
			}
		});
		}
		}
	}
	
	void authorize(){
		waitingAccept.removeCallbacksAndMessages(null);	
		// Example: 41 ticks in, timeout is 9, so the call is ended with the timeout notice instead
		// of being authorized.
		if(timeout<10){
			Utils.showMessage(this, getResources().getString(R.string.call_timeout));
			iscancel = true;
			LinphoneManager.getInstance().terminateCall();
			finish();
		}else{
			// Sends the saved card and the CVC held in BasicService; a successful reply replaces
			// currentTransactionID with the response text.
			RestApiService.authorizeUserAccount(BasicService.getInstance().loadCreditCard(this),BasicService.getInstance().CVC, new RestApiCallBack() {
				
				@Override
				public void onSuccess(Boolean succes, String response, Object object) {
					BasicService.getInstance().currentTransactionID = response;
					
				}
				
				@Override
				public void onFail(Boolean succes, String error) {
					if(error != null && !error.equals("")){
						// Every non-empty error message reaches onAuthorizeFail and is shown in
						// its dialog.
						if(!error.equals("") || error.equals("The card number is not a valid credit card number.") || error.equals("Your card number is incorrect.")
								|| error.equals("Your card was declined. Your request was in test mode, but used a non test card. For a list of valid test cards, visit: https://stripe.com/docs/testing.")){
							onAuthorizeFail(error);
						}
					}else{
						// A null or empty error gets the generic retry dialog.
						onCapturefail("Something error in progress");
					}
				}
			});	
		}
	}
	
	

	public void onAuthorizeFail(String error){
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            switch (which){
	            case DialogInterface.BUTTON_POSITIVE:
	                //OK button clicked
	            	iscancel = true;	
	    		LinphoneManager.getInstance().terminateCall();
	    			finish();
	                break;

	            default:
	                break;
	            }
	        }
	    };
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    // The dialog cannot be cancelled, so OK is the only way out, and OK ends the call and
	    // closes this screen.
	    builder.setCancelable(false);
	    builder.setMessage(error+"\n\n Please check Credit card and try again").setPositiveButton("OK", dialogClickListener);
	    AlertDialog dialog = builder.show();
	    // The message view is looked up after builder.show() because the dialog's views exist only
	    // once it is shown; the centering and the size of 22 apply to that view.
	    TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
	    messageText.setGravity(Gravity.CENTER);
	    messageText.setTextSize(22);
	    dialog.show();
	}
	
	private void onCapturefail(String error){
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            switch (which){
	            case DialogInterface.BUTTON_POSITIVE:
	                //OK button clicked
	            	iscancel = true;	
	    		LinphoneManager.getInstance().terminateCall();
	    			finish();
	                break;

	            default:
	                break;
	            }
	        }
	    };
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setCancelable(false);
	    // Same flow as onAuthorizeFail, used with a generic text when the error is null or empty.
	    builder.setMessage(error+"\n\n Please try again").setPositiveButton("OK", dialogClickListener);
	    AlertDialog dialog = builder.show();
	    TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
	    messageText.setGravity(Gravity.CENTER);
	    messageText.setTextSize(22);
	    dialog.show();
	}
	
	
	@Override
	public void onBackPressed() {
		// The call is ended before the screen is left, as a cancel.
		iscancel = true;
		LinphoneManager.getInstance().terminateCall();
		super.onBackPressed();
	}
}
