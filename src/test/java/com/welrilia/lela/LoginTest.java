package com.welrilia.lela;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.welrilia.lela.activity.ForgotPass;
import com.welrilia.lela.activity.Home;
import com.welrilia.lela.activity.Login;
import com.welrilia.lela.activity.Resetpass;
import com.welrilia.lela.activity.Splashscreen;
import com.welrilia.lela.service.BasicService;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ssoft.translator.lela.R;

public class LoginTest extends AppTestBase {

	Login login() {
		Splashscreen s = splash();
		click(s, R.id.btn_login);
		return next(s, Login.class);
	}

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
		assertTrue(l.isFinishing());
		assertEquals("secret1", BasicService.getInstance().LoadAcc(l).userPassword);
		assertEquals(2, BasicService.getInstance().currentUser.nativeLanguage.getId());
		assertEquals(4, BasicService.SupportLanguages.size());
		assertEquals(3, BasicService.SupportCategorys.size());
	}

	@Test
	public void loginChecksFieldsAndShowsTheServersRefusals() throws Exception {
		createAccount("minh@example.com", "secret1");
		post("action", "1", "email", "new@example.com", "pass", "secret1", "name", "New", "nativeLanguage", "1", "phone", "0123456789");
		Login l = login();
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
		BasicService.getInstance().SaveAcc("minh@example.com", "secret2", app);
		splash();
		waitForToast("Wrong password");
		BasicService.getInstance().SaveAcc("new@example.com", "secret1", app);
		splash();
		waitForToast("your account is not verified yet");
	}

	ForgotPass forgot() {
		Login l = login();
		click(l, R.id.btn_forgotpass);
		press(waitForAlert("Are you forgot password?"), AlertDialog.BUTTON_POSITIVE);
		return next(l, ForgotPass.class);
	}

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
		ForgotPass f = forgot();
		type(f, R.id.edt_mail, "minh.example.com");
		click(f, R.id.btn_sendcode);
		assertEquals(f.getString(R.string.invalidEmail), ShadowToast.getTextOfLatestToast());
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
		type(r, R.id.edt_codereset, code.equals("2222") ? "3333" : "2222");
		type(r, R.id.edt_re_pass, "newpass1");
		click(r, R.id.btn_submitnewpass);
		waitForToast("Verify code invalid");
	}
}
