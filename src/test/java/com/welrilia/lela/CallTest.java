/*
 * Drives the interpreter call flow end to end against the replacement server: login, choice of
 * language and category, card and CVC entry, then the Connecting, Hangup, Payment and Rating
 * screens and the recall dialogs Home shows for an unsettled call. The helpers build on each other
 * in order. login, request, fillCard and answer lead to connecting. hangup adds the timed ring and
 * accept. payment adds hanging up and waiting for the bill. rating adds submitting the bill. Each
 * test starts from the furthest step it needs. Billing replies come from handlers the test
 * installs with server.replace. Without them, the tests show the billing paths declining.
 */
package com.welrilia.lela;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.welrilia.lela.activity.Connecting;
import com.welrilia.lela.activity.Hangup;
import com.welrilia.lela.activity.Home;
import com.welrilia.lela.activity.Payment;
import com.welrilia.lela.activity.Rating;
import com.welrilia.lela.activity.Splashscreen;
import com.welrilia.lela.model.CreditCard;
import com.welrilia.lela.service.BasicService;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;
import ssoft.translator.lela.R;

public class CallTest extends AppTestBase {
	/**
	 * A card number that the app's card checks accept. The four-digit "4242" is refused with
	 * card_error.
	 */
	static final String CARD = "4242424242424242";

	/**
	 * The Home that login opens. request, answer and the recall tests act on it.
	 */
	Home home;

	void login() throws IOException {
		createAccount("minh@example.com", "secret1");
		home = loginToHome("minh@example.com", "secret1");
	}

