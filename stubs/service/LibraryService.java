/*
 * Stand-in for the digital library's web service, which can't be had here. It answers every call
 * the app makes under /digital_lib_service/ from its own state: the catalogue, coupons and one
 * verified account read from library-data.tsv, and the accounts, verification statuses, payloads,
 * purchases, contents and download counts that the calls make. It listens on 127.0.0.1, port 80
 * (http) and 443 (https, with a self-signed certificate for the app's host names that keytool
 * makes at each start).
 *
 * Run from the project folder: java stubs/service/LibraryService.java stubs/service/library-data.tsv stubs/run
 * The operator marks an account: GET /digital_lib_service/operator/setverificationstatus/{email}/{Verified|Failed}
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class LibraryService {
	static final String ROOT = "/digital_lib_service/";
	static final String HOSTS = "www.library.example,www.digital-library.example,www.library-service.example,library.example";
	static final int DOWNLOAD_LIMIT = 3;

	static class Product {
		long id;
		String sku, title, description, price, format, jacket;
		boolean recent;
		long published;
	}

	static class Account {
		String password, fullName, status;
	}

	static class Content {
		long id, purchased;
		Product product;
		int downloads;
	}

	final List<Product> products = new ArrayList<>();
	final Map<String, String[]> coupons = new HashMap<>(); // code -> product id, discount, coupon id
	final Map<String, Account> accounts = new HashMap<>();
	final Map<String, List<Content>> contents = new HashMap<>();
	final Map<String, String> payloads = new HashMap<>(); // email/sku -> payload issued
	long lastContentId = 100;
	long lastPurchase;

	public static void main(String[] args) throws Exception {
		LibraryService service = new LibraryService();
		service.load(new File(args[0]));
		File runDir = new File(args[1]);
		runDir.mkdirs();

		InetAddress local = InetAddress.getByName("127.0.0.1");
		HttpServer http = HttpServer.create(new InetSocketAddress(local, 80), 50);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(local, 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(makeCertificate(runDir)));
		for (HttpServer server : new HttpServer[] {http, https}) {
			server.createContext("/", service::handle);
			server.start();
		}
		System.out.println("Listening on 127.0.0.1:80 and :443");
	}

	/** A new self-signed certificate for the app's host names, and a trust store holding it. */
	static SSLContext makeCertificate(File runDir) throws Exception {
		File keyStore = new File(runDir, "service.p12"), cert = new File(runDir, "service.cer"),
				trustStore = new File(runDir, "truststore.p12");
		keyStore.delete();
		cert.delete();
		trustStore.delete();
		String keytool = System.getProperty("java.home") + "/bin/keytool";
		String san = "SAN=dns:" + HOSTS.replace(",", ",dns:");
		run(keytool, "-genkeypair", "-alias", "service", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
				"-dname", "CN=www.library-service.example", "-ext", san, "-storetype", "PKCS12",
				"-keystore", keyStore.getPath(), "-storepass", "changeit");
		run(keytool, "-exportcert", "-alias", "service", "-keystore", keyStore.getPath(), "-storepass", "changeit",
				"-file", cert.getPath());
		run(keytool, "-importcert", "-noprompt", "-alias", "service", "-file", cert.getPath(), "-storetype", "PKCS12",
				"-keystore", trustStore.getPath(), "-storepass", "changeit");

		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keyStore)) {
			keys.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, "changeit".toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(factory.getKeyManagers(), null, null);
		return context;
	}

	static void run(String... command) throws Exception {
		Process process = new ProcessBuilder(command).inheritIO().start();
		if (process.waitFor() != 0) throw new IOException("Failed: " + String.join(" ", command));
	}

	void load(File data) throws IOException {
		for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) continue;
			String[] f = line.split("\t");
			switch (f[0]) {
			case "product":
				Product p = new Product();
				p.id = Long.parseLong(f[1]);
				p.sku = f[2];
				p.title = f[3];
				p.description = f[4];
				p.price = f[5];
				p.format = f[6];
				p.jacket = f[7];
				p.recent = Boolean.parseBoolean(f[8]);
				p.published = Long.parseLong(f[9]);
				products.add(p);
				break;
			case "coupon":
				coupons.put(f[1], new String[] {f[2], f[3], f[4]});
				break;
			case "account":
				Account a = new Account();
				a.password = f[2];
				a.fullName = f[3];
				a.status = "Verified";
				accounts.put(f[1], a);
				break;
			case "content":
				addContent(f[1], product(f[2]), Long.parseLong(f[3]));
				break;
			default:
				throw new IOException("Unknown record: " + line);
			}
		}
	}

	synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		String type = "text/plain";
		if (path.startsWith(ROOT + "images/")) {
			body = placeholderImage(path.substring(path.lastIndexOf('/') + 1));
			type = "image/png";
		} else if (path.startsWith(ROOT)) {
			String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String answer = answer(path.substring(ROOT.length()).split("/"), request);
			if (answer.startsWith("[")) type = "application/json";
			body = answer.getBytes(StandardCharsets.UTF_8);
		} else {
			body = ("No such call: " + path).getBytes(StandardCharsets.UTF_8);
		}
		System.out.println(exchange.getRequestMethod() + " " + path);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	String answer(String[] s, String request) {
		String call = s.length > 1 ? s[0] + "/" + s[1] : "";
		switch (call) {
		case "digitalproductservice/getcepnewreleases":
			return newReleases();
		case "digitalproductservice/getcepproducttitles":
			return productTitles();
		case "useraccountservice/createcepaccount":
			return createAccount(fields(request));
		case "useraccountservice/ceplogin":
			return login(fields(request));
		case "useraccountservice/checkuserverificationstatus":
			return accounts.containsKey(s[2]) ? accounts.get(s[2]).status : "Failed";
		case "usercontentservice/getcepusercontents":
			return userContents(s[2], Long.MIN_VALUE);
		case "usercontentservice/getrecentusercontent":
			return userContents(s[2], Long.parseLong(s[3]));
		case "digitalproductservice/checkCepPurchasedProduct":
		case "digitalproductservice/checkPurchasedProduct":
			return owned(s[2], product(s[3])) != null ? "Purchased" : "NotPurchased";
		case "digitalproductservice/ceppayload":
			String payload = UUID.randomUUID().toString().replace("-", "");
			payloads.put(s[2] + "/" + s[3], payload);
			return payload;
		case "digitalproductservice/downloadceppurchasedproduct":
			return purchase(s[2], product(s[3]), s[4], s[7]);
		case "digitalproductservice/recordcepproductpurchasedwithcoupon":
			return couponPurchase(s[2], product(s[3]), s[8]);
		case "digitalproductservice/downloadcepfreeproduct":
			return freeDownload(s[2], product(s[3]));
		case "digitalproductservice/verifycepcouponcode":
			String[] coupon = coupons.get(s[2]);
			return coupon != null && coupon[0].equals(s[3]) ? coupon[1] + "-" + coupon[2]
					: "The coupon code is not valid for this message";
		case "digitalproductservice/downloadcepproduct":
			return contentDownload(s[2], s[3], s[4]);
		case "operator/setverificationstatus":
			if (!accounts.containsKey(s[2])) return "No such account";
			accounts.get(s[2]).status = s[3];
			return "Updated";
		default:
			return "No such call";
		}
	}

	String newReleases() {
		List<Product> newest = new ArrayList<>(products);
		newest.sort((a, b) -> Long.compare(b.published, a.published));
		StringBuilder json = new StringBuilder("[");
		for (Product p : newest) {
			json.append(json.length() > 1 ? "," : "").append("{\"id\":").append(p.id)
					.append(",\"sku\":").append(quote(p.sku)).append(",\"title\":").append(quote(p.title))
					.append(",\"description\":").append(quote(p.description)).append(",\"price\":").append(quote(p.price))
					.append(",\"format\":").append(quote(p.format)).append(",\"jacketUrl\":").append(quote(p.jacket))
					.append(",\"recentStatus\":").append(p.recent).append("}");
		}
		return json.append("]").toString();
	}

	String productTitles() {
		StringBuilder json = new StringBuilder("[");
		for (Product p : products) {
			json.append(json.length() > 1 ? "," : "").append("{\"productSku\":").append(quote(p.sku))
					.append(",\"productTitle\":").append(quote(p.title))
					.append(",\"productDescription\":").append(quote(p.description))
					.append(",\"price\":").append(quote(p.price)).append(",\"jacketUrl\":").append(quote(p.jacket))
					.append(",\"datePublished\":").append(p.published).append(",\"format\":").append(quote(p.format))
					.append("}");
		}
		return json.append("]").toString();
	}

	String userContents(String email, long since) {
		StringBuilder json = new StringBuilder("[");
		for (Content c : contents.getOrDefault(email, List.of())) {
			if (c.purchased <= since) continue;
			json.append(json.length() > 1 ? "," : "").append("{\"id\":").append(c.id)
					.append(",\"productSku\":").append(quote(c.product.sku))
					.append(",\"productTitle\":").append(quote(c.product.title))
					.append(",\"productDescription\":").append(quote(c.product.description))
					.append(",\"jacketUrl\":").append(quote(c.product.jacket))
					.append(",\"purchasedDate\":").append(c.purchased).append(",\"format\":").append(quote(c.product.format))
					.append("}");
		}
		return json.append("]").toString();
	}

	String createAccount(Map<String, String> form) {
		String email = form.getOrDefault("email", "");
		if (email.isEmpty() || form.getOrDefault("password", "").isEmpty()) return "An email and a password are required";
		if (accounts.containsKey(email)) return "The email is in use";
		Account account = new Account();
		account.password = form.get("password");
		account.fullName = form.getOrDefault("firstName", "") + " " + form.getOrDefault("lastName", "");
		account.status = "Pending";
		accounts.put(email, account);
		return "Account creation successful";
	}

	String login(Map<String, String> form) {
		Account account = accounts.get(form.getOrDefault("email", ""));
		if (account == null || !account.password.equals(form.get("password"))) {
			return "Invalid Username or Password. Please try again.";
		}
		return "Verified".equals(account.status) ? "Successful" : "Your account has not been verified yet.";
	}

	String purchase(String email, Product product, String sku, String payload) {
		if (product == null || !product.sku.equals(sku) || !payload.equals(payloads.remove(email + "/" + sku))) {
			return "The purchase could not be verified";
		}
		return fileAddress("files.media-host.example", addContent(email, product, now()));
	}

	String couponPurchase(String email, Product product, String couponId) {
		for (String[] coupon : coupons.values()) {
			if (product != null && coupon[0].equals(String.valueOf(product.id)) && coupon[2].equals(couponId)) {
				return fileAddress("files.media-host.example", addContent(email, product, now()));
			}
		}
		return "The coupon purchase could not be recorded";
	}

	String freeDownload(String email, Product product) {
		if (product == null || !product.price.equalsIgnoreCase("Free")) return "This message is not free";
		Content content = owned(email, product);
		return fileAddress("files.media-host.example", content != null ? content : addContent(email, product, now()));
	}

	String contentDownload(String email, String contentId, String sku) {
		for (Content c : contents.getOrDefault(email, List.of())) {
			if (String.valueOf(c.id).equals(contentId) && c.product.sku.equals(sku)) {
				if (c.downloads >= DOWNLOAD_LIMIT) return "Download exhausted";
				c.downloads++;
				return fileAddress("files.library-media.example", c);
			}
		}
		return "This content is not in the account";
	}

	Content addContent(String email, Product product, long purchased) {
		Content content = new Content();
		content.id = ++lastContentId;
		content.product = product;
		content.purchased = purchased;
		contents.computeIfAbsent(email, k -> new ArrayList<>()).add(content);
		return content;
	}

	Content owned(String email, Product product) {
		for (Content c : contents.getOrDefault(email, List.of())) {
			if (c.product == product) return c;
		}
		return null;
	}

	/** A product by its id or its sku. */
	Product product(String idOrSku) {
		for (Product p : products) {
			if (String.valueOf(p.id).equals(idOrSku) || p.sku.equals(idOrSku)) return p;
		}
		return null;
	}

	/** Purchase times that follow each other, so that "since" never misses one. */
	long now() {
		lastPurchase = Math.max(System.currentTimeMillis(), lastPurchase + 1);
		return lastPurchase;
	}

	static String fileAddress(String host, Content content) {
		return "http://" + host + "/media/" + content.id + "/" + content.product.sku
				+ ("video".equals(content.product.format) ? ".mp4" : ".mp3");
	}

	static Map<String, String> fields(String json) {
		Map<String, String> fields = new HashMap<>();
		Matcher m = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
		while (m.find()) {
			fields.put(m.group(1), m.group(2).replaceAll("\\\\(.)", "$1"));
		}
		return fields;
	}

	static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	/** A plain square in a colour taken from the image's name. */
	static byte[] placeholderImage(String name) throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int colour = 0x404040 | (name.hashCode() & 0xBFBFBF);
		for (int y = 0; y < 64; y++) {
			for (int x = 0; x < 64; x++) image.setRGB(x, y, colour);
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}
}
