/*
 * Checks what the splash screen does at launch. It covers logging in from a saved account, keeping
 * or defaulting the server address saved under LELA_IP_SERVER, opening Signup and Login, the
 * two-press back exit, and changing the server from the gear dialog or the Home drawer. The server
 * address lives in shared preferences and serverURL is built from it, so each test that changes
 * the address leaves it set to one that reaches the test server.
 */
package com.welrilia.lela;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.welrilia.lela.activity.Home;
import com.welrilia.lela.activity.Login;
import com.welrilia.lela.activity.Signup;
import com.welrilia.lela.activity.Splashscreen;
import com.welrilia.lela.service.BasicService;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ssoft.translator.lela.R;

public class StartTest extends AppTestBase {

	@Test
	public void savedAccountLogsInAndOpensHome() throws Exception {
		createAccount("minh@example.com", "secret1");
		// Saving the credentials is what makes splash log in on its own; it then loads the user
		// and both lists before opening Home.
		BasicService.getInstance().SaveAcc("minh@example.com", "secret1", app);
		Splashscreen s = splash();
		next(s, Home.class);
		assertEquals("Minh", BasicService.getInstance().currentUser.displayName);
		assertEquals(4, BasicService.SupportLanguages.size());
		assertEquals(3, BasicService.SupportCategorys.size());
		assertTrue(s.isFinishing());
	}

	@Test
	public void theDefaultServerIsSavedOnlyWhenNoneIsSaved() {
		app.getSharedPreferences("LELA_IP_SERVER", 0).edit().clear().commit();
		splash();
		assertEquals("203.0.113.10", BasicService.getInstance().LoadServer(app));
		assertEquals("http://203.0.113.10/api/restapi.php", BasicService.getInstance().serverURL);

		// Saved last, so the app points at this machine again for what follows.
		app.getSharedPreferences("LELA_IP_SERVER", 0).edit().putString("ip", serverAddress()).commit();
		// On a second launch, with an address already saved, splash keeps that address instead of
		// writing the default.
		splash();
		assertEquals(serverAddress(), BasicService.getInstance().LoadServer(app));
		assertEquals("http://" + serverAddress() + "/api/restapi.php", BasicService.getInstance().serverURL);
	}

	@Test
	public void registerAndLoginButtonsOpenTheirScreens() {
		Splashscreen s = splash();
		click(s, R.id.btn_register);
		next(s, Signup.class);
		// The same splash stays usable after it opens Signup, so login is tapped on it directly.
		click(s, R.id.btn_login);
		next(s, Login.class);
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() {
		Splashscreen s = splash();
		s.onBackPressed();
		assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
		// Idling 2100 ms lets the two-second window lapse, so the next press only opens a new
		// window; the press after it, inside that window, finishes the activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		s.onBackPressed();
		assertFalse(s.isFinishing());
		s.onBackPressed();
		assertTrue(s.isFinishing());
	}

	@Test
	public void gearDialogPointsTheAppAtAnotherServer() throws Exception {
		createAccount("minh@example.com", "secret1");
		// The saved address is port 1 on loopback, where the test server is not, so the later
		// login reaches Home only if the dialog's new address took effect.
		app.getSharedPreferences("LELA_IP_SERVER", 0).edit().putString("ip", "127.0.0.1:1").commit();
		Splashscreen s = splash();
		click(s, R.id.setting);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.server)).setText(serverAddress());
		d.findViewById(R.id.btn_update).performClick();
		assertEquals("Success", ShadowToast.getTextOfLatestToast());
		assertEquals(serverAddress(), BasicService.getInstance().LoadServer(app));
		click(s, R.id.btn_login);
		Login login = next(s, Login.class);
		type(login, R.id.edt_maillogin, "minh@example.com");
		type(login, R.id.edt_pass, "secret1");
		click(login, R.id.btn_join);
		next(login, Home.class);
	}

	@Test
	public void settingInTheDrawerSavesTheServerAndStartsAgain() throws Exception {
		createAccount("minh@example.com", "secret1");
		Home home = loginToHome("minh@example.com", "secret1");
		// Row 3 of the drawer opens the server setting with its own server field and btn_update;
		// updating with the text unchanged gives Nothing changed.
		pick((ListView) home.findViewById(R.id.list_slidermenu), 3);
		click(home, R.id.btn_update);
		assertEquals("Nothing changed", ShadowToast.getTextOfLatestToast());
		// localhost with the test server's port differs from the saved text yet reaches the same
		// server. The change is saved, the saved account is dropped, and Home closes back to
		// Splashscreen.
		type(home, R.id.server, "localhost:" + server.port());
		click(home, R.id.btn_update);
		assertEquals("Changed", ShadowToast.getTextOfLatestToast());
		assertEquals("localhost:" + server.port(), BasicService.getInstance().LoadServer(app));
		assertEquals("http://localhost:" + server.port() + "/api/restapi.php", BasicService.getInstance().serverURL);
		assertNull(BasicService.getInstance().LoadAcc(app));
		assertTrue(home.isFinishing());
		next(home, Splashscreen.class);
	}
}
