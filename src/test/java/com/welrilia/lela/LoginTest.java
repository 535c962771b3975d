/*
 * Walks the sign-in flows that start from the splash screen: login with a typed account, login
 * with a saved account, and the forgot-password and reset screens. Each test creates its account
 * through AppTestBase. Tests that call proxy() then put entries in broken, keyed by action code,
 * to force a step to fail. Screen changes are followed with next(), which returns the activity of
 * the requested class. Results are read from toasts, dialogs and the saved account.
 */
package com.welrilia.lela;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.welrilia.lela.activity.ForgotPass;
import com.welrilia.lela.activity.Home;
import com.welrilia.lela.activity.Login;
import com.welrilia.lela.activity.Resetpass;
import com.welrilia.lela.activity.Splashscreen;
import com.welrilia.lela.service.BasicService;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ssoft.translator.lela.R;

public class LoginTest extends AppTestBase {

	/**
	 * Starts at Splashscreen and taps its login button, returning the Login screen that opens.
	 */
	Login login() {
		Splashscreen s = splash();
		click(s, R.id.btn_login);
		return next(s, Login.class);
	}

	/**
	 * Static, so it uses no field of the test; it fills email and password, then presses join.
	 */
	static void submit(Login l, String email, String pass) {
		type(l, R.id.edt_maillogin, email);
		type(l, R.id.edt_pass, pass);
		click(l, R.id.btn_join);
	}

	@Test
	public void loginSavesTheAccountDownloadsTheListsAndOpensHome() throws Exception {
		createAccount("minh@example.com", "secret1");
		Login l = login();
		submit(l, "minh@example.com", "secret1");
		next(l, Home.class);
		// Login finishes itself once Home starts. The saved password, native language id 2, four
		// languages and three categories show that the lists came down during login.
		assertTrue(l.isFinishing());
		assertEquals("secret1", BasicService.getInstance().LoadAcc(l).userPassword);
		assertEquals(2, BasicService.getInstance().currentUser.nativeLanguage.getId());
		assertEquals(4, BasicService.SupportLanguages.size());
		assertEquals(3, BasicService.SupportCategorys.size());
	}

	@Test
	public void loginChecksFieldsAndShowsTheServersRefusals() throws Exception {
		createAccount("minh@example.com", "secret1");
		// A second account registered by a direct request and never verified; it is refused at the
		// last step below.
		post("action", "1", "email", "new@example.com", "pass", "secret1", "name", "New", "nativeLanguage", "1", "phone", "0123456789");
		Login l = login();
		// The empty password and the malformed email are read from the toast at once. The unknown
		// email, the wrong password and the unverified account are waited for.
		submit(l, "minh@example.com", "");
		assertEquals(l.getString(R.string.missing_content), ShadowToast.getTextOfLatestToast());
		submit(l, "minh@", "secret1");
		assertEquals(l.getString(R.string.invalidEmail), ShadowToast.getTextOfLatestToast());
		submit(l, "nobody@example.com", "secret1");
		waitForToast("Unknown email");
		submit(l, "minh@example.com", "secret2");
		waitForToast("Wrong password");
		submit(l, "new@example.com", "secret1");
		waitForToast(l.getString(R.string.noti_notLogin));
	}

	@Test
	public void savedAccountWithAWrongPasswordOrNotVerifiedStaysOnTheSplashScreen() throws Exception {
		createAccount("minh@example.com", "secret1");
		post("action", "1", "email", "new@example.com", "pass", "secret1", "name", "New", "nativeLanguage", "1", "phone", "0123456789");
		// A wrong saved password makes the splash screen's own sign-in fail; splash() then runs
		// again with the unverified account.
		BasicService.getInstance().SaveAcc("minh@example.com", "secret2", app);
		splash();
		waitForToast("Wrong password");
		BasicService.getInstance().SaveAcc("new@example.com", "secret1", app);
		splash();
		waitForToast("your account is not verified yet");
	}

	@Test
	public void savedAccountLoginThatFailsPartWayDismissesTheSpinner() throws Exception {
		createAccount("minh@example.com", "secret1");
		BasicService.getInstance().SaveAcc("minh@example.com", "secret1", app);
		proxy();
		// Each row holds an action code, the body forced for it and the toast expected. The first
		// row is an ok status carrying only a UserId; the others are empty or empty-object bodies
		// for actions 8 and 7.
		String[][] cases = { { "2", "{\"status\":\"ok\",\"info\":{\"UserId\":\"1\"}}", "error" },
				{ "8", "", app.getString(R.string.missconnect) }, { "8", "{}", app.getString(R.string.download_error) },
				{ "7", "", app.getString(R.string.download_error) } };
		for (String[] c : cases) {
			// Clearing broken and the toasts for every row keeps one case's forced reply or toast
			// from passing the next.
			broken.clear();
			broken.put(c[0], c[1]);
			ShadowToast.reset();
			splash();
			waitForToast(c[2]);
			// The latest dialog, the spinner, must be dismissed after each failure, and the assert
			// message names the failing row.
			assertFalse(c[0] + " " + c[1], ShadowDialog.getLatestDialog().isShowing());
		}
	}

