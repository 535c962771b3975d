/*
 * Drives the sign-up path through Robolectric, starting from the splash screen. It covers the
 * Signup form and its checks, the mailed confirmation code on Confirmscreen or Alreadycode, card
 * entry on Enter_credit_card, and Howitworkcontrol before Home. The helpers chain into each other:
 * alreadyCode registers over HTTP, walks Signup and Alreadycode, and hands back the card screen
 * that two tests continue from. The field splash holds the splash screen opened by the last signup
 * or confirm call, and tests later check that it is finishing. Refusals from the server are
 * awaited with waitForToast, while the form's own checks are read at once from the latest toast.
 */
package com.welrilia.lela;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.welrilia.lela.activity.Alreadycode;
import com.welrilia.lela.activity.Confirmscreen;
import com.welrilia.lela.activity.Enter_credit_card;
import com.welrilia.lela.activity.Home;
import com.welrilia.lela.activity.Howitworkcontrol;
import com.welrilia.lela.activity.Signup;
import com.welrilia.lela.activity.Splashscreen;
import com.welrilia.lela.model.CreditCard;
import com.welrilia.lela.service.BasicService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ssoft.translator.lela.R;

public class SignUpTest extends AppTestBase {
	/**
	 * Set by signup and confirm so that a test can later assert that this splash screen is
	 * finishing once the flow has moved past it.
	 */
	Splashscreen splash;

	/**
	 * Opens a fresh splash screen and taps register, so Signup is reached the way the app reaches
	 * it; returns the Signup activity that the tap started.
	 */
	Signup signup() {
		splash = splash();
		click(splash, R.id.btn_register);
		return next(splash, Signup.class);
	}

	/**
	 * Types into all four fields on each call and replaces any earlier text, so the validation
	 * test can refill the form with just one value changed per step.
	 */
	static void fill(Signup s, String email, String pass, String name, String phone) {
		type(s, R.id.edt_mail, email);
		type(s, R.id.edt_pass, pass);
		type(s, R.id.edt_displayname, name);
		type(s, R.id.edt_phone, phone);
	}

