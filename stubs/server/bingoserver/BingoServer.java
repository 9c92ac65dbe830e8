/*
 * Stand-in for the bingo server, which can't be had here. It answers the app's queries
 * (GET /api?q=...&uid=...&affid=...) from a JSON data file and its own state in memory (users,
 * usernames, boards, redeemed prizes), and serves the files beside the data file (images/, the
 * pages). Start: java bingoserver.BingoServer PORT DATAFILE (see the README).
 */
package bingoserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads a JSON data file at construction, listens on the loopback address, and sends requests
 * under /api to a query-string parser whose parameters go to the synchronized answer method, which
 * dispatches on q; an unknown q or a JSONException gives an empty 400, and any other path is read
 * as a file under the data file's directory, or 404. Profiles, boards and redeemed prizes live
 * only in memory, and nextId numbers both new users and new boards. Some queries depend on earlier
 * ones: updateu finds a profile only after createu made it, and getbid finds an id only after
 * getbrd built that game's board for that uid.
 */
public class BingoServer {
	private final JSONObject data;
	private final File dir;
	private final HttpServer http;
	/** uid to profile (unm, e, f, l). */
	private final Map<String, JSONObject> users = new HashMap<>();
	/** "aseid/uid" to board: id and squares. */
	private final Map<String, JSONObject> boards = new LinkedHashMap<>();
	/** "uid/prize id" of each redeemed prize. */
	private final Set<String> redeemed = new HashSet<>();
	private int nextId = 1001;

	public BingoServer(int port, File dataFile) throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
		dir = dataFile.getAbsoluteFile().getParentFile();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/api", this::query);
		http.createContext("/", this::file);
		http.start();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public static void main(String[] args) throws Exception {
		BingoServer server = new BingoServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Bingo server stand-in on http://127.0.0.1:" + server.getPort() + "/");
	}

