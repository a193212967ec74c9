/*
 * Stand-in for the archive's web service (http://www.fs.weltevel.gov/rds/archive/webservice/search),
 * which can't be reached here. It serves the made-up products of stubs/products.json on
 * 127.0.0.1 port 80; stubs/hosts, given to the JVM as -Djdk.net.hosts.file, points the service's
 * host name at it. Started by the tests and by the start (AppStart).
 *
 * GET /rds/archive/webservice/search?query=&rows=&page=&format=json answers
 * {"response":{"numFound":N,"products":[...]}}: a product matches when each query term appears,
 * ignoring case, in its title, abstract or authors; rows defaults to 10 and a blank page is 1.
 * Any other path answers 404.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArchiveWebService {
	private static HttpServer server;

	public static void start() throws IOException, JSONException {
		final JSONArray products = new JSONArray(
				new String(Files.readAllBytes(Paths.get("stubs/products.json")), StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", exchange -> answer(exchange, products));
		server.start();
	}

	public static void stop() {
		server.stop(0);
	}

	private static void answer(HttpExchange exchange, JSONArray products) throws IOException {
		int status = 404;
		String body = "Not Found";
		if (exchange.getRequestURI().getPath().equals("/rds/archive/webservice/search")) {
			try {
				body = search(exchange.getRequestURI().getRawQuery(), products);
				status = 200;
			} catch (JSONException | NumberFormatException e) {
				status = 400;
				body = String.valueOf(e.getMessage());
			}
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json" : "text/plain");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String search(String rawQuery, JSONArray products) throws IOException, JSONException {
		Map<String, String> params = new HashMap<>();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			String[] keyValue = pair.split("=", 2);
			params.put(URLDecoder.decode(keyValue[0], "UTF-8"),
					keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
		}
		String[] terms = params.getOrDefault("query", "").toLowerCase().trim().split("\\s+");
		String rows = params.getOrDefault("rows", "");
		String page = params.getOrDefault("page", "");
		int perPage = rows.isEmpty() ? 10 : Integer.parseInt(rows);
		int first = (page.isEmpty() ? 0 : Integer.parseInt(page) - 1) * perPage;

		JSONArray pageOfMatches = new JSONArray();
		int numFound = 0;
		for (int i = 0; i < products.length(); i++) {
			JSONObject product = products.getJSONObject(i);
			String text = (product.getString("title") + " " + product.getString("abstract") + " "
					+ product.getJSONArray("authors").join(" ")).toLowerCase();
			boolean matches = true;
			for (String term : terms)
				matches &= text.contains(term);
			if (matches && numFound++ >= first && pageOfMatches.length() < perPage)
				pageOfMatches.put(product);
		}
		JSONObject response = new JSONObject().put("numFound", numFound).put("products", pageOfMatches);
		return new JSONObject().put("response", response).toString();
	}
}
