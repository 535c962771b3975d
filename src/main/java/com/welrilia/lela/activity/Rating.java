/*
 * Collects a star rating and a comment, makes sure there is a stored credit card and a CVC, and
 * then submits the payment. onSubmit checks that the stored card belongs to the current user. It
 * uses a cached CVC when there is one and otherwise prompts for it; if no matching card exists, it
 * opens the card entry dialog. The card dialog validates its input with checkValidData, saves the
 * card, asks for the CVC and then calls onDoOK. onDoOK builds the Transaction and calls
 * RestApiService.createPayment, and failure replies are sent to a re-login prompt, a card re-entry
 * prompt or a generic message.
 */
package com.welrilia.lela.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welrilia.lela.model.CreditCard;
import com.welrilia.lela.model.Transaction;
import com.welrilia.lela.model.UserInfo;
import com.welrilia.lela.service.BasicService;
import com.welrilia.lela.service.RestApiCallBack;
import com.welrilia.lela.service.RestApiService;
import com.welrilia.lela.utils.Utils;

import java.util.Calendar;
import java.util.GregorianCalendar;

import ssoft.translator.lela.R;

public class Rating extends Activity {
	Button  btn_rating;
	RatingBar ratingBar;
	EditText edt_comment;
	ProgressDialog progress;
	/**
	 * Both default to -1 when Payment did not put them in the intent, and onDoOK sends them as
	 * they are.
	 */
	int time,tip;
	String extinter;
	String ccv2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rating);
		time=getIntent().getIntExtra("time", -1);
		tip=getIntent().getIntExtra("tip", -1);
		extinter=getIntent().getStringExtra("extinter");
		RelativeLayout root=(RelativeLayout)findViewById(R.id.ratinglayout);
		Utils.setupUI(root, this);
		btn_rating=(Button)findViewById(R.id.btn_submitrate);
		ratingBar=(RatingBar)findViewById(R.id.ratingBar);
		edt_comment=(EditText)findViewById(R.id.edt_comment);
		initProgressDownload();
		configControlEvent();
	}
	void configControlEvent() {
		btn_rating.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onSubmit();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Pressing back starts the same payment flow as the submit button, so this screen cannot
		// be left without going through it.
		onSubmit();
	}

	void initProgressDownload() {
		progress = new ProgressDialog(this);
		progress.setMessage("Progressing...");
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setIndeterminate(true);
		progress.setCancelable(false);
		progress.setProgress(0);
	}

	/**
	 * Opens the card form; only after checkValidData returns an empty string is the card saved and
	 * the CVC prompt opened.
	 */
	void enterCreditcard() {
		final Dialog dialog = new Dialog(this, R.style.NoTitle);
		dialog.setContentView(R.layout.fragment_payment);
		final EditText cardNumber = (EditText) dialog
				.findViewById(R.id.edt_number);
		final EditText expireMonth = (EditText) dialog
				.findViewById(R.id.edt_expM);
		final EditText expireYear = (EditText) dialog.findViewById(R.id.edt_expY);
		final EditText zipcode = (EditText) dialog.findViewById(R.id.edt_zipcode);
		final EditText address = (EditText) dialog.findViewById(R.id.edt_address);
		final Button updateButton = (Button) dialog.findViewById(R.id.btn_update);
		LinearLayout root = (LinearLayout) dialog
				.findViewById(R.id.creditlayout);
		Utils.setupUI(root, this);
		dialog.show();
		updateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String cardNum = cardNumber.getText().toString();
				String expM = expireMonth.getText().toString();
				String expY = expireYear.getText().toString();
				String zip=zipcode.getText().toString();
				String adrr=address.getText().toString();
				String error=checkValidData(cardNum,expM,expY,zip,adrr);
				if (!error.equals(""))
					Toast.makeText(Rating.this, error, Toast.LENGTH_SHORT)
							.show();
				else {
					// The card is saved through BasicService before the CVC is asked for; the CVC
					// itself is kept only in the ccv2 field for onDoOK.
					CreditCard card = new CreditCard();
					card.userId = BasicService.getInstance().currentUser.userId;
					card.cardNumber = cardNumber.getText().toString();
					card.expiredMonth = Integer.parseInt(expireMonth.getText()
							.toString());
					card.expiredYear = Integer.parseInt(expireYear.getText()
							.toString());
					card.address= address.getText().toString();
					card.zipcode=zipcode.getText().toString();
					BasicService.getInstance().saveCreditCard(card, Rating.this);
					dialog.dismiss();
					final Dialog dialogccv = new Dialog(Rating.this);
					// Reuses the tip dialog layout, so its tip field holds the CVC that the user
					// types.
					dialogccv.setContentView(R.layout.custom_tip_dialog);
					dialogccv.setCanceledOnTouchOutside(false);
					dialogccv.setTitle(getResources().getString(R.string.enter_cvc_title));
					Button Ok = (Button) dialogccv.findViewById(R.id.OK);
					final TextView CCV = (TextView) dialogccv.findViewById(R.id.tip);
					dialogccv.show();
					Ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							ccv2 = CCV.getText().toString();
							// Entries shorter than 3 characters only show a message and leave the
							// dialog open for another try.
							if(ccv2.length()<3)Utils.showMessage(Rating.this, "Please re-enter");
							else{
							dialogccv.dismiss();
							onDoOK();}
						}
					});
					
				}
			}
		});
	}

	void onSubmit() {
		// The spinner is dismissed again on every branch that opens a dialog and is shown again
		// just before onDoOK runs.
		progress.show();
		CreditCard card = BasicService.getInstance().loadCreditCard(this);
		UserInfo userInfo = BasicService.getInstance().currentUser;
		// A stored card counts only if its userId matches the logged-in user; otherwise the user
		// must enter a new card.
		if (card != null && userInfo.userId == card.userId) {
			// A non-empty CVC cached in BasicService skips the prompt, so the payment is sent at
			// once.
			if(BasicService.getInstance().CVC != null && !BasicService.getInstance().CVC.equals("")){
				ccv2 =BasicService.getInstance().CVC;
				onDoOK();
			}else{
				progress.dismiss();
				final Dialog dialogccv = new Dialog(Rating.this);
				dialogccv.setContentView(R.layout.custom_tip_dialog);
				dialogccv.setCanceledOnTouchOutside(false);
				dialogccv.setTitle(getResources().getString(R.string.enter_cvc_title));
				Button Ok = (Button) dialogccv.findViewById(R.id.OK);
				final TextView CCV = (TextView) dialogccv.findViewById(R.id.tip);
				dialogccv.show();
				Ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ccv2 = CCV.getText().toString();
						if(ccv2.length()<3)Utils.showMessage(Rating.this, "Please re-enter");
						else{
						dialogccv.dismiss();
						progress.show();
						onDoOK();}
					}
				});
			}
		} else {
			progress.dismiss();
			enterCreditcard();
		}
				
	}

	/**
	 * Builds the payment from this screen's state: the transaction ID from BasicService, tip and
	 * time from the intent, the translator from extinter, which must hold an integer string, and
	 * the current rating, comment and stored card.
	 */
	void onDoOK() {
		String transID = BasicService.getInstance().currentTransactionID;
		Transaction transaction = new Transaction();
		transaction.transactionId = transID;
		transaction.tip = tip;
		transaction.duration = time;
		transaction.userDES = Integer.parseInt(extinter);
		transaction.userSRC = BasicService.getInstance().currentUser.userId;
		String comment = edt_comment.getText().toString();
		float stars = ratingBar.getRating();
		CreditCard creditCard = BasicService.getInstance().loadCreditCard(
				Rating.this);
		UserInfo user = BasicService.getInstance().currentUser;
		RestApiService.createPayment(transaction, user, comment, stars,
				creditCard,ccv2, new RestApiCallBack() {

					@Override
					public void onSuccess(Boolean succes, String error,
							Object object) {
						progress.dismiss();
						Utils.showMessage(Rating.this,
								"You have a successful payment");
						// On success the screen closes itself; nothing is returned to the caller.
						Rating.this.finish();
					}

					@Override
					public void onFail(Boolean succes, String error) {
						progress.dismiss();
						// Because && binds tighter than ||, a null error, or any text other than
						// the three card-rejection messages, gets the generic failure message;
						// only those three messages open the card re-entry dialog.
						if (error != null
								&& error.equals("Your account is login in other device")) {
							loginother(error);
						} else if (error == null
								|| !error.equals("The card number is not a valid credit card number.")
								&& !error.equals("Your card number is incorrect.")
								&& !error.equals("Your card was declined. Your request was in test mode, but used a non test card. For a list of valid test cards, visit: https://stripe.com/docs/testing.")) {
							Utils.showMessage(Rating.this,
									"You have fail to payment");
						} else {
							failCard(error);
						}
					}
				});
	}

	/**
	 * Shows a dialog that cannot be cancelled; its OK button reopens the card form so the user can
	 * enter a different card.
	 */
	public void failCard(String error) {

		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					enterCreditcard();
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					break;
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(Rating.this);
		builder.setCancelable(false);
		builder.setMessage(
				"Your card number is incorrect" + "\n\n Please re-enter Credit card")
				.setPositiveButton("OK", dialogClickListener);
		AlertDialog dialog = builder.show();
		TextView messageText = (TextView) dialog
				.findViewById(android.R.id.message);
		// The message view is available only after builder.show() has created the dialog, which is
		// why it is looked up and styled at this point.
		messageText.setGravity(Gravity.CENTER);
		messageText.setTextSize(22);
		dialog.show();
	}

	/**
	 * Shows the server's error with a request to log in again; OK calls Home's onDoLogout.
	 */
	public void loginother(String error) {

		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					Home.GetInstace().onDoLogout();
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					break;
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(Rating.this);
		builder.setCancelable(false);
		builder.setMessage(
				error + "\n\n Please re-login")
				.setPositiveButton("OK", dialogClickListener);
		AlertDialog dialog = builder.show();
		TextView messageText = (TextView) dialog
				.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
		messageText.setTextSize(22);
		dialog.show();
	}
	/**
	 * Returns the first problem it finds as a message, or an empty string when the input passes;
	 * the checks run in order: empty fields, card length, month range, year, and then month within
	 * the current year.
	 */
	String checkValidData(String cardNum,String expM,String expY,String zip,String adrr){
		String s_error="";
		if(cardNum.equals("")||expM.equals("")||expY.equals("")||zip.equals("")||adrr.equals("")){
			s_error=getResources().getString(R.string.missing_content);
		}else{
			try{
				int num;
				// Only the length is checked, so any 16 characters pass at this stage.
				if(cardNum.length()!=16){
					s_error=getResources().getString(R.string.card_error);
					return s_error;
				}
				// A month or year that is not a number throws here and becomes the "Input value is
				// invalid" message.
				num=Integer.parseInt(expM);
				if(num<1||num>12){
					s_error=getResources().getString(R.string.expM_error);
					return s_error;
				}
				num=Integer.parseInt(expY);
				Calendar calendar = new GregorianCalendar();
				int year=calendar.get(Calendar.YEAR);
				if(num<year){
					s_error=getResources().getString(R.string.expY_error);
					return s_error;
				}
				// Calendar.MONTH counts from zero, so in March it is 2; with the current year, an
				// expiry month of 2 is rejected and 3 is accepted.
				if(num==year&&Integer.parseInt(expM)<=calendar.get(Calendar.MONTH)){
					s_error=getResources().getString(R.string.expM_error);
					return s_error;
				}
			}catch(Exception ex){s_error="Input value is invalid";return s_error;}
		}
		return s_error;
	}
}