	private void query(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String pair : (raw == null ? "" : raw).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		JSONArray answer;
		try {
			answer = answer(p);
		} catch (JSONException e) {
			answer = null;
		}
		send(ex, answer == null ? 400 : 200, answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void file(HttpExchange ex) throws IOException {
		File f = new File(dir, ex.getRequestURI().getPath()).getCanonicalFile();
		boolean found = f.isFile() && f.getPath().startsWith(dir.getCanonicalPath() + File.separator);
		send(ex, found ? 200 : 404, found ? Files.readAllBytes(f.toPath()) : new byte[0]);
	}

	private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** The answer to one query, or null for an unknown one. */
	synchronized JSONArray answer(Map<String, String> p) throws JSONException {
		String q = String.valueOf(p.get("q"));
		String uid = String.valueOf(p.get("uid"));
		JSONObject game = find(data.optJSONArray("games"), "aseid", p.get("aseid"));
		String boardKey = p.get("aseid") + "/" + uid;
		JSONArray rv = new JSONArray();
		switch (q) {
		case "createu":
			String id = String.valueOf(nextId++);
			users.put(id, new JSONObject());
			return rv.put(new JSONObject().put("uid", id));
		case "venues":
			JSONArray venues = data.getJSONArray("venues");
			return venues.length() > 0 ? venues : response("NO");
		case "getimgs":
			return data.getJSONArray("images");
		case "getases":
			JSONArray games = data.getJSONArray("games");
			for (int i = 0; i < games.length(); i++) {
				JSONObject g = games.getJSONObject(i);
				if (g.getString("vid").equals(p.get("vid"))) {
					rv.put(new JSONObject().put("aseid", g.getString("aseid")).put("name", g.getString("name")).put("sid", g.getString("sid")));
				}
			}
			return rv;
		case "getasepzs":
			return game == null ? rv : game.getJSONArray("prizes");
		case "players":
			if (game == null) {
				return rv;
			}
			JSONArray players = game.getJSONArray("players");
			for (int i = 0; i < players.length(); i++) {
				rv.put(players.get(i));
			}
			for (String key : boards.keySet()) {
				if (key.startsWith(p.get("aseid") + "/")) {
					String player = key.substring(key.indexOf('/') + 1);
					JSONObject profile = users.get(player);
					rv.put(new JSONObject().put("fbid", "1").put("username", profile != null && profile.has("unm") ? profile.getString("unm") : "Player " + player));
				}
			}
			return rv;
		case "getloc":
			return game == null ? rv : rv.put(game.getJSONObject("loc"));
		case "asedata":
			return game == null ? rv : rv.put(new JSONObject().put("bname", game.getString("bname")).put("gmo", game.getString("gmo")).put("ready", game.getString("ready")));
		case "getbid":
			return boards.containsKey(boardKey) ? rv.put(new JSONObject().put("id", boards.get(boardKey).getString("id"))) : rv;
		case "getbrd":
			if (game == null) {
				return rv;
			}
			if (!boards.containsKey(boardKey)) {
				JSONArray texts = game.getJSONArray("squares");
				JSONArray markedIndices = game.getJSONArray("marked");
				Set<Integer> marked = new HashSet<>();
				for (int i = 0; i < markedIndices.length(); i++) {
					marked.add(markedIndices.getInt(i));
				}
				JSONArray squares = new JSONArray();
				for (int i = 0; i < texts.length(); i++) {
					squares.put(new JSONObject().put("txt", texts.getString(i)).put("mrk", marked.contains(i) ? "1" : "0"));
				}
				boards.put(boardKey, new JSONObject().put("id", String.valueOf(nextId++)).put("squares", squares));
			}
			return boards.get(boardKey).getJSONArray("squares");
		case "getupzs":
			JSONArray prizes = data.getJSONArray("prizes");
			for (int i = 0; i < prizes.length(); i++) {
				JSONObject prize = prizes.getJSONObject(i);
				rv.put(new JSONObject().put("id", prize.getString("id")).put("text", prize.getString("text"))
						.put("status", redeemed.contains(uid + "/" + prize.getString("id")) ? "1" : "0").put("msg", prize.getString("msg")));
			}
			return rv;
		case "pzcstmsg":
			JSONObject custom = find(data.getJSONArray("prizes"), "id", p.get("upid"));
			return custom == null ? rv : rv.put(new JSONObject().put("title", custom.getString("title")).put("msg", custom.getString("msg")));
		case "claimpz":
			boolean known = find(data.getJSONArray("prizes"), "id", p.get("pid")) != null;
			return response(known && redeemed.add(uid + "/" + p.get("pid")) ? "YES" : "NO");
		case "upunm":
			String unm = String.valueOf(p.get("unm")).trim();
			if (unm.isEmpty()) {
				return response("EMPTY");
			}
			if (!unm.matches("[A-Za-z0-9]+")) {
				return response("INVALID");
			}
			return response(usernameTaken(unm, uid) ? "EXISTS" : "YES");
		case "updateu":
			JSONObject profile = users.get(uid);
			if (profile == null) {
				return response("NO");
			}
			profile.put("unm", p.get("unm")).put("e", p.get("e")).put("f", p.get("f")).put("l", p.get("l"));
			return response("YES");
		default:
			return null;
		}
	}

	private boolean usernameTaken(String unm, String uid) throws JSONException {
		JSONArray taken = data.getJSONArray("usernames");
		for (int i = 0; i < taken.length(); i++) {
			if (taken.getString(i).equalsIgnoreCase(unm)) {
				return true;
			}
		}
		for (Map.Entry<String, JSONObject> user : users.entrySet()) {
			if (!user.getKey().equals(uid) && unm.equalsIgnoreCase(user.getValue().optString("unm"))) {
				return true;
			}
		}
		return false;
	}

	private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
		for (int i = 0; array != null && i < array.length(); i++) {
			if (array.getJSONObject(i).getString(key).equals(value)) {
				return array.getJSONObject(i);
			}
		}
		return null;
	}

	private static JSONArray response(String response) throws JSONException {
		return new JSONArray().put(new JSONObject().put("response", response));
	}
}
