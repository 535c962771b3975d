/*
 * Drives the Home screen under Robolectric and checks the drawer, the profile header, the polled
 * counter, history, help, profile, card and password screens, and logout. It starts from an
 * account made and logged in through AppTestBase helpers. Most tests call login() first, which
 * sets the shared home field that shown(), text(), drawerOpen() and changePass() read, so those
 * helpers must not run before it. Time moves forward by idling the main looper. Server state is
 * set or read through post() requests that carry the pairs session() builds. The last two tests
 * start Menudrawer on its own and need no account.
 */
package com.welrilia.lela;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welrilia.lela.activity.Home;
import com.welrilia.lela.activity.Menudrawer;
import com.welrilia.lela.activity.Splashscreen;
import com.welrilia.lela.fragment.ChangePassFragment;
import com.welrilia.lela.fragment.HelpFragment;
import com.welrilia.lela.fragment.HistoryFragment;
import com.welrilia.lela.fragment.HomeFragment;
import com.welrilia.lela.fragment.NotificationFragment;
import com.welrilia.lela.fragment.PaymentFragment;
import com.welrilia.lela.fragment.PromotionFragment;
import com.welrilia.lela.fragment.UserSettingFragment;
import com.welrilia.lela.model.CreditCard;
import com.welrilia.lela.model.NavDrawerItem;
import com.welrilia.lela.service.BasicService;
import com.welrilia.lela.service.RestApiCallBack;
import com.welrilia.lela.service.RestApiService;

import java.time.Duration;

import org.junit.Test;
import org.linphone.LinphoneManager;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import ssoft.translator.lela.R;

public class HomeTest extends AppTestBase {
	/**
	 * Set by login(), or directly by a test; it stays null until one of those runs.
	 */
	Home home;

	void login() throws Exception {
		createAccount("minh@example.com", "secret1");
		home = loginToHome("minh@example.com", "secret1");
	}

	/**
	 * Returns whichever fragment currently fills R.id.frame_container, which is how the tests tell
	 * which screen Home is on; it is null when nothing has been put there.
	 */
	Fragment shown() {
		return home.getFragmentManager().findFragmentById(R.id.frame_container);
	}