	/** Picks English as the needed language and the category at the position, then taps Request. */
	void request(int category) {
		click(home, R.id.neededLanguage);
		// The language list lives in the newest dialog, so it must be read right after the click
		// opens that dialog.
		ListView languages = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.languageList);
		pick(languages, 0);
		// Category positions follow the server's order. Position 0 shows as "Category:Legal" in
		// the recall dialog, and the tests' comments name 1 as Medical and 2 as General.
		pick((ListView) home.findViewById(R.id.translator_category_list), category);
		click(home, R.id.requestTranslator_Button);
	}

	static void idle() {
		// Runs only the tasks already due, without moving the looper clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idleFor(long seconds) {
		// Moves the looper clock forward, running delayed posts such as the timed steps of the
		// call.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	static void fillCard(Dialog d, String number, String month, String year) {
		((EditText) d.findViewById(R.id.edt_number)).setText(number);
		((EditText) d.findViewById(R.id.edt_expM)).setText(month);
		((EditText) d.findViewById(R.id.edt_expY)).setText(year);
		((EditText) d.findViewById(R.id.edt_zipcode)).setText("70000");
		((EditText) d.findViewById(R.id.edt_address)).setText("1 Main St");
		// The idle lets the toast or the next dialog posted by the click appear before the caller
		// asserts.
		d.findViewById(R.id.btn_update).performClick();
		idle();
	}

	static void answer(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.tip)).setText(text);
		// The same dialog shape, with a tip field and an OK button, serves the tests both as the
		// CVC prompt and as the custom tip entry.
		d.findViewById(R.id.OK).performClick();
		idle();
	}

	/** Logs in, requests an interpreter with a new card and returns the Connecting screen. */
	Connecting connecting() throws IOException {
		login();
		request(0);
		fillCard(ShadowDialog.getLatestDialog(), CARD, "12", "2099");
		answer("123");
		// Waits for Home to start Connecting once the server has chosen an interpreter.
		return next(home, Connecting.class);
	}

	/** Makes the billing stand-in answer paid for one path, by the test's own handler. */
	void billingPays(String path) {
		// The supplier reads currentTransactionID when the request arrives, not when the handler
		// is installed. The handler can therefore be set up before the call exists.
		billingAnswers(path, () -> "{\"status\":\"ok\",\"info\":\"" + BasicService.getInstance().currentTransactionID + "\"}");
	}

	void billingAnswers(String path, Supplier<String> answer) {
		// Replaces the server's handler for this path for the rest of the test. Each test gets its
		// own server from AppTestBase, so the replacement does not carry over.
		server.replace(path, (HttpExchange ex) -> {
			ex.getRequestBody().readAllBytes();
			byte[] reply = answer.get().getBytes(StandardCharsets.UTF_8);
			// An exact length makes the reply go out with a fixed length rather than chunked.
			ex.sendResponseHeaders(200, reply.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(reply);
			}
		});
	}

	/** The call rings, the interpreter accepts, the card is authorized and the call connects. */
	Hangup hangup() throws IOException {
		// Installed before the call starts, because the capture request is sent from the
		// Connecting screen's timed steps.
		billingPays(ApiServer.CAPTURE_PATH);
		Connecting c = connecting();
		// Four seconds in, the call is still New on the server. Six more seconds, ten in all,
		// bring the connected call and Hangup.
		idleFor(4);
		idleFor(6);
		return next(c, Hangup.class);
	}

	Payment payment() throws Exception {
		Hangup h = hangup();
		// Waits over a second of real time so that the recorded duration is at least 1, which the
		// payment test asserts.
		Thread.sleep(1100);
		click(h, R.id.btn_hangup);
		Payment p = next(h, Payment.class);
		idleFor(4);
		// The bill timer starts empty and is filled from the server's reply, so the test polls for
		// it instead of asserting at once.
		waitFor(() -> p.findViewById(R.id.Billtimer) != null && !((TextView) p.findViewById(R.id.Billtimer)).getText().toString().isEmpty());
		return p;
	}

	JSONObject lastCall() throws Exception {
		String token = BasicService.getInstance().currentUser.token;
		String userId = "" + BasicService.getInstance().currentUser.userId;
		// Action 30 returns the user's calls. The first entry is the current one, as the first
		// test's transaction id check confirms.
		return new JSONObject(post("action", "30", "userid", userId, "token", token)).getJSONArray("info").getJSONObject(0);
	}

	@Test
	public void requestWithNewCardFindsAnInterpreterAndOpensConnecting() throws Exception {
		login();
		request(0);
		fillCard(ShadowDialog.getLatestDialog(), CARD, "12", "2099");
		// The card is saved locally as soon as the card dialog is accepted, before the CVC is
		// asked for.
		CreditCard saved = BasicService.getInstance().loadCreditCard(home);
		assertEquals(CARD, saved.cardNumber);
		answer("123");
		Connecting c = next(home, Connecting.class);
		// The server picks Anna Tran, extension 101, for English and category 0.
		assertEquals("101", c.getIntent().getStringExtra("extinter"));
		assertEquals("Anna Tran", c.getIntent().getStringExtra("intername"));
		assertEquals("123", BasicService.getInstance().CVC);
		// The server has recorded the call under the same transaction id the app keeps.
		assertEquals(BasicService.getInstance().currentTransactionID, lastCall().getString("Id"));
	}

	@Test
	public void requestChecksLanguageCategoryPermissionAndCvc() throws Exception {
		login();
		// With nothing chosen, the needed-language check fails first.
		click(home, R.id.requestTranslator_Button);
		assertEquals(home.getString(R.string.choose_needed), ShadowToast.getTextOfLatestToast());
		click(home, R.id.neededLanguage);
		pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.languageList), 0);
		click(home, R.id.requestTranslator_Button);
		assertEquals(home.getString(R.string.choose_cate), ShadowToast.getTextOfLatestToast());

		// Denying RECORD_AUDIO, which AppTestBase grants, makes Request stop at the permission
		// alert even with language and category set.
		shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
		pick((ListView) home.findViewById(R.id.translator_category_list), 0);
		click(home, R.id.requestTranslator_Button);
		waitForAlert("You have to allow permissions");

		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		click(home, R.id.requestTranslator_Button);
		Dialog cardDialog = ShadowDialog.getLatestDialog();
		// Each bad field gives its own toast and leaves the dialog open, so the same dialog is
		// refilled. The sequence is a short number, then month 13, then a past year.
		fillCard(cardDialog, "4242", "12", "2099");
		assertEquals(home.getString(R.string.card_error), ShadowToast.getTextOfLatestToast());
		fillCard(cardDialog, CARD, "13", "2099");
		assertEquals(home.getString(R.string.expM_error), ShadowToast.getTextOfLatestToast());
		fillCard(cardDialog, CARD, "12", "2001");
		assertEquals(home.getString(R.string.expY_error), ShadowToast.getTextOfLatestToast());
		fillCard(cardDialog, CARD, "12", "2099");
		// A two-digit CVC is refused and the user is asked again.
		answer("12");
		assertEquals("Please re-enter", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void savedCardAsksOnlyForCvcAndNoInterpreterIsReported() throws Exception {
		login();
		CreditCard card = new CreditCard();
		card.userId = BasicService.getInstance().currentUser.userId;
		card.cardNumber = CARD;
		card.expiredMonth = 12;
		card.expiredYear = 2099;
		// Storing a complete card first makes Request skip the card dialog and go straight to the
		// CVC prompt.
		BasicService.getInstance().saveCreditCard(card, home);
		// Medical (position 1) in English and Vietnamese: Anna covers it.
		request(1);
		answer("321");
		next(home, Connecting.class);
		// Nobody online covers General (position 2) in English and Vietnamese besides Anna, once she is offline.
		post("action", "41", "userid", "101");
		request(2);
		answer("321");
		waitForToast("Can not found Interpreter");
	}

	@Test
	public void callIsAcceptedAuthorizedConnectedAndReported() throws Exception {
		billingPays(ApiServer.CAPTURE_PATH);
		Connecting c = connecting();
		idleFor(4);
		// After four seconds the server still has the call as New. By ten seconds it is Waiting,
		// and the app's shared status is CALLING.
		assertEquals("New", lastCall().getString("Status"));
		idleFor(6);
		Hangup h = next(c, Hangup.class);
		assertTrue(c.isFinishing());
		assertEquals("Anna Tran", ((TextView) h.findViewById(R.id.name)).getText().toString());
		assertEquals("Waiting", lastCall().getString("Status"));
		assertEquals(BasicService.CALLING_STATUS.CALLING, BasicService.calling_status);
	}

	@Test
	public void aCallAfterLoggingOutAndInAgainReachesHangup() throws Exception {
		login();
		// Row 0 of the side menu asks whether to log out.
		pick((ListView) home.findViewById(R.id.slidermenu_translator), 0);
		press(waitForAlert("Do you want to logout?"), AlertDialog.BUTTON_POSITIVE);
		next(home, Splashscreen.class);
		// The old Home's lifecycle ends before the new login creates another one, as it would on a
		// device.
		destroy(home);
		billingPays(ApiServer.CAPTURE_PATH);
		home = loginToHome("minh@example.com", "secret1");
		request(0);
		fillCard(ShadowDialog.getLatestDialog(), CARD, "12", "2099");
		answer("123");
		Connecting c = next(home, Connecting.class);
		// Ten seconds covers ringing, authorization and connecting in one step.
		idleFor(10);
		next(c, Hangup.class);
	}

	@Test
	public void declinedAuthorizationEndsTheCall() throws Exception {
		// No billingPays here, so the capture request gets a decline and the call ends at the card
		// alert.
		Connecting c = connecting();
		idleFor(4);
		press(waitForAlert("Your card number is incorrect."), AlertDialog.BUTTON_POSITIVE);
		assertTrue(c.isFinishing());
		// Even after the full ten seconds, the call never moves past New.
		idleFor(10);
		assertEquals("New", lastCall().getString("Status"));
	}

	@Test
	public void cancelEndsTheCallButACallThatEndsEarlyTakesTheInterpreterOffline() throws Exception {
		Connecting c = connecting();
		click(c, R.id.btn_cancel);
		assertTrue(c.isFinishing());
		// Action 17 reports the interpreter's online state. It answers 2 after a cancel and 1
		// after a call that ends early, which the test's name calls offline.
		String online = post("action", "17", "userid", "" + BasicService.getInstance().currentUser.userId,
				"token", BasicService.getInstance().currentUser.token);
		assertTrue(online, online.contains("\"info\":2"));
		// Back ends it as Cancel does.
		request(0);
		answer("123");
		Connecting back = next(home, Connecting.class);
		back.onBackPressed();
		idle();
		// settle waits until the request sent by Back has been answered before the state is read.
		settle();
		assertTrue(back.isFinishing());
		online = post("action", "17", "userid", "" + BasicService.getInstance().currentUser.userId,
				"token", BasicService.getInstance().currentUser.token);
		assertTrue(online, online.contains("\"info\":2"));

		// With no SIP account the call fails at once, before anyone answers.
		request(0);
		answer("123");
		// Clearing the SIP accounts after the CVC, but before Connecting starts, makes its call
		// fail at once.
		com.welrilia.lela.service.SipService.getInstance().DeleteAllAccount();
		Connecting early = next(home, Connecting.class);
		waitForToast(early.getString(R.string.interpreter_notconnect));
		assertTrue(early.isFinishing());
		online = post("action", "17", "userid", "" + BasicService.getInstance().currentUser.userId,
				"token", BasicService.getInstance().currentUser.token);
		assertTrue(online, online.contains("\"info\":1"));
	}

	@Test
	public void hangupDrivesSpeakerHoldAndEndsIntoPayment() throws Exception {
		Hangup h = hangup();
		Button speaker = (Button) h.findViewById(R.id.btn_speaker);
		Button hold = (Button) h.findViewById(R.id.btn_pause);
		click(h, R.id.btn_speaker);
		// Each tap swaps the button's top compound drawable, so that drawable's resource id shows
		// the speaker state.
		assertEquals(R.drawable.speaker_selected, shadowOf(speaker.getCompoundDrawables()[1]).getCreatedFromResId());
		click(h, R.id.btn_speaker);
		assertEquals(R.drawable.speaker_default, shadowOf(speaker.getCompoundDrawables()[1]).getCreatedFromResId());
		click(h, R.id.btn_pause);
		// The extra idle runs any work the hold toggle posts before the icon is checked.
		idle();
		assertEquals(R.drawable.play_small_default, shadowOf(hold.getCompoundDrawables()[1]).getCreatedFromResId());
		click(h, R.id.btn_pause);
		idle();
		assertEquals(R.drawable.pause_small_default, shadowOf(hold.getCompoundDrawables()[1]).getCreatedFromResId());
		click(h, R.id.btn_hangup);
		Payment p = next(h, Payment.class);
		assertEquals("Anna Tran", p.getIntent().getStringExtra("intername"));
		// Hanging up puts the shared status back to WAITING.
		assertEquals(BasicService.CALLING_STATUS.WAITING, BasicService.calling_status);
	}

	@Test
	public void paymentShowsTheBillAndTipsThenOpensRating() throws Exception {
		Payment p = payment();
		JSONObject call = lastCall();
		assertEquals("Finish", call.getString("Status"));
		int seconds = call.getInt("Duration");
		assertTrue(seconds >= 1);
		// The timer shows hours:minutes:seconds without padding, so a 3-second call reads "0:0:3".
		assertEquals("0:0:" + seconds, ((TextView) p.findViewById(R.id.Billtimer)).getText().toString());
		assertEquals("$ 2.0", ((TextView) p.findViewById(R.id.money)).getText().toString());
		click(p, R.id.btn_option2);
		// Each tip choice rewrites the amount line. option2 adds 2, Other adds the typed 5, and No
		// tip removes the tip again.
		assertEquals("$ 2.0 + 2(tip)", ((TextView) p.findViewById(R.id.money)).getText().toString());
		click(p, R.id.btn_other);
		answer("5");
		assertEquals("$ 2.0 + 5(tip)", ((TextView) p.findViewById(R.id.money)).getText().toString());
		click(p, R.id.btn_notip);
		assertEquals("$ 2.0", ((TextView) p.findViewById(R.id.money)).getText().toString());
		click(p, R.id.btn_option1);
		click(p, R.id.btn_submit);
		Rating r = next(p, Rating.class);
		// option1 passes a tip of 1 to Rating, together with the call's seconds.
		assertEquals(1, r.getIntent().getIntExtra("tip", -1));
		assertEquals(seconds, r.getIntent().getIntExtra("time", -1));
	}

	@Test
	public void backOnPaymentAsksBeforeLeaving() throws Exception {
		Payment p = payment();
		p.onBackPressed();
		// Negative keeps Payment open. Positive lets it finish.
		press(waitForAlert("Are you sure cancel payment?"), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(p.isFinishing());
		p.onBackPressed();
		press(waitForAlert("Are you sure cancel payment?"), AlertDialog.BUTTON_POSITIVE);
		assertTrue(p.isFinishing());
	}

	Rating rating() throws Exception {
		Payment p = payment();
		click(p, R.id.btn_submit);
		Rating r = next(p, Rating.class);
		((RatingBar) r.findViewById(R.id.ratingBar)).setRating(4);
		type(r, R.id.edt_comment, "Very helpful");
		return r;
	}

	@Test
	public void ratingPaysWithTheSavedCardWhenBillingAccepts() throws Exception {
		Rating r = rating();
		// The payment path answers paid only from this point, after the capture path has already
		// authorized the call.
		billingPays(ApiServer.PAYMENT_PATH);
		click(r, R.id.btn_submitrate);
		waitForToast("You have a successful payment");
		assertTrue(r.isFinishing());
	}

	@Test
	public void declinedPaymentAsksForTheCardAgain() throws Exception {
		Rating r = rating();
		click(r, R.id.btn_submitrate);
		// Without a paying handler the payment path declines, and accepting the alert reopens the
		// card dialog.
		press(waitForAlert("Your card number is incorrect"), AlertDialog.BUTTON_POSITIVE);
		// A one-digit month "1" is accepted, and the new card replaces the saved one.
		fillCard(ShadowDialog.getLatestDialog(), "5555555555554444", "1", "2099");
		assertEquals("5555555555554444", BasicService.getInstance().loadCreditCard(r).cardNumber);
		// A fail status with a message makes the app report a failed payment. A paying handler
		// then lets the retried submit succeed.
		billingAnswers(ApiServer.PAYMENT_PATH, () -> "{\"status\":\"fail\",\"msg\":\"Payments are down\"}");
		answer("999");
		waitForToast("You have fail to payment");
		billingPays(ApiServer.PAYMENT_PATH);
		click(r, R.id.btn_submitrate);
		waitForToast("You have a successful payment");
	}

	/** Hangs up but never settles the bill, as when the app stops before Payment ends the call, then comes back Home. */
	void resumeHomeAfter(Hangup h) {
		click(h, R.id.btn_hangup);
		// The started Payment is taken off the queue but never created, so the call stays
		// unsettled on the server.
		assertNotNull(shadowOf(h).getNextStartedActivity());
		// Resuming Home makes it look for that call and show the recall dialog.
		resume(home);
	}

	@Test
	public void waitingCallCanBeRecalledWithTheSavedCard() throws Exception {
		Hangup h = hangup();
		resumeHomeAfter(h);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.recall) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("Anna Tran", ((TextView) d.findViewById(R.id.namerecall)).getText().toString());
		assertEquals("Needed Language: English", ((TextView) d.findViewById(R.id.langrecall)).getText().toString());
		assertEquals("Category:Legal", ((TextView) d.findViewById(R.id.caterecall)).getText().toString());
		d.findViewById(R.id.recall).performClick();
		Connecting c = next(home, Connecting.class);
		// checkcall 1 marks this Connecting as a recall.
		assertEquals(1, c.getIntent().getIntExtra("checkcall", 0));
		assertTrue(BasicService.getInstance().isRecall);
		idleFor(10);
		next(c, Hangup.class);
	}

	@Test
	public void recallWithoutSavedCardAsksForOneAndChecksIt() throws Exception {
		Hangup h = hangup();
		// An empty card replaces the saved one, so the recall has to ask for a card.
		BasicService.getInstance().saveCreditCard(new CreditCard(), home);
		resumeHomeAfter(h);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.recall) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.recall).performClick();
		idle();
		Dialog cardDialog = ShadowDialog.getLatestDialog();
		// An expired year is refused before any call starts.
		fillCard(cardDialog, CARD, "12", "1999");
		assertEquals(home.getString(R.string.expY_error), ShadowToast.getTextOfLatestToast());
		fillCard(cardDialog, CARD, "12", "2099");
		assertNotNull(next(home, Connecting.class));
	}

	@Test
	public void waitingCallCanBeEndedAndAFinishedCallOffersPayment() throws Exception {
		Hangup h = hangup();
		resumeHomeAfter(h);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.endrecall) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.endrecall).performClick();
		Payment p = next(home, Payment.class);
		idleFor(4);
		waitFor(() -> !((TextView) p.findViewById(R.id.Billtimer)).getText().toString().isEmpty());
		// Payment is closed without submitting, so the call is finished but unpaid. Home's resume
		// then offers the endrepay dialog.
		p.finish();
		resume(home);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.endrepay) != null);
		Dialog paid = ShadowDialog.getLatestDialog();
		assertEquals("Category:Legal", ((TextView) paid.findViewById(R.id.caterepay)).getText().toString());
		paid.findViewById(R.id.endrepay).performClick();
		// This Payment starts with checkcall 0, unlike the recall path's 1.
		assertEquals(0, next(home, Payment.class).getIntent().getIntExtra("checkcall", -1));
	}
}
