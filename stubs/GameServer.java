// Stand-in for the game's account server, which can't be had here: it keeps accounts in memory
// and answers the app's register and login requests with {"code": N, "msg": "..."}.
// Run: java stubs/GameServer.java PORT   (serves on 127.0.0.1:PORT)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GameServer {
	private static final Map<String, String> accounts = new ConcurrentHashMap<>();

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/Game/Tjb/register", exchange -> {
			Map<String, String> query = query(exchange);
			String pass = query.getOrDefault("password", "");
			if (!pass.equals(query.get("repassword")))
				reply(exchange, 1, "两次输入密码不一致");
			else if (accounts.putIfAbsent(query.getOrDefault("mobile", ""), pass) != null)
				reply(exchange, 2, "该账号已注册");
			else
				reply(exchange, 0, "注册成功");
		});
		server.createContext("/Game/Tjb/login", exchange -> {
			Map<String, String> query = query(exchange);
			String pass = accounts.get(query.getOrDefault("mobile", ""));
			if (pass != null && pass.equals(query.get("password")))
				reply(exchange, 0, "登录成功");
			else
				reply(exchange, 1, "账号或密码错误");
		});
		server.start();
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return query;
	}

	private static void reply(HttpExchange exchange, int code, String msg) throws IOException {
		byte[] body = ("{\"code\": " + code + ", \"msg\": \"" + msg + "\"}").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