	/**
	 * Throws ClassCastException if the view with that id is not a TextView.
	 */
	String text(int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	/** Lets the drawer's slide run to its end, as frames would, and tells whether it is open. */
	boolean drawerOpen() {
		DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
		// Fifty steps of 20 ms add up to 1000 ms of main-looper time. Calling computeScroll after
		// each step moves the drawer with the clock instead of leaving it where the slide began.
		for (int frame = 0; frame < 50; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			drawer.computeScroll();
		}
		// Asks about the slide-menu container, the child view the drawer moves, not the drawer
		// layout itself.
		return drawer.isDrawerOpen(home.findViewById(R.id.container_slidemenu));
	}

	String[] session() {
		// Gives key and value in order (userid, the id, token, the token), so a test can spread
		// them into post() argument pairs; the string concatenation turns the numeric id into
		// text.
		return new String[] { "userid", "" + BasicService.getInstance().currentUser.userId, "token", BasicService.getInstance().currentUser.token };
	}

	@Test
	public void homeShowsTheDrawerTheHeaderAndSetsUpTheSipAccount() throws Exception {
		login();
		assertTrue(shown() instanceof HomeFragment);
		ListView menu = (ListView) home.findViewById(R.id.list_slidermenu);
		// The main menu holds exactly four entries in this order, and Logout lives in the separate
		// slidermenu_translator list checked next.
		assertEquals(4, menu.getAdapter().getCount());
		String[] titles = { "Home", "History", "Help", "Setting" };
		for (int i = 0; i < 4; i++) {
			assertEquals(titles[i], ((NavDrawerItem) menu.getAdapter().getItem(i)).title);
		}
		assertEquals("Logout", ((NavDrawerItem) ((ListView) home.findViewById(R.id.slidermenu_translator)).getAdapter().getItem(0)).title);
		assertEquals("Minh", text(R.id.userName));
		assertEquals("minh@example.com", text(R.id.viewProfile));
		// Exactly one proxy configuration must exist on the Linphone core once Home is reached.
		assertEquals(1, LinphoneManager.getLc().getProxyConfigList().length);
		// Passes when no toast was shown or when the latest one is not the connection error, so
		// other toasts do not fail the test.
		assertTrue(ShadowToast.shownToastCount() == 0 || !"Can't connect to Lela Server".equals(ShadowToast.getTextOfLatestToast()));
		click(home, R.id.layout_changeinfo);
		assertTrue(shown() instanceof UserSettingFragment);
		// The settings screen's menu button opens the drawer, and picking entry 0 must bring
		// HomeFragment back.
		click(home, R.id.menuButton_setting);
		assertTrue(drawerOpen());
		pick((ListView) home.findViewById(R.id.list_slidermenu), 0);
		assertTrue(shown() instanceof HomeFragment);
	}

	@Test
	public void homePollsTheNumberOfInterpretersOnline() throws Exception {
		login();
		post("action", "41", "userid", "102");
		// Five seconds of looper time let any scheduled poll run after the request above, and
		// waitFor then keeps checking until the counter shows 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitFor(() -> text(R.id.numberOfTranslator).equals("1"));
	}

	@Test
	public void leavingHomeStopsBothPollers() throws Exception {
		createAccount("minh@example.com", "secret1");
		// Unlike login(), this test calls proxy() between creating the account and logging in, and
		// it inspects actions later.
		proxy();
		home = loginToHome("minh@example.com", "secret1");
		// Two back presses are needed before Home reports that it is finishing.
		home.onBackPressed();
		home.onBackPressed();
		assertTrue(home.isFinishing());
		destroy(home);
		settle();
		// Clearing after destroy and settle means only requests made afterwards count. Ten more
		// seconds of looper time give any leftover timer a chance to fire, and neither action 39
		// nor 17 may show up; the assert message prints the whole collection on failure.
		actions.clear();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		settle();
		assertFalse(actions.toString(), actions.contains("39") || actions.contains("17"));
	}

	@Test
	public void aLoginOnAnotherDeviceAsksToLogInAgain() throws Exception {
		login();
		String[] reply = new String[1];
		// First confirms the check succeeds with the current session, so the alert below follows
		// the second request and not an already-broken session.
		RestApiService.checkonline(BasicService.getInstance().currentUser, new RestApiCallBack() {
			@Override
			public void onSuccess(Boolean success, String message, Object object) {
				reply[0] = "online";
			}

			@Override
			public void onFail(Boolean isTimeOut, String message) {
				reply[0] = message;
			}
		});
		waitFor(() -> reply[0] != null);
		assertEquals("online", reply[0]);
		// A second request with the same email and password, made from outside the app. After five
		// seconds Home must show the alert, and confirming it leads to Splashscreen with no saved
		// account.
		post("action", "2", "email", "minh@example.com", "pass", "secret1");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		press(waitForAlert("Your account is login in other device"), AlertDialog.BUTTON_POSITIVE);
		next(home, Splashscreen.class);
		assertNull(BasicService.getInstance().LoadAcc(app));
	}

	@Test
	public void historyListsTheUsersCalls() throws Exception {
		login();
		String[] s = session();
		// These three requests carry this user's session and are sent before History opens, which
		// is why the list is expected to hold exactly one row.
		post("action", "20", s[0], s[1], s[2], s[3], "nativeId", "2", "targetId", "1", "cateId", "2");
		post("action", "36", "userid", s[1], "transid", "1", "userdest", "101", "checkcall", "0");
		post("action", "29", s[0], s[1], s[2], s[3], "transid", "1");
		pick((ListView) home.findViewById(R.id.list_slidermenu), 1);
		assertTrue(shown() instanceof HistoryFragment);
		ListView list = (ListView) home.findViewById(R.id.historyList);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		// Idling lets the ListView lay out its rows, so getChildAt(0) has a view to read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0 s", ((TextView) list.getChildAt(0).findViewById(R.id.transaction_time)).getText().toString());
		assertFalse(((TextView) list.getChildAt(0).findViewById(R.id.transaction_date)).getText().toString().isEmpty());
		// Left for Home before the list arrives.
		shadowOf((ListView) home.findViewById(R.id.list_slidermenu)).performItemClick(1);
		// Running the pending transaction at once and then pressing back pops History before its
		// list request has answered; after settle, Home must be showing despite the late reply.
		home.getFragmentManager().executePendingTransactions();
		home.onBackPressed();
		home.getFragmentManager().executePendingTransactions();
		settle();
		assertTrue(shown() instanceof HomeFragment);
	}

	@Test
	public void helpShowsItsTextAndBackReturnsHome() throws Exception {
		login();
		pick((ListView) home.findViewById(R.id.list_slidermenu), 2);
		assertTrue(shown() instanceof HelpFragment);
		click(home, R.id.menuButton_help);
		// With the drawer just opened from Help's own menu button, one back press must be enough
		// to get HomeFragment back.
		assertTrue(drawerOpen());
		home.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown() instanceof HomeFragment);
	}

