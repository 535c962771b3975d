package com.welrilia.lela;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;
import com.welrilia.lela.activity.Home;
import com.welrilia.lela.activity.Login;
import com.welrilia.lela.activity.Splashscreen;
import com.welrilia.lela.model.Language;
import com.welrilia.lela.model.TranslatorCategoryItem;
import com.welrilia.lela.service.BasicService;
import com.welrilia.lela.service.RestApiCallBack;
import com.welrilia.lela.service.RestApiService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.linphone.LinphoneService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

/**
 * Runs each test against its own replacement server on loopback, with the app's server setting
 * pointed at it and the SIP service created, as the host would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected ApiServer server;
	protected Application app;

	@Before
	public void startHost() throws IOException {
		server = ApiServer.start(0);
		app = RuntimeEnvironment.getApplication();
		// The app's singletons outlive a test in this JVM: each test starts them as a new process would.
		BasicService b = BasicService.getInstance();
		b.currentUser = null;
		b.isRecall = false;
		b.isAlreadycode = false;
		b.CVC = null;
		BasicService.calling_status = BasicService.CALLING_STATUS.WAITING;
		BasicService.SupportLanguages = new ArrayList<Language>();
		BasicService.SupportCategorys = new ArrayList<TranslatorCategoryItem>();
		app.getSharedPreferences("LELA_IP_SERVER", 0).edit().putString("ip", serverAddress()).commit();
		Robolectric.buildService(LinphoneService.class).create();
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
	}

	/**
	 * The server is left running: stopping it would reset requests still in flight on the app's
	 * network threads, whose retries then hold up the next test's requests. The test JVM ends it.
	 */
	@After
	public void forgetActivities() {
		controllers.clear();
	}

	protected String serverAddress() {
		return "127.0.0.1:" + server.port();
	}

	/** Runs the main looper until the condition holds, as replies arrive from the network threads. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out; toasts: " + ShadowToast.shownToastCount() + " last: " + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for the activity to start the given screen, then creates and shows it. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent[] started = new Intent[1];
		waitFor(() -> {
			Intent i = shadowOf(from).peekNextStartedActivity();
			if (i != null && i.getComponent().getClassName().equals(type.getName())) {
				started[0] = shadowOf(from).getNextStartedActivity();
				return true;
			}
			if (i != null) {
				shadowOf(from).getNextStartedActivity();
			}
			return false;
		});
		return start(Robolectric.buildActivity(type, started[0]));
	}

	private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

	protected static <T extends Activity> T start(ActivityController<T> controller) {
		T activity = controller.setup().get();
		controllers.put(activity, controller);
		return activity;
	}

	/** Pauses and resumes the activity, as when the user comes back to it. */
	protected static void resume(Activity a) {
		controllers.get(a).pause().resume();
	}

	/** Destroys the finished activity, as Android does after finish(). */
	protected static void destroy(Activity a) {
		controllers.get(a).destroy();
	}

	/** Waits for an alert whose message starts with the text, and returns it. */
	protected static AlertDialog waitForAlert(String text) {
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).startsWith(text);
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses the dialog's button and lets its click take effect. */
	protected static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the list's row and lets the click take effect. */
	protected static void pick(ListView list, int position) {
		shadowOf(list).performItemClick(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Posts one form to the server, as the app does. */
	protected String post(String... fieldsAndValues) throws IOException {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < fieldsAndValues.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(fieldsAndValues[i]).append('=')
					.append(URLEncoder.encode(fieldsAndValues[i + 1], StandardCharsets.UTF_8));
		}
		return send(ApiServer.API_PATH, body.toString());
	}

	private String send(String path, String body) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + serverAddress() + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Replies that the proxy gives in the server's place, by action; "" is a server error. */
	protected final Map<String, String> broken = new ConcurrentHashMap<>();
	/** The actions that reached the proxy, in order. */
	protected final List<String> actions = new CopyOnWriteArrayList<>();

	/** Points the app at a proxy in front of the server, which answers the broken actions itself. */
	protected void proxy() throws IOException {
		HttpServer proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		proxy.createContext("/", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Matcher m = Pattern.compile("(?:^|&)action=(\\d+)").matcher(body);
			String action = m.find() ? m.group(1) : "";
			actions.add(action);
			String reply = broken.containsKey(action) ? broken.get(action) : send(ex.getRequestURI().getPath(), body);
			byte[] out = reply.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(reply.isEmpty() ? 500 : 200, out.length == 0 ? -1 : out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		proxy.start();
		app.getSharedPreferences("LELA_IP_SERVER", 0).edit().putString("ip", "127.0.0.1:" + proxy.getAddress().getPort()).commit();
	}

	/** Waits until the replies to the app's requests so far are handled: its client sends one at a time, in order. */
	protected static void settle() {
		boolean[] done = new boolean[1];
		RestApiService.getListLanguage(new RestApiCallBack() {
			@Override
			public void onSuccess(Boolean success, String message, Object object) {
				done[0] = true;
			}

			@Override
			public void onFail(Boolean isTimeOut, String message) {
				done[0] = true;
			}
		});
		waitFor(() -> done[0]);
	}

	/** Runs the action and returns the code that the server printed as "mailed" for the email. */
	protected static String mailedCode(String email, IORunnable action) throws IOException {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			action.run();
		} finally {
			System.setOut(out);
		}
		Matcher m = Pattern.compile("code for " + Pattern.quote(email) + ": (\\w{4})").matcher(printed.toString());
		assertTrue(printed.toString(), m.find());
		return m.group(1);
	}

	protected interface IORunnable {
		void run() throws IOException;
	}

	/** A verified customer whose native language is Vietnamese (2). */
	protected void createAccount(String email, String pass) throws IOException {
		String code = mailedCode(email, () -> post("action", "1", "email", email, "pass", pass, "name", "Minh",
				"nativeLanguage", "2", "phone", "0123456789"));
		post("action", "3", "email", email, "code", code);
	}

	protected static Splashscreen splash() {
		return start(Robolectric.buildActivity(Splashscreen.class));
	}

	/** Starts the app, logs in through the Login screen and returns the Home it opens. */
	protected Home loginToHome(String email, String pass) {
		Splashscreen s = splash();
		click(s, ssoft.translator.lela.R.id.btn_login);
		Login login = next(s, Login.class);
		type(login, ssoft.translator.lela.R.id.edt_maillogin, email);
		type(login, ssoft.translator.lela.R.id.edt_pass, pass);
		click(login, ssoft.translator.lela.R.id.btn_join);
		Home home = next(login, Home.class);
		assertNotNull(home);
		return home;
	}
}
