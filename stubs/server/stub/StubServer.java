// Stand-in for the app's web server at MainActivity.webUrl, which can't be had here: it serves
// the update info (update.json beside this folder), a placeholder APK, the pages under /erjian/
// and the account API /erjian/userencryption.php, with accounts kept in memory for its life.
// Bound to 127.0.0.1. Start: java stubs/server/stub/StubServer.java PORT (from the project root).
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {

	private static final Path DATA = Paths.get("stubs", "server");

	private final HttpServer server;
	private final int port;
	/** The update info that /erjian/update.json serves; APK_URL stands for the APK's address here. */
	public String update;
	/** name -> password, vip, subject1..subject10, mac */
	private final Map<String, String[]> accounts = new HashMap<>();

	public StubServer(int port) throws IOException {
		this.port = port;
		update = new String(Files.readAllBytes(DATA.resolve("update.json")), UTF_8);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/erjian/", this::handle);
	}

	public static void main(String[] args) throws IOException {
		new StubServer(Integer.parseInt(args[0])).start();
		System.out.println("stub server on http://127.0.0.1:" + args[0]);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/erjian/".length());
		Path file = DATA.resolve(name).normalize();
		int status = 200;
		byte[] body;
		if (name.equals("userencryption.php") && "POST".equals(exchange.getRequestMethod())) {
			body = account(form(new String(exchange.getRequestBody().readAllBytes(), UTF_8))).getBytes(UTF_8);
		} else if (name.equals("update.json")) {
			body = update.replace("APK_URL", "http://127.0.0.1:" + port + "/erjian/erjianbaodian.apk").getBytes(UTF_8);
		} else if (file.startsWith(DATA) && Files.isRegularFile(file)) {
			body = Files.readAllBytes(file);
		} else {
			status = 404;
			body = "not found".getBytes(UTF_8);
		}
		if (name.endsWith(".html")) {
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		}
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private static Map<String, String> form(String body) {
		Map<String, String> fields = new HashMap<>();
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			fields.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
		}
		return fields;
	}

	private static String decode(String base64) {
		return new String(Base64.getDecoder().decode(base64 == null ? "" : base64), UTF_8);
	}

	private synchronized String account(Map<String, String> f) {
		String name = f.get("name");
		String[] user = accounts.get(name);
		boolean known = user != null && user[0].equals(decode(f.get("password")));
		switch (String.valueOf(f.get("cmd"))) {
		case "getUser":
			if (!known) {
				return "getUserFail";
			}
			StringBuilder json = new StringBuilder("{\"result\":\"success\",\"userList\":[{\"name\":\"" + name
					+ "\",\"password\":\"" + user[0] + "\",\"vip\":" + user[1]);
			for (int i = 1; i <= 10; i++) {
				json.append(",\"subject" + i + "\":\"" + user[i + 1] + "\"");
			}
			return json.append(",\"mac\":\"" + user[12] + "\"}]}").toString();
		case "register":
			if (user != null) {
				return "oldUser";
			}
			user = new String[13];
			user[0] = decode(f.get("password"));
			user[12] = "";
			accounts.put(name, purchase(user, f));
			return "registerSuccess";
		case "updatePwd":
			if (!known) {
				return "updateFail";
			}
			user[0] = decode(f.get("newpassword"));
			return "updateSuccess";
		case "delUser":
			if (!known) {
				return "DeleteFail";
			}
			accounts.remove(name);
			return "DeleteSuccess";
		case "updateBuy":
			if (!known) {
				return "updateBuyFail";
			}
			purchase(user, f);
			return "updateBuySuccess";
		default:
			return "unknownCmd";
		}
	}

	/** Sets vip and subject1..subject10 of the account from the request. */
	private static String[] purchase(String[] user, Map<String, String> f) {
		user[1] = f.get("vip");
		for (int i = 1; i <= 10; i++) {
			user[i + 1] = f.get("subject" + i);
		}
		return user;
	}
}
