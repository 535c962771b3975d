/*
 * Replacement for the app's API server, whose backend cannot be had: a small in-memory server on
 * the JDK's com.sun.net.httpserver, for this machine's loopback only. It takes the form posts that
 * RestApiService sends to /api/restapi.php (the field "action" picks the call) and answers in the
 * JSON shapes that RestApiService parses. Accounts, codes, tokens, calls, durations and money are
 * computed from what the app sends; it starts with a few languages, categories and interpreters.
 * No mail can be sent, so it prints every confirmation and reset code it "mails".
 *
 * Card payments (/api/payment/v2/Capture.php and Payment.php) go to a billing stand-in, which is
 * not a payment service: it always declines.
 *
 * Run on its own: java stubs/server/ApiServer.java 8080
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ApiServer {
	public static final String API_PATH = "/api/restapi.php";
	public static final String CAPTURE_PATH = "/api/payment/v2/Capture.php";
	public static final String PAYMENT_PATH = "/api/payment/v2/Payment.php";
	static final String OTHER_DEVICE = "Your account is login in other device";
	/** One of the card errors that the app asks the card again for. */
	static final String DECLINED = "Your card number is incorrect.";
	private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

	static final class Category {
		final int id;
		final String name;
		final double price;
		final int minutes;

		Category(int id, String name, double price, int minutes) {
			this.id = id;
			this.name = name;
			this.price = price;
			this.minutes = minutes;
		}
	}

	static final class Account {
		int id;
		String email, pass, name, phone, sipPassword, code, resetCode, token;
		int languageId;
		boolean verified, interpreter, online;
		List<Integer> languages = new ArrayList<>(), categories = new ArrayList<>();
	}

	static final class Call {
		int id, userSrc, userDes, targetLang, categoryId, duration;
		long startedAt;
		double money;
		String status = "New";
		Date created = new Date();
	}

	private final HttpServer http;
	private final SecureRandom random = new SecureRandom();
	private final Map<Integer, String> languages = new LinkedHashMap<>();
	private final Map<Integer, Category> categories = new LinkedHashMap<>();
	private final Map<Integer, Account> accounts = new LinkedHashMap<>();
	private final Map<Integer, Call> calls = new LinkedHashMap<>();
	private int nextUserId = 1, nextCallId = 1;

	private ApiServer(int port) throws IOException {
		languages.put(1, "English");
		languages.put(2, "Vietnamese");
		languages.put(3, "Spanish");
		languages.put(4, "French");
		addCategory(new Category(1, "Legal", 2.0, 1));
		addCategory(new Category(2, "Medical", 1.5, 1));
		addCategory(new Category(3, "General", 3.0, 5));
		addInterpreter(101, "Anna Tran", true, Arrays.asList(1, 2), Arrays.asList(1, 2, 3));
		addInterpreter(102, "Ben Garcia", true, Arrays.asList(1, 3), Arrays.asList(2, 3));
		addInterpreter(103, "Claire Martin", false, Arrays.asList(1, 4), Arrays.asList(1, 3));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext(API_PATH, exchange -> reply(exchange, api(form(exchange))));
		HttpHandler decline = exchange -> reply(exchange, fail(DECLINED));
		http.createContext(CAPTURE_PATH, decline);
		http.createContext(PAYMENT_PATH, decline);
	}

	/** Starts a server on the loopback port given, or on a free one for 0. */
	public static ApiServer start(int port) throws IOException {
		ApiServer server = new ApiServer(port);
		server.http.start();
		return server;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** Serves one path with another handler from now on. */
	public void replace(String path, HttpHandler handler) {
		http.removeContext(path);
		http.createContext(path, handler);
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		ApiServer server = start(Integer.parseInt(args[0]));
		System.out.println("API server on http://127.0.0.1:" + server.port() + API_PATH);
	}

	private void addCategory(Category category) {
		categories.put(category.id, category);
	}

	private void addInterpreter(int id, String name, boolean online, List<Integer> langs, List<Integer> cates) {
		Account a = new Account();
		a.id = id;
		a.name = name;
		a.interpreter = true;
		a.online = online;
		a.languages.addAll(langs);
		a.categories.addAll(cates);
		accounts.put(id, a);
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> fields = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	private static void reply(HttpExchange exchange, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private synchronized String api(Map<String, String> f) {
		String action = f.getOrDefault("action", "");
		switch (action) {
			case "1": return register(f);
			case "2": return login(f);
			case "3": return confirm(f);
			case "7": return listCategories();
			case "8": return listLanguages();
			case "33": return forgot(f);
			case "34": return reset(f);
			case "36": return startCall(f);
			case "40": return recall(f);
			case "41": return goOffline(f);
			case "44": return checkAccept(f);
			default:
				break;
		}
		Account user = accounts.get(intOf(f.get("userid")));
		if (user == null || user.interpreter) {
			return fail("Unknown user");
		}
		if (user.token == null || !user.token.equals(f.get("token"))) {
			return fail(OTHER_DEVICE);
		}
		switch (action) {
			case "9": return history(user);
			case "17": return ok("\"info\":" + countOnline());
			case "20": return find(user, f);
			case "22":
				user.token = null;
				return ok("");
			case "26": return changeName(user, f);
			case "29": return endCall(user, f);
			case "30": return lastCall(user);
			case "35": return changePass(user, f);
			case "39": return ok("\"msg\":\"\"");
			default: return fail("Unknown action " + action);
		}
	}

	private String register(Map<String, String> f) {
		String email = f.getOrDefault("email", "").trim();
		for (String field : new String[] { "email", "pass", "name", "nativeLanguage", "phone" }) {
			if (f.getOrDefault(field, "").isEmpty()) {
				return fail("Missing " + field);
			}
		}
		if (accountByEmail(email) != null) {
			return fail("This email is already registered");
		}
		if (!languages.containsKey(intOf(f.get("nativeLanguage")))) {
			return fail("Unknown language");
		}
		Account a = new Account();
		a.id = nextUserId++;
		a.email = email;
		a.pass = f.get("pass");
		a.name = f.get("name");
		a.phone = f.get("phone");
		a.languageId = intOf(f.get("nativeLanguage"));
		a.sipPassword = randomCode(8);
		a.code = randomCode(4);
		accounts.put(a.id, a);
		System.out.println("Confirmation code for " + email + ": " + a.code);
		return ok("");
	}

	private String login(Map<String, String> f) {
		Account a = accountByEmail(f.get("email"));
		if (a == null) {
			return fail("Unknown email");
		}
		if (!a.pass.equals(f.get("pass"))) {
			return fail("Wrong password");
		}
		if (a.verified) {
			a.token = randomCode(16);
		}
		return ok("\"info\":" + userInfo(a, "IsLogin", a.verified ? "1" : "0"));
	}

	private String confirm(Map<String, String> f) {
		Account a = accountByEmail(f.get("email"));
		if (a == null) {
			return fail("Unknown email");
		}
		if (a.code == null || !a.code.equalsIgnoreCase(f.getOrDefault("code", ""))) {
			return fail("Wrong code");
		}
		a.verified = true;
		a.token = randomCode(16);
		return ok("\"info\":" + userInfo(a, "IsActive", "1"));
	}

	private String listCategories() {
		List<String> rows = new ArrayList<>();
		for (Category c : categories.values()) {
			rows.add(obj("id", c.id, "Name", c.name, "Price", c.price, "Minute", c.minutes,
					"ImagePath", "images/category" + c.id + ".png"));
		}
		return ok("\"info\":" + rows);
	}

	private String listLanguages() {
		List<String> rows = new ArrayList<>();
		for (Map.Entry<Integer, String> l : languages.entrySet()) {
			rows.add(obj("LangId", l.getKey(), "LangName", l.getValue()));
		}
		return ok("\"info\":" + rows);
	}

	private String forgot(Map<String, String> f) {
		Account a = accountByEmail(f.get("email"));
		if (a == null) {
			return fail("Unknown email");
		}
		a.resetCode = randomCode(4);
		System.out.println("Password reset code for " + a.email + ": " + a.resetCode);
		return ok("");
	}

	private String reset(Map<String, String> f) {
		Account a = accountByEmail(f.get("email"));
		if (a == null) {
			return fail("Unknown email");
		}
		if (a.resetCode == null || !a.resetCode.equalsIgnoreCase(f.getOrDefault("code", ""))) {
			return fail("Wrong code");
		}
		if (f.getOrDefault("pass", "").isEmpty()) {
			return fail("Missing pass");
		}
		a.pass = f.get("pass");
		a.resetCode = null;
		a.token = null;
		return ok("\"info\":" + userInfo(a, "IsLogin", "0"));
	}

	private String history(Account user) {
		List<String> rows = new ArrayList<>();
		SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (Call c : calls.values()) {
			if (c.userSrc == user.id && !c.status.equals("New")) {
				rows.add(obj("Id", c.id, "UserDes", c.userDes, "Duration", seconds(c), "CreateDate", date.format(c.created)));
			}
		}
		return ok("\"info\":" + rows);
	}

	private int countOnline() {
		int n = 0;
		for (Account a : accounts.values()) {
			if (a.interpreter && a.online) {
				n++;
			}
		}
		return n;
	}

	private String find(Account user, Map<String, String> f) {
		int nativeId = intOf(f.get("nativeId")), targetId = intOf(f.get("targetId")), cateId = intOf(f.get("cateId"));
		if (!categories.containsKey(cateId)) {
			return fail("Unknown category");
		}
		for (Account a : accounts.values()) {
			if (a.interpreter && a.online && a.languages.contains(nativeId) && a.languages.contains(targetId)
					&& a.categories.contains(cateId)) {
				Call c = new Call();
				c.id = nextCallId++;
				c.userSrc = user.id;
				c.userDes = a.id;
				c.targetLang = targetId;
				c.categoryId = cateId;
				calls.put(c.id, c);
				return ok("\"info_inter\":" + obj("UserId", a.id, "DisplayName", a.name) + ",\"transid\":" + obj("Id", c.id));
			}
		}
		return fail("No interpreter is online for these languages and this category");
	}

	private String changeName(Account user, Map<String, String> f) {
		String name = f.getOrDefault("dname", "").trim();
		if (name.isEmpty()) {
			return fail("The display name is empty");
		}
		user.name = name;
		return ok("");
	}

	/** Ends the call: the duration runs from the reported start to now, billed per started block of the category's minutes. */
	private String endCall(Account user, Map<String, String> f) {
		Call c = calls.get(intOf(f.get("transid")));
		if (c == null || c.userSrc != user.id) {
			return fail("Unknown call");
		}
		if (!c.status.equals("Finish")) {
			c.duration = seconds(c);
			c.startedAt = 0;
			Category cate = categories.get(c.categoryId);
			c.money = Math.ceil(c.duration / (cate.minutes * 60.0)) * cate.price;
			c.status = "Finish";
		}
		return ok("\"info\":" + obj("EndCallMoney", c.money, "Duration", c.duration));
	}

	private String lastCall(Account user) {
		Call last = null;
		for (Call c : calls.values()) {
			if (c.userSrc == user.id) {
				last = c;
			}
		}
		if (last == null) {
			return fail("No call yet");
		}
		return ok("\"info\":[" + obj("Id", last.id, "UserSrc", last.userSrc, "UserDes", last.userDes,
				"Duration", seconds(last), "targetLangId", last.targetLang, "CategoryId", last.categoryId,
				"EndCallMoney", last.money, "Status", last.status, "DisplayName", accounts.get(last.userDes).name) + "]");
	}

	private String changePass(Account user, Map<String, String> f) {
		if (!user.pass.equals(f.get("passold"))) {
			return fail("Wrong password");
		}
		if (f.getOrDefault("passnew", "").isEmpty()) {
			return fail("Missing passnew");
		}
		user.pass = f.get("passnew");
		return ok("");
	}

	/** Records the start of the talk; a recalled call keeps its first start. */
	private String startCall(Map<String, String> f) {
		Call c = calls.get(intOf(f.get("transid")));
		if (c == null || c.userSrc != intOf(f.get("userid")) || c.userDes != intOf(f.get("userdest"))) {
			return fail("Unknown call");
		}
		if (c.status.equals("Finish")) {
			return fail("This call has ended");
		}
		if (c.startedAt == 0) {
			c.startedAt = System.currentTimeMillis();
		}
		c.status = "Waiting";
		return ok("");
	}

	private String recall(Map<String, String> f) {
		Call c = calls.get(intOf(f.get("transid")));
		if (c == null || !c.status.equals("Waiting")) {
			return fail("This call can not be recalled");
		}
		return accounts.get(c.userDes).online ? ok("") : fail("The interpreter is offline");
	}

	private String goOffline(Map<String, String> f) {
		Account a = accounts.get(intOf(f.get("userid")));
		if (a == null || !a.interpreter) {
			return fail("Unknown interpreter");
		}
		a.online = false;
		return ok("");
	}

	/** The interpreters here accept every call offered to them while they are online. */
	private String checkAccept(Map<String, String> f) {
		Call c = calls.get(intOf(f.get("transid")));
		if (c == null) {
			return fail("Unknown call");
		}
		return "{\"status\":\"" + (accounts.get(c.userDes).online ? "ACCEPT" : "WAIT") + "\"}";
	}

	private Account accountByEmail(String email) {
		for (Account a : accounts.values()) {
			if (!a.interpreter && a.email.equalsIgnoreCase(email == null ? "" : email.trim())) {
				return a;
			}
		}
		return null;
	}

	private String userInfo(Account a, String flagName, String flag) {
		return obj("UserId", a.id, "DisplayName", a.name, "Email", a.email, "LanguageId", a.languageId,
				flagName, flag, "Token", a.token == null ? "" : a.token, "Password", a.sipPassword);
	}

	private static int seconds(Call c) {
		return c.startedAt == 0 ? c.duration : (int) ((System.currentTimeMillis() - c.startedAt) / 1000);
	}

	private String randomCode(int length) {
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < length; i++) {
			code.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
		}
		return code.toString();
	}

	private static int intOf(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private static String ok(String members) {
		return "{\"status\":\"ok\"" + (members.isEmpty() ? "" : "," + members) + "}";
	}

	static String fail(String msg) {
		return "{\"status\":\"fail\",\"msg\":" + quote(msg) + "}";
	}

	/** A JSON object of the given names and values, every value written as a string. */
	private static String obj(Object... namesAndValues) {
		StringBuilder json = new StringBuilder("{");
		for (int i = 0; i < namesAndValues.length; i += 2) {
			json.append(i == 0 ? "" : ",").append(quote(namesAndValues[i].toString())).append(':')
					.append(quote(String.valueOf(namesAndValues[i + 1])));
		}
		return json.append('}').toString();
	}

	private static String quote(String s) {
		StringBuilder q = new StringBuilder("\"");
		for (char ch : s.toCharArray()) {
			if (ch == '"' || ch == '\\') {
				q.append('\\').append(ch);
			} else if (ch < 0x20) {
				q.append(String.format("\\u%04x", (int) ch));
			} else {
				q.append(ch);
			}
		}
		return q.append('"').toString();
	}
}