	@Test
	public void categoriesThatFailToLoadKeepLoginFromOpeningHome() throws Exception {
		createAccount("minh@example.com", "secret1");
		proxy();
		broken.put("7", "{}");
		Login l = login();
		// Two attempts check that signing in again after the category failure still stays on
		// Login.
		for (int attempt = 0; attempt < 2; attempt++) {
			ShadowToast.reset();
			submit(l, "minh@example.com", "secret1");
			waitForToast(l.getString(R.string.download_error));
			assertNull(shadowOf(l).getNextStartedActivity());
		}
	}

	/**
	 * Opens ForgotPass from Login after confirming the alert.
	 */
	ForgotPass forgot() {
		Login l = login();
		click(l, R.id.btn_forgotpass);
		press(waitForAlert("Are you forgot password?"), AlertDialog.BUTTON_POSITIVE);
		return next(l, ForgotPass.class);
	}

	/**
	 * Set by reset() and read by the tests afterwards.
	 */
	String code;

	/** Sends the reset code for the account, notes the code that the server mailed, and returns the reset screen. */
	Resetpass reset(ForgotPass f) throws Exception {
		type(f, R.id.edt_mail, "minh@example.com");
		code = mailedCode("minh@example.com", () -> {
			click(f, R.id.btn_sendcode);
			waitForToast("Code reset had sent to your email");
		});
		return next(f, Resetpass.class);
	}

	@Test
	public void forgotPasswordMailsACodeAndResetSetsTheNewPassword() throws Exception {
		createAccount("minh@example.com", "secret1");
		Resetpass r = reset(forgot());
		type(r, R.id.edt_codereset, code);
		type(r, R.id.edt_passreset, "newpass1");
		type(r, R.id.edt_re_pass, "newpass1");
		click(r, R.id.btn_submitnewpass);
		Login l = next(r, Login.class);
		submit(l, "minh@example.com", "newpass1");
		next(l, Home.class);
	}

	@Test
	public void forgotAndResetRefuseBadInput() throws Exception {
		createAccount("minh@example.com", "secret1");
		proxy();
		ForgotPass f = forgot();
		// A value with no at sign is refused at once. An unknown email needs a reply and must also
		// close the spinner.
		type(f, R.id.edt_mail, "minh.example.com");
		click(f, R.id.btn_sendcode);
		assertEquals(f.getString(R.string.invalidEmail), ShadowToast.getTextOfLatestToast());
		type(f, R.id.edt_mail, "nobody@example.com");
		click(f, R.id.btn_sendcode);
		waitForToast("Unknown email");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Resetpass r = reset(f);
		type(r, R.id.edt_codereset, code);
		type(r, R.id.edt_passreset, "short");
		type(r, R.id.edt_re_pass, "short");
		click(r, R.id.btn_submitnewpass);
		assertEquals("Password must be at least 6 characters", ShadowToast.getTextOfLatestToast());
		type(r, R.id.edt_re_pass, "other12");
		type(r, R.id.edt_passreset, "newpass1");
		click(r, R.id.btn_submitnewpass);
		assertEquals(r.getString(R.string.passconfirm), ShadowToast.getTextOfLatestToast());
		// Picks a code sure to differ from the mailed one: 3333 when the real code is 2222,
		// otherwise 2222.
		type(r, R.id.edt_codereset, code.equals("2222") ? "3333" : "2222");
		type(r, R.id.edt_re_pass, "newpass1");
		click(r, R.id.btn_submitnewpass);
		waitForToast("Verify code invalid");
		// Forcing this body for action 34 before the same submit makes the test expect the
		// not-verified toast and no spinner left showing.
		broken.put("34", "{\"status\":\"ok\",\"info\":{\"UserId\":\"1\",\"DisplayName\":\"Minh\",\"Email\":\"minh@example.com\","
				+ "\"LanguageId\":\"2\",\"IsLogin\":\"1\",\"Token\":\"t\",\"Password\":\"p\"}}");
		click(r, R.id.btn_submitnewpass);
		waitForToast("your account is not verified yet");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
