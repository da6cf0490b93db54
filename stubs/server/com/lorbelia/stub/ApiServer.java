// Stand-in for the app's server (api.example:8089), for tests and the start run: it keeps accounts, pets,
// records, messages and firmware entries in memory and answers the app's JSON calls, uploads and downloads.
package com.lorbelia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's server (http://api.example:8089), kept in memory from start() to stop().
 * It runs on a plain ServerSocket because com.sun.net.httpserver answers 400 to AddPetNewActivity,
 * whose URL carries the JSON unencoded ('{' and '"' are not legal in a URI).
 * <ul>
 * <li>GET /entrance.action?parameter=JSON: one function per FuncTag (see call()), answered with HTTP 200
 * and a JSON object that always has TagCode. The JSON comes raw (AddPetNewActivity) or URL-encoded
 * (HttpUtils); nickName and context are URL-encoded twice by the app before that.
 * <li>POST /upload.action, multipart fields userId, token, petId (0 = the user's avatar) and file: the
 * picture gets a new URL, which later 40000004 (userpic) and 40000010 (headImg) answers return.
 * <li>GET /staff.action?userId=..&amp;text=..: a staff reply (userFlag 2) in that user's chat, as staffReply().
 * <li>GET of a stored picture or firmware file.
 * </ul>
 * Password functions: 40000017 {userId, token, oldPassWord, newPassWord (MD5)} gives 0, or 1010002 when
 * the old password is wrong. 40000021 {userName (the e-mail)} makes a 6-digit reset code, printed on
 * stdout and given to tests by resetCode(), or gives 1030005 for an unknown e-mail. 40000022 {userName,
 * code, passWord (MD5)} sets the password, or gives 1030005, or 1020003 for a wrong code.
 * Pet categories and firmware entries are read from data/ (property stub.data, default stubs/server/data).
 * Start (after test-compile): java -cp target/test-classes:(gson-2.9.1.jar) com.lorbelia.stub.ApiServer [port].
 */
public class ApiServer {
	private static ServerSocket socket;
	private static Thread thread;
	private static String base;
	private static JsonArray categories, firmware;
	private static final Map<Integer, JsonObject> users = new HashMap<>(), pets = new TreeMap<>();
	/** Sport items by offset and sleep items by sleepTime, per "petId date". */
	private static final Map<String, TreeMap<Integer, JsonObject>> sport = new HashMap<>(), sleep = new HashMap<>();
	private static final List<JsonObject> messages = new ArrayList<>();
	private static final Map<String, byte[]> files = new HashMap<>();
	private static final Map<String, String> codes = new HashMap<>();
	private static int ids;

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
	}

	public static synchronized void start(int port) throws IOException {
		for (Map<?, ?> m : Arrays.asList(users, pets, sport, sleep, files, codes)) {
			m.clear();
		}
		messages.clear();
		Path data = Paths.get(System.getProperty("stub.data", "stubs/server/data"));
		categories = JsonParser.parseString(new String(Files.readAllBytes(data.resolve("categories.json")), StandardCharsets.UTF_8)).getAsJsonArray();
		firmware = JsonParser.parseString(new String(Files.readAllBytes(data.resolve("firmware.json")), StandardCharsets.UTF_8)).getAsJsonArray();
		for (JsonElement f : firmware) {
			files.put("/firmware/" + s(f.getAsJsonObject(), "file"), Files.readAllBytes(data.resolve(s(f.getAsJsonObject(), "file"))));
		}
		base = "http://api.example:" + port;
		final ServerSocket s = socket = new ServerSocket(port, 50, InetAddress.getByName(System.getProperty("stub.host", "127.0.0.1")));
		thread = new Thread(() -> {
			while (!s.isClosed()) {
				try (Socket c = s.accept()) {
					serve(c);
				} catch (Exception e) {
					if (!s.isClosed()) e.printStackTrace();
				}
			}
		}, "ApiServer");
		thread.start();
	}

	/** Returns once the port is free again. */
	public static void stop() throws IOException, InterruptedException {
		socket.close();
		thread.join();
	}

	/** The code last sent by 40000021 for that e-mail, or null. */
	public static synchronized String resetCode(String email) {
		return codes.get(email.toLowerCase());
	}

	public static synchronized void staffReply(int userId, String text) {
		message(userId, text, 2);
	}

	private static void serve(Socket c) throws IOException {
		c.setSoTimeout(5000);
		InputStream in = new BufferedInputStream(c.getInputStream());
		String line = readLine(in), type = "";
		int length = 0;
		for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
			String k = h.toLowerCase();
			if (k.startsWith("content-length:")) length = Integer.parseInt(h.substring(15).trim());
			if (k.startsWith("content-type:")) type = h.substring(13).trim();
		}
		byte[] body = new byte[length], out;
		new DataInputStream(in).readFully(body);
		String target = line.substring(line.indexOf(' ') + 1, line.lastIndexOf(' '));
		String path = target.replaceAll("\\?.*", ""), query = target.substring(path.length()).replaceFirst("^\\?", "");
		String contentType = "application/json; charset=UTF-8", status = "200 OK";
		synchronized (ApiServer.class) {
			if (path.equals("/entrance.action")) {
				out = entrance(query.replaceFirst("^parameter=", ""));
			} else if (path.equals("/upload.action")) {
				out = upload(type, body).toString().getBytes(StandardCharsets.UTF_8);
			} else if (path.equals("/staff.action")) {
				Map<String, String> p = new HashMap<>();
				for (String kv : query.split("&")) {
					p.put(kv.replaceAll("=.*", ""), URLDecoder.decode(kv.replaceFirst("^[^=]*=?", ""), "UTF-8"));
				}
				boolean known = users.containsKey(toInt(p.get("userId")));
				if (known) staffReply(toInt(p.get("userId")), p.get("text"));
				out = tag(new JsonObject(), known ? 0 : 1030001).toString().getBytes(StandardCharsets.UTF_8);
			} else if (files.containsKey(path)) {
				out = files.get(path);
				String guess = URLConnection.guessContentTypeFromName(path);
				contentType = guess == null ? "application/octet-stream" : guess;
			} else {
				out = "{}".getBytes(StandardCharsets.UTF_8);
				status = "404 Not Found";
			}
		}
		OutputStream o = c.getOutputStream();
		o.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + contentType + "\r\nContent-Length: " + out.length
				+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		o.write(out);
		o.flush();
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int ch = in.read(); ch != -1 && ch != '\n'; ch = in.read()) {
			if (ch != '\r') b.write(ch);
		}
		return new String(b.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	/** Raw JSON is only percent-decoded ('+' stays), so its text fields need one more decoding; encoded JSON two. */
	private static byte[] entrance(String value) {
		JsonObject r;
		try {
			boolean raw = value.startsWith("{");
			String json = URLDecoder.decode(raw ? value.replace("+", "%2B") : value, "UTF-8");
			r = call(JsonParser.parseString(json).getAsJsonObject(), raw ? 1 : 2);
		} catch (Exception e) {
			r = tag(new JsonObject(), 1030004);
		}
		return r.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static JsonObject call(JsonObject q, int levels) throws UnsupportedEncodingException {
		JsonObject r = new JsonObject(), u = user(q), pet = pet(q, u), byMail = null;
		int tag = q.get("FuncTag").getAsInt();
		String email = q.has("email") ? s(q, "email") : s(q, "userName"), lang = s(q, "languageType").equals("1") ? "zh" : "en";
		for (JsonObject x : users.values()) {
			if (s(x, "email").equalsIgnoreCase(email)) byMail = x;
		}
		if (u == null && !Arrays.asList(40000001, 40000002, 40000005, 40000021, 40000022).contains(tag)) {
			return tag(r, 1030001);
		}
		switch (tag) {
		case 40000001: // login
			if (email.isEmpty() || s(q, "p").isEmpty()) return tag(r, 1010001);
			if (byMail == null || !s(byMail, "p").equals(s(q, "p"))) return tag(r, 1010002);
			r.addProperty("userId", s(byMail, "id"));
			r.addProperty("token", s(byMail, "token"));
			break;
		case 40000002: // register
			if (email.isEmpty()) return tag(r, 1020001);
			if (s(q, "p").isEmpty()) return tag(r, 1020002);
			if (byMail != null) return tag(r, 1020103);
			u = new JsonObject();
			u.addProperty("id", ++ids);
			u.addProperty("email", email);
			u.addProperty("p", s(q, "p"));
			u.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
			for (String k : new String[] {"nickName", "sex", "userpic"}) u.addProperty(k, "");
			users.put(ids, u);
			break;
		case 40000003: // user update; the avatar only changes through upload.action
			if (q.has("nickName")) u.addProperty("nickName", text(q, "nickName", levels));
			if (q.has("sex")) u.addProperty("sex", s(q, "sex"));
			break;
		case 40000004: // user info
			for (String k : new String[] {"nickName", "sex", "userpic"}) r.add(k, u.get(k));
			break;
		case 40000005: { // categories under superId ("0": dog, then cat)
			JsonArray list = new JsonArray();
			String superId = s(q, "superId").isEmpty() ? "0" : s(q, "superId");
			for (JsonElement e : categories) {
				if (s(e.getAsJsonObject(), "superId").equals(superId)) list.add(category(s(e.getAsJsonObject(), "id"), lang));
			}
			r.add("cateList", list);
			break;
		}
		case 40000006: // add pet
		case 40000008: // update pet
			if (tag == 40000008 && pet == null) return tag(r, 1030003);
			if ((tag == 40000006 || q.has("cateId")) && category(s(q, "cateId"), lang) == null) return tag(r, 1030002);
			if (tag == 40000006) {
				pet = new JsonObject();
				pet.addProperty("id", ++ids);
				pet.addProperty("userId", toInt(s(u, "id")));
				pet.addProperty("headImg", "");
				pet.addProperty("macAddress", "");
				pets.put(ids, pet);
			}
			if (q.has("nickName")) pet.addProperty("nickName", text(q, "nickName", levels));
			for (String k : new String[] {"cateId", "weight", "birthday", "macAddress"}) {
				if (q.has(k)) pet.addProperty(k, s(q, k));
			}
			if (q.has("sex")) pet.addProperty("sex", toInt(s(q, "sex")));
			r.addProperty("id", s(pet, "id"));
			r.addProperty("headImg", s(pet, "headImg"));
			break;
		case 40000009: { // delete pet
			if (pet == null) return tag(r, 1030003);
			String prefix = s(pet, "id") + " ";
			pets.remove(toInt(s(pet, "id")));
			sport.keySet().removeIf(k -> k.startsWith(prefix));
			sleep.keySet().removeIf(k -> k.startsWith(prefix));
			break;
		}
		case 40000010: { // pets, oldest first ("0": all the user's pets)
			JsonArray list = new JsonArray();
			boolean all = toInt(s(q, "petId")) == 0;
			for (JsonObject p : pets.values()) {
				if (all ? s(p, "userId").equals(s(u, "id")) : p == pet) {
					JsonObject item = p.deepCopy(), c = category(s(p, "cateId"), lang);
					item.addProperty("categoryName", c == null ? "" : s(c, "categoryName"));
					item.addProperty("superId", c == null ? "" : s(c, "superId"));
					list.add(item);
				}
			}
			r.add("petList", list);
			if (!all && pet == null) return tag(r, 1030003);
			break;
		}
		case 40000011: // sport upload
		case 40000013: { // sleep upload; the list comes as a JSON string (or an array)
			if (pet == null) return tag(r, 1030003);
			boolean isSport = tag == 40000011;
			JsonElement e = q.get(isSport ? "sportList" : "sleepList");
			JsonArray items = e == null ? new JsonArray() : e.isJsonArray() ? e.getAsJsonArray() : JsonParser.parseString(e.getAsString()).getAsJsonArray();
			for (JsonElement i : items) {
				JsonObject o = i.getAsJsonObject();
				(isSport ? sport : sleep).computeIfAbsent(s(pet, "id") + " " + s(o, isSport ? "sportDate" : "sleepDate"), k -> new TreeMap<>())
						.put(toInt(s(o, isSport ? "offset" : "sleepTime")), o);
			}
			break;
		}
		case 40000018: // sport items of a day
		case 40000014: { // sleep items of a day
			boolean isSport = tag == 40000018;
			JsonArray list = new JsonArray();
			r.add(isSport ? "sportList" : "sleepList", list);
			if (pet == null) return tag(r, 1030003);
			TreeMap<Integer, JsonObject> day = (isSport ? sport : sleep).get(s(pet, "id") + " " + s(q, isSport ? "sportDate" : "sleepDate"));
			if (day != null) day.values().forEach(list::add);
			break;
		}
		case 40000019: // step and calorie sums
		case 40000020: { // sleep minutes; both newest first: type 1 = 7 days, 2 = 10 spans of 3 days, 3 = 12 months
			boolean isSport = tag == 40000019;
			JsonArray list = new JsonArray();
			r.add(isSport ? "sportList" : "sleepList", list);
			if (pet == null) return tag(r, 1030003);
			int type = toInt(s(q, "type"));
			LocalDate today = LocalDate.now();
			for (int k = 0; k < (type == 3 ? 12 : type == 2 ? 10 : 7); k++) {
				LocalDate from = type == 3 ? today.withDayOfMonth(1).minusMonths(k) : today.minusDays(type == 2 ? 3 * k + 2 : k);
				LocalDate to = type == 3 ? from.plusMonths(1).minusDays(1) : today.minusDays(type == 2 ? 3 * k : k);
				long a = 0, b = 0;
				for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
					TreeMap<Integer, JsonObject> day = (isSport ? sport : sleep).get(s(pet, "id") + " " + d);
					if (day != null && isSport) {
						for (JsonObject o : day.values()) {
							a += toInt(s(o, "stepCount"));
							b += toInt(s(o, "calory"));
						}
					} else if (day != null) {
						String key = s(pet, "id") + " ";
						a += sleepMinutes(sleep.get(key + d.minusDays(1)), day, sleep.get(key + d.plusDays(1)));
					}
				}
				JsonObject o = new JsonObject();
				if (isSport) {
					o.addProperty("stepCount", "" + a);
					o.addProperty("calory", "" + b);
				} else {
					o.addProperty("totalSleepTime", "" + a);
				}
				list.add(o);
			}
			break;
		}
		case 40000015: // chat message from the user
			message(toInt(s(u, "id")), text(q, "context", levels), 1);
			break;
		case 40000016: { // the user's chat, newest first
			JsonArray list = new JsonArray();
			for (int i = messages.size() - 1; i >= 0; i--) {
				if (s(messages.get(i), "userId").equals(s(u, "id"))) list.add(messages.get(i));
			}
			r.add("messageList", list);
			break;
		}
		case 40000017: // change password
			if (!s(u, "p").equals(s(q, "oldPassWord"))) return tag(r, 1010002);
			if (s(q, "newPassWord").isEmpty()) return tag(r, 1020002);
			u.addProperty("p", s(q, "newPassWord"));
			break;
		case 40000021: { // reset code
			if (byMail == null) return tag(r, 1030005);
			String code = String.format("%06d", new Random().nextInt(1000000));
			codes.put(email.toLowerCase(), code);
			System.out.println("Reset code for " + email + ": " + code);
			break;
		}
		case 40000022: // reset password with the code
			if (byMail == null) return tag(r, 1030005);
			if (!s(q, "code").equals(codes.get(email.toLowerCase()))) return tag(r, 1020003);
			if (s(q, "passWord").isEmpty()) return tag(r, 1020002);
			byMail.addProperty("p", s(q, "passWord"));
			codes.remove(email.toLowerCase());
			break;
		case 40000023: { // firmware: the last entry for the hardware, unless the device already has it
			String hardware = s(q, "hardwareCode"), version = s(q, "firmwareCode");
			if (hardware.isEmpty() || version.isEmpty()) return tag(r, 1030004);
			JsonObject newest = null;
			for (JsonElement e : firmware) {
				if (s(e.getAsJsonObject(), "hardwareCode").equals(hardware)) newest = e.getAsJsonObject();
			}
			r.addProperty("firmwarePath", newest == null || s(newest, "firmwareCode").equals(version) ? "" : base + "/firmware/" + s(newest, "file"));
			break;
		}
		default:
			return tag(r, 1030004);
		}
		return tag(r, 0);
	}

	private static JsonObject upload(String type, byte[] body) {
		JsonObject q = new JsonObject(), r = new JsonObject();
		byte[] file = null;
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split(Pattern.quote("--" + type.replaceAll(".*boundary=", "")))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) continue;
			String head = part.substring(0, h), value = part.substring(h + 4, part.length() - 2);
			if (head.contains("filename=")) {
				file = value.getBytes(StandardCharsets.ISO_8859_1);
			} else {
				q.addProperty(head.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1"), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
		JsonObject u = user(q), pet = pet(q, u);
		boolean avatar = toInt(s(q, "petId")) == 0;
		if (u == null) return tag(r, 1030001);
		if (!avatar && pet == null) return tag(r, 1030003);
		if (file == null) return tag(r, 1030004);
		String url = base + "/img/" + ++ids + ".png";
		files.put(url.substring(base.length()), file);
		(avatar ? u : pet).addProperty(avatar ? "userpic" : "headImg", url);
		r.addProperty("url", url);
		return tag(r, 0);
	}

	/** The user named by userId when the token matches. */
	private static JsonObject user(JsonObject q) {
		JsonObject u = users.get(toInt(s(q, "userId")));
		return u != null && s(u, "token").equals(s(q, "token")) ? u : null;
	}

	/** The pet named by petId when it belongs to u. */
	private static JsonObject pet(JsonObject q, JsonObject u) {
		JsonObject p = pets.get(toInt(s(q, "petId")));
		return p != null && u != null && s(p, "userId").equals(s(u, "id")) ? p : null;
	}

	private static JsonObject category(String id, String lang) {
		for (JsonElement e : categories) {
			JsonObject c = e.getAsJsonObject(), item = new JsonObject();
			if (s(c, "id").equals(id)) {
				item.addProperty("categoryName", s(c, lang));
				item.addProperty("superId", s(c, "superId"));
				item.addProperty("id", id);
				return item;
			}
		}
		return null;
	}

	/**
	 * Minutes in state 1 (deep) or 2 (light), counted as the app's day view counts them: a state lasts until the
	 * next item; the day before's last state runs from midnight to the day's first item; the day's last state runs
	 * on to midnight only when the day after has items. before and after are null when they have no items.
	 */
	private static int sleepMinutes(TreeMap<Integer, JsonObject> before, TreeMap<Integer, JsonObject> day, TreeMap<Integer, JsonObject> after) {
		int total = 0, start = 0, state = before == null ? 3 : toInt(s(before.lastEntry().getValue(), "sleepState"));
		for (Map.Entry<Integer, JsonObject> e : day.entrySet()) {
			if (state == 1 || state == 2) total += e.getKey() - start;
			start = e.getKey();
			state = toInt(s(e.getValue(), "sleepState"));
		}
		return after != null && (state == 1 || state == 2) ? total + 1440 - start : total;
	}

	private static void message(int userId, String text, int userFlag) {
		JsonObject m = new JsonObject();
		m.addProperty("id", ++ids);
		m.addProperty("userId", userId);
		m.addProperty("context", text);
		m.addProperty("contextTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		m.addProperty("userFlag", userFlag);
		messages.add(m);
	}

	private static JsonObject tag(JsonObject r, int code) {
		r.addProperty("TagCode", code);
		return r;
	}

	private static String s(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static String text(JsonObject q, String key, int levels) throws UnsupportedEncodingException {
		String v = s(q, key);
		for (int i = 0; i < levels; i++) {
			v = URLDecoder.decode(v, "UTF-8");
		}
		return v;
	}

	private static int toInt(String v) {
		try {
			return Integer.parseInt(v.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