	@Test
	public void profileChangesTheDisplayNameAndOpensCardAndPassword() throws Exception {
		login();
		click(home, R.id.userName);
		assertEquals("minh@example.com", text(R.id.useremail));
		// The test expects a volume-up key press to leave the display-name field focusable before
		// it types into it.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertTrue(home.findViewById(R.id.userdisplayname).isFocusable());
		// A name made only of a space is refused as empty.
		type(home, R.id.userdisplayname, " ");
		click(home, R.id.btn_update);
		waitForToast("The display name is empty");
		type(home, R.id.userdisplayname, "Minh Anh");
		click(home, R.id.btn_update);
		waitForToast("Change Info Success");
		assertEquals("Minh Anh", text(R.id.userName));
		// Fetches the account from the server again and looks for the new name in the raw reply,
		// so the change is shown to be stored there and not only in the header.
		assertTrue(post("action", "2", "email", "minh@example.com", "pass", "secret1").contains("\"DisplayName\":\"Minh Anh\""));
		click(home, R.id.updatecredit);
		assertTrue(shown() instanceof PaymentFragment);
		// Back from PaymentFragment returns to UserSettingFragment, not to Home.
		home.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown() instanceof UserSettingFragment);
		click(home, R.id.btn_change_password);
		assertTrue(shown() instanceof ChangePassFragment);
	}

	@Test
	public void updateCardShowsTheMaskedCardAndSavesChanges() throws Exception {
		login();
		CreditCard card = new CreditCard();
		card.userId = BasicService.getInstance().currentUser.userId;
		card.cardNumber = "4242424242424242";
		card.expiredMonth = 12;
		card.expiredYear = 2099;
		card.address = "1 Main St";
		card.zipcode = "70000";
		// Saved locally before the card screen opens, which reads it to fill the fields.
		BasicService.getInstance().saveCreditCard(card, home);
		home.onViewCreditCard();
		shadowOf(Looper.getMainLooper()).idle();
		// Thirteen asterisks plus the last three digits make sixteen characters, the length of the
		// card number.
		assertEquals("*************242", text(R.id.edt_number));
		type(home, R.id.edt_expM, "13");
		click(home, R.id.btn_update);
		assertEquals("Month is invalid", ShadowToast.getTextOfLatestToast());
		// The year is set to 1999 and the month fixed to 11, so only the year can be at fault. The
		// number field is never retyped, yet the saved card must keep all sixteen digits rather
		// than the masked text.
		type(home, R.id.edt_expY, "1999");
		type(home, R.id.edt_expM, "11");
		click(home, R.id.btn_update);
		assertEquals("Year is invalid", ShadowToast.getTextOfLatestToast());
		type(home, R.id.edt_expY, "2098");
		click(home, R.id.btn_update);
		assertEquals("update successful", ShadowToast.getTextOfLatestToast());
		CreditCard saved = BasicService.getInstance().loadCreditCard(home);
		assertEquals("4242424242424242", saved.cardNumber);
		assertEquals(11, saved.expiredMonth);
		assertEquals(2098, saved.expiredYear);
		// A successful update leaves the card screen and returns to UserSettingFragment.
		assertTrue(shown() instanceof UserSettingFragment);
	}

	/**
	 * Fills old, new and repeated password in that order, then submits.
	 */
	void changePass(String old, String fresh, String again) {
		type(home, R.id.edt_pass, old);
		type(home, R.id.edt_newpass, fresh);
		type(home, R.id.edt_repass, again);
		click(home, R.id.btn_submit);
	}

	@Test
	public void changePasswordChecksTheFieldsThenAsksToLogInAgain() throws Exception {
		login();
		home.onViewChangePass();
		shadowOf(Looper.getMainLooper()).idle();
		// Cases run in this order: empty new password, short old password, short new password,
		// mismatched repeat, then a wrong old password of full length. The test waits for the last
		// one's toast instead of reading the latest toast at once.
		changePass("secret1", "", "");
		assertEquals(home.getString(R.string.missing_content), ShadowToast.getTextOfLatestToast());
		changePass("secre", "newpass1", "newpass1");
		assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
		changePass("secret1", "newpa", "newpa");
		assertEquals("Your new password must be at least 6 characters", ShadowToast.getTextOfLatestToast());
		changePass("secret1", "newpass1", "newpass2");
		assertEquals("Your new password is not the same", ShadowToast.getTextOfLatestToast());
		changePass("secret9", "newpass1", "newpass1");
		waitForToast("Wrong password");
		changePass("secret1", "newpass1", "newpass1");
		press(waitForAlert("Password change success"), AlertDialog.BUTTON_POSITIVE);
		next(home, Splashscreen.class);
		// The server accepts the new password and its reply reports the account as logged in.
		assertTrue(post("action", "2", "email", "minh@example.com", "pass", "newpass1").contains("\"IsLogin\":\"1\""));
	}

	@Test
	public void logoutClearsTheAccountAndCardAndEndsTheSession() throws Exception {
		login();
		String[] s = session();
		CreditCard card = new CreditCard();
		card.userId = Integer.parseInt(s[1]);
		card.cardNumber = "4242424242424242";
		BasicService.getInstance().saveCreditCard(card, home);
		pick((ListView) home.findViewById(R.id.slidermenu_translator), 0);
		AlertDialog d = waitForAlert("Do you want to logout?");
		// Cancelling keeps Home open, so the same menu entry is picked again for the confirming
		// run.
		press(d, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(home.isFinishing());
		pick((ListView) home.findViewById(R.id.slidermenu_translator), 0);
		press(waitForAlert("Do you want to logout?"), AlertDialog.BUTTON_POSITIVE);
		next(home, Splashscreen.class);
		assertTrue(home.isFinishing());
		assertNull(BasicService.getInstance().LoadAcc(app));
		assertNull(BasicService.getInstance().loadCreditCard(app));
		// The old session's values, replayed after logout, get a reply that mentions another
		// device.
		assertTrue(post("action", "39", s[0], s[1], s[2], s[3]).contains("other device"));
	}

	@Test
	public void notificationAndPromotionListsShowTheirSampleRows() {
		Menudrawer host = start(Robolectric.buildActivity(Menudrawer.class));
		// commitNow attaches the fragment at once, so its list exists for findViewById on the next
		// line; both fragments go into android.R.id.content of the same host.
		host.getFragmentManager().beginTransaction().add(android.R.id.content, new NotificationFragment()).commitNow();
		ListView notifications = (ListView) host.findViewById(R.id.notificationList);
		// Each list holds 20 sample rows, and their titles are numbered from 0.
		assertEquals(20, notifications.getAdapter().getCount());
		host.getFragmentManager().beginTransaction().add(android.R.id.content, new PromotionFragment()).commitNow();
		ListView promotions = (ListView) host.findViewById(R.id.promotionList);
		assertEquals(20, promotions.getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Hello notification 0", ((TextView) notifications.getChildAt(0).findViewById(R.id.notification_title)).getText().toString());
		assertEquals("Hello promotion 0", ((TextView) promotions.getChildAt(0).findViewById(R.id.promotion_title)).getText().toString());
	}

	@Test
	public void menudrawerShowsItsLayout() {
		Menudrawer m = start(Robolectric.buildActivity(Menudrawer.class));
		// The first child of the content view must be a TextView reading Menu; the cast fails if
		// the layout puts anything else first.
		TextView shown = (TextView) ((ViewGroup) m.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Menu", shown.getText().toString());
	}
}
