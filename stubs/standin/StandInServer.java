/*
 * Stand-in for the servers of the video shop, which can't be had here. One HTTP server
 * on 127.0.0.1 that the player reaches through Java's proxy settings
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so that every request arrives
 * here with its whole URL. Its data are the files in stubs/data (read from the
 * current folder):
 * - a working replacement of the video server: listv.php (catalogue.txt),
 *   getaccount.php?id= (accounts.txt, kept in memory), the posters (images/) and
 *   each video's .crm: its sample file in videos/ encrypted on request with the
 *   video's key code, in code.md5.pbe's format;
 * - a plain sign-in stand-in: userVerification.php checks users.txt;
 * - a plain billing stand-in for micropay1.php: it answers unpaid unless a test's own
 *   call to setAcceptPayments(true) has set it to accept.
 * Start: java stubs/standin/StandInServer.java PORT
 */
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StandInServer {
	static final Path DATA = Path.of("stubs", "data");
	static final byte[] SALT = { (byte) 0xc7, 0x73, 0x21, (byte) 0x8c, 0x7e, (byte) 0xc8, (byte) 0xee, (byte) 0x99 };
	static final int ITERATIONS = 20;

	private static volatile boolean acceptPayments = false;
	private static Map<String, String[]> accounts;
	private static Map<String, String> passwords;

	public static void setAcceptPayments(boolean accept) {
		acceptPayments = accept;
	}

	/** Starts the server on the port (0: any free one), with the accounts as the data files have them. */
	public static HttpServer start(int port) throws IOException {
		accounts = new HashMap<>();
		for (String line : Files.readAllLines(DATA.resolve("accounts.txt"))) {
			String[] f = line.split(" ");
			accounts.put(f[0], new String[] { f[1], f[2], f[3] });
		}
		passwords = new HashMap<>();
		for (String line : Files.readAllLines(DATA.resolve("users.txt"))) {
			String[] f = line.split(" ");
			passwords.put(f[0], f[1]);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", StandInServer::handle);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("Stand-in servers on 127.0.0.1:" + server.getAddress().getPort());
	}

	private static void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String path = uri.getPath();
		byte[] body = null;
		try {
			if (path.equals("/listv.php")) {
				body = Files.readAllBytes(DATA.resolve("catalogue.txt"));
			} else if (path.equals("/getaccount.php")) {
				String[] account = accounts.get(params(uri.getRawQuery()).get("id"));
				if (account != null)
					body = text(account[0] + "\n" + account[1] + "\n" + account[2] + "\n");
			} else if (path.equals("/userVerification.php")) {
				Map<String, String> p = params(uri.getRawQuery());
				body = text(p.get("passwd") != null && p.get("passwd").equals(passwords.get(p.get("user"))) ? "1" : "0");
			} else if (path.equals("/micropay/micropay1.php")) {
				body = text(pay(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))) + "\n");
			} else if (path.endsWith(".crm")) {
				body = crm(path);
			} else if (path.startsWith("/images/")) {
				body = Files.readAllBytes(DATA.resolve(path.substring(1)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		}
		ex.close();
	}

	/** The sample file of the video whose .crm URL has this path, encrypted with its key code. */
	private static byte[] crm(String path) throws Exception {
		List<String> catalogue = Files.readAllLines(DATA.resolve("catalogue.txt"));
		for (int i = 0; i + 10 < catalogue.size(); i += 11) {
			if (URI.create(catalogue.get(i + 7)).getPath().equals(path)) {
				Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
				cipher.init(Cipher.ENCRYPT_MODE,
						SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(new PBEKeySpec(catalogue.get(i + 9).toCharArray())),
						new PBEParameterSpec(SALT, ITERATIONS));
				return cipher.doFinal(Files.readAllBytes(DATA.resolve(path.substring(1, path.length() - 4))));
			}
		}
		return null;
	}

	/** Moves the price in gold from the user to the provider (userID), when set to accept. */
	private static synchronized String pay(Map<String, String> p) {
		if (!acceptPayments)
			return "Unpaid";
		String[] from = accounts.get(p.get("user"));
		String[] to = accounts.get(p.get("userID"));
		BigDecimal price = new BigDecimal(p.get("price"));
		if (from == null || to == null || !p.get("passwd").equals(passwords.get(p.get("user")))
				|| new BigDecimal(from[1]).compareTo(price) < 0)
			return "Refused";
		from[1] = new BigDecimal(from[1]).subtract(price).toPlainString();
		to[1] = new BigDecimal(to[1]).add(price).toPlainString();
		return "Successful";
	}

	private static Map<String, String> params(String query) {
		Map<String, String> p = new HashMap<>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	private static byte[] text(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}
}
