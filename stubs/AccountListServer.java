/*
 * STAND-IN for the account-management server that config.json's "queryAccountList" names. It
 * answers GET ...?account=A with {"result":[{"account":"A","powerValue":"<menu ids>"}]} from a
 * properties file of account=menu ids, and {"result":[]} for an unknown account.
 * Run: java stubs/AccountListServer.java <port> <file>
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Properties;

public class AccountListServer {
	public static void main(String[] args) throws Exception {
		Properties accounts = new Properties();
		InputStreamReader reader = new InputStreamReader(new FileInputStream(args[1]), "UTF-8");
		accounts.load(reader);
		reader.close();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/", (HttpExchange exchange) -> {
			String account = null;
			String query = exchange.getRequestURI().getRawQuery();
			for (String param : query == null ? new String[0] : query.split("&")) {
				if (param.startsWith("account=")) {
					account = URLDecoder.decode(param.substring(8), "UTF-8");
				}
			}
			String powerValue = account == null ? null : accounts.getProperty(account);
			String body = "{\"result\":[]}";
			if (powerValue != null) {
				body = "{\"result\":[{\"account\":\"" + account + "\",\"powerValue\":\"" + powerValue + "\"}]}";
			}
			byte[] bytes = body.getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		System.err.println("account list on port " + args[0]);
	}
}