	/** Opens the native-language picker, which downloads the list, and picks Vietnamese. */
	static void pickVietnamese(Signup s) {
		// The list arrives from the server, so the test waits for both the dialog and its
		// languageList before picking; row 1 is the second entry, which the first test checks
		// reads Vietnamese.
		click(s, R.id.nativeLanguage);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.languageList) != null);
		pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.languageList), 1);
	}

	/** Registers through the server and returns the code it mailed. */
	String register(String email) throws Exception {
		// Posts action 1 straight to the server instead of going through Signup, so the account
		// exists but is not yet confirmed; the password secret1 matches the extra that confirm
		// passes on.
		return mailedCode(email, () -> post("action", "1", "email", email, "pass", "secret1", "name", "Lan",
				"nativeLanguage", "2", "phone", "0123456789"));
	}

	@Test
	public void signUpRegistersWithThePickedLanguageAndOpensConfirm() throws Exception {
		Signup s = signup();
		fill(s, "lan@example.com", "secret1", "Lan", "0123456789");
		pickVietnamese(s);
		assertEquals("Vietnamese", ((Button) s.findViewById(R.id.nativeLanguage)).getText().toString());
		// The join tap runs inside mailedCode so the code mailed by this registration is captured;
		// join first shows the noti_sendcode alert, and only its positive button leads on.
		String code = mailedCode("lan@example.com", () -> {
			click(s, R.id.btn_join);
			press(waitForAlert(s.getString(R.string.noti_sendcode)), AlertDialog.BUTTON_POSITIVE);
		});
		// Confirmscreen receives the typed email and password as extras, and the mailed code has 4
		// characters.
		Confirmscreen c = next(s, Confirmscreen.class);
		assertEquals("lan@example.com", c.getIntent().getStringExtra("email"));
		assertEquals("secret1", c.getIntent().getStringExtra("pass"));
		assertEquals(4, code.length());
	}

	@Test
	public void signUpChecksEveryFieldAndRefusesATakenEmail() throws Exception {
		// Registered first so that the last step has a taken email to run into.
		register("taken@example.com");
		Signup s = signup();
		fill(s, "lan@example.com", "secret1", "Lan", "0123456789");
		// Every field is filled, but no native language has been picked yet, and that alone gives
		// missing_content.
		click(s, R.id.btn_join);
		assertEquals(s.getString(R.string.missing_content), ShadowToast.getTextOfLatestToast());
		pickVietnamese(s);
		// From here the language is set, and each refill breaks one field: a 5-character password,
		// then an 8-digit phone, then an email with no @.
		fill(s, "lan@example.com", "12345", "Lan", "0123456789");
		click(s, R.id.btn_join);
		assertEquals(s.getString(R.string.pass_error), ShadowToast.getTextOfLatestToast());
		fill(s, "lan@example.com", "secret1", "Lan", "01234567");
		click(s, R.id.btn_join);
		assertEquals(s.getString(R.string.phone_error), ShadowToast.getTextOfLatestToast());
		fill(s, "lan.example.com", "secret1", "Lan", "0123456789");
		click(s, R.id.btn_join);
		assertEquals(s.getString(R.string.invalidEmail), ShadowToast.getTextOfLatestToast());
		// Only the server knows the email is taken, so its reply is awaited as a toast rather than
		// read at once.
		fill(s, "taken@example.com", "secret1", "Lan", "0123456789");
		click(s, R.id.btn_join);
		waitForToast("This email is already registered");
	}

	Confirmscreen confirm(String email) {
		splash = splash();
		// Builds Confirmscreen directly with the extras Signup would pass, skipping the form; the
		// splash is still opened so that its finishing can be checked.
		Intent i = new Intent(splash, Confirmscreen.class).putExtra("email", email).putExtra("pass", "secret1");
		return start(Robolectric.buildActivity(Confirmscreen.class, i));
	}

	@Test
	public void confirmCodeVerifiesDownloadsListsAndOpensCardEntry() throws Exception {
		String code = register("lan@example.com");
		Confirmscreen c = confirm("lan@example.com");
		type(c, R.id.edt_code, code);
		click(c, R.id.btn_confirmcode);
		next(c, Enter_credit_card.class);
		// Confirming fills the current user from the server, saves the account that LoadAcc reads
		// back, and downloads both lists before the card screen opens.
		assertEquals("Lan", BasicService.getInstance().currentUser.displayName);
		assertEquals("lan@example.com", BasicService.getInstance().LoadAcc(c).userEmail);
		assertEquals(4, BasicService.SupportLanguages.size());
		assertEquals(3, BasicService.SupportCategorys.size());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void confirmRefusesAShortOrWrongCode() throws Exception {
		String code = register("lan@example.com");
		Confirmscreen c = confirm("lan@example.com");
		// Two characters are refused on the device with misscode, before any request is sent.
		type(c, R.id.edt_code, "12");
		click(c, R.id.btn_confirmcode);
		assertEquals(c.getString(R.string.misscode), ShadowToast.getTextOfLatestToast());
		// Any code other than the mailed one must be refused; 3333 is typed in the rare case that
		// the mailed code is 2222, so the typed code always differs from it.
		type(c, R.id.edt_code, code.equals("2222") ? "3333" : "2222");
		click(c, R.id.btn_confirmcode);
		waitForToast("Wrong code");
	}

	/**
	 * Shared start for the card tests: registers over HTTP, then enters the code through the
	 * already_code alert and Alreadycode instead of Confirmscreen. An empty submit must give
	 * missing_content first.
	 */
	Enter_credit_card alreadyCode() throws Exception {
		String code = register("lan@example.com");
		Signup s = signup();
		click(s, R.id.already_code);
		press(waitForAlert(s.getString(R.string.already_code)), AlertDialog.BUTTON_POSITIVE);
		Alreadycode a = next(s, Alreadycode.class);
		click(a, R.id.btn_confirmcodealready);
		assertEquals(a.getString(R.string.missing_content), ShadowToast.getTextOfLatestToast());
		type(a, R.id.edt_maillconfirm, "lan@example.com");
		type(a, R.id.edt_codealready, code);
		click(a, R.id.btn_confirmcodealready);
		return next(a, Enter_credit_card.class);
	}

	@Test
	public void alreadyHaveACodeConfirmsByEmailAndOpensCardEntry() throws Exception {
		alreadyCode();
		// On this path isAlreadycode is set, and the current user comes from the email typed on
		// Alreadycode.
		assertTrue(BasicService.getInstance().isAlreadycode);
		assertEquals("lan@example.com", BasicService.getInstance().currentUser.userEmail);
		assertTrue(splash.isFinishing());
	}

	/**
	 * The address and zip code stay fixed, so each call varies only the number and the expiry, and
	 * it submits at once.
	 */
	static void card(Enter_credit_card e, String number, String month, String year) {
		type(e, R.id.edt_number, number);
		type(e, R.id.edt_expM, month);
		type(e, R.id.edt_expY, year);
		type(e, R.id.edt_address, "1 Main St");
		type(e, R.id.edt_zipcode, "70000");
		click(e, R.id.btn_submitcre);
	}

	@Test
	public void cardEntryChecksTheCardSavesItAndOpensHowItWorks() throws Exception {
		Enter_credit_card e = alreadyCode();
		// Each bad card is refused in turn with its own message: a 4-digit number, month 0, year
		// 2020, then an empty year.
		card(e, "4242", "12", "2099");
		assertEquals(e.getString(R.string.card_error), ShadowToast.getTextOfLatestToast());
		card(e, "4242424242424242", "0", "2099");
		assertEquals(e.getString(R.string.expM_error), ShadowToast.getTextOfLatestToast());
		card(e, "4242424242424242", "12", "2020");
		assertEquals(e.getString(R.string.expY_error), ShadowToast.getTextOfLatestToast());
		card(e, "4242424242424242", "12", "");
		assertEquals(e.getString(R.string.missing_content), ShadowToast.getTextOfLatestToast());
		card(e, "4242424242424242", "12", "2099");
		next(e, Howitworkcontrol.class);
		// The valid card is stored under the current user's id and is read back through
		// loadCreditCard.
		CreditCard saved = BasicService.getInstance().loadCreditCard(e);
		assertEquals("4242424242424242", saved.cardNumber);
		assertEquals(BasicService.getInstance().currentUser.userId, saved.userId);
	}

	@Test
	public void skipLeavesNoCardAndHowItWorksDownloadsTheListsThenOpensHome() throws Exception {
		Enter_credit_card e = alreadyCode();
		click(e, R.id.btn_skip);
		Howitworkcontrol h = next(e, Howitworkcontrol.class);
		// Skipping stores no card, and on this path the lists stay empty until btn_start downloads
		// them and opens Home.
		assertNull(BasicService.getInstance().loadCreditCard(e));
		assertEquals(0, BasicService.SupportLanguages.size());
		click(h, R.id.btn_start);
		next(h, Home.class);
		assertEquals(4, BasicService.SupportLanguages.size());
		assertEquals(3, BasicService.SupportCategorys.size());
	}
}
