/*
 * Stand-in for the remote knowledge-engine query service that the app queries over HTTP (the real
 * service can't be had here). A small HTTP server on 127.0.0.1 that builds every answer from the
 * request by the simple rules below, in the XML vocabulary that com.fenvetra.alpha.WAParser reads.
 *
 * Paths: /api/v2/query.jsp and /v2/query.jsp answer queries. Answers point at follow-up paths as
 * absolute URLs built from the request's Host header: /stub/async (content of an async pod),
 * /stub/recalc (recalculation), /stub/related (related queries), /stub/image (an image rendered
 * from a text: GIF, or PNG when the query asked for format=png) and /stub/page (a small HTML page
 * behind source and link URLs). Follow-up URLs carry the query's parameters along.
 * /api/v2/feedback.jsp reads a posted form (comment, name, email, ..., input): it answers 200
 * "accepted" when the comment is not empty, else 400 "refused: the comment is empty".
 *
 * Parameters read: input, assumption, podstate, includepodid, podtitle, format (png, plaintext,
 * minput, imagemap), units, latitude, longitude. The others (appid, signature, device, scantimeout,
 * async, width, ...) are ignored.
 *
 * Every understood input gets a pod "Input interpretation" (ID Input, position 100) showing the
 * input as sent, with the assumptions, the units and the location (latitude, longitude) sent,
 * and, when the input without the words below is plain arithmetic (numbers, + - * / ^,
 * parentheses), a pod "Result" (ID Result, position 200) with its value. Each pod's image is
 * rendered from the pod's text. Words in the input (any case, any combination):
 *   async        adds pod "Async pod" (ID Async, position 300) without content, with an async URL
 *                that gives its content
 *   recalc       a recalculate URL; that answer has pod "Recalculated" (position 150) and a new
 *                "Input interpretation" pod (same ID and position, so it replaces the first)
 *   timedout     the answer, and its recalculation, list timed-out scanners
 *   related      a related-queries URL; that answer has four related queries
 *   general      a generalization; its URL asks for the rest of the input as the topic
 *   state        adds pod "Pod states" (ID States, position 400) with states More and Less
 *                (inputs States__More, States__Less) and a list state Compact / Detailed; its
 *                text names the States__ podstates sent
 *   weather      a "Weather" banner with states Metric and Imperial (inputs Weather__Metric,
 *                Weather__Imperial); its text follows the last such podstate, else units
 *   assume       assumptions: a Clash on the rest of the input and a FormulaSolve
 *   reinterpret  a reinterpret warning with two alternatives
 *   warning      a plain warning (type spellcheck)
 *   interactive  adds pod "Interactive" (ID Interactive, position 500) whose second subpod's text is
 *                "(requires interactivity)"
 *   sources      two sources
 *   links        two related links, the first with an excerpt and an image
 *   info         on the input pod: an info with text, image and link, an info with units, an info
 *                with links (one titled "Satellite image"), a definition and a note
 *   imagemap     every image map (two halves side by side, with the subpod's text as their one query) is
 *                one-click (the app lays its buttons over the image)
 *   error        an error answer (error="true" and a message)
 *   delay, delayN  waits N seconds (default 3) before answering (the query, its recalculation
 *                and each of its images)
 *   malformed    answers with cut-off XML
 * Anything else (none of these words and no arithmetic) is not understood: the answer has no pods,
 * but did-you-means, tips and related examples with thumbnails.
 * Filters: includepodid keeps only the pods with those IDs (and no banners); podtitle keeps only
 * the pods and banners with those titles.
 *
 * Run alone: java -cp <test classes> com.fenvetra.stubs.QueryServer <port>   (0 = any free port;
 * prints the port). In tests: QueryServer s = QueryServer.start(0); s.port(); ... s.stop();
 */
package com.fenvetra.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class QueryServer {
	private static final List<String> WORDS = Arrays.asList("async", "recalc", "timedout", "related", "general", "state",
			"weather", "assume", "reinterpret", "warning", "interactive", "sources", "links", "info", "imagemap", "error", "malformed");
	private static final Font FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 16);

	private final HttpServer http;
	private final ExecutorService pool;

	private QueryServer(HttpServer http, ExecutorService pool) {
		this.http = http;
		this.pool = pool;
	}

	public static QueryServer start(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		ExecutorService pool = Executors.newCachedThreadPool();
		http.createContext("/", QueryServer::handle);
		http.setExecutor(pool);
		http.start();
		return new QueryServer(http, pool);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		System.out.println(start(Integer.parseInt(args[0])).port());
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			Request r = new Request(exchange);
			// Every path answers without looking at appid. The public query service answers a
			// missing or invalid appid with an error result instead.
			Input in = new Input(r.first("input"));
			switch (exchange.getRequestURI().getPath()) {
			case "/api/v2/query.jsp":
			case "/v2/query.jsp":
				// Only this server knows the delay words. The sleep holds one pool thread, and
				// stop's shutdownNow interrupts it, which ends the exchange with no answer sent.
				Thread.sleep(in.delay * 1000L);
				send(exchange, "text/xml; charset=utf-8", query(r, in).getBytes(StandardCharsets.UTF_8));
				break;
			case "/api/v2/feedback.jsp":
				feedback(exchange);
				break;
			case "/api/v2/ping.jsp":
				// the app pings while a query runs, to tell connecting from computing
				send(exchange, "text/plain; charset=utf-8", "ok".getBytes(StandardCharsets.UTF_8));
				break;
			case "/stub/async":
				Xml content = new Xml();
				pod(content, r, "Async pod", "Async", 300, "async content of " + in.input, false);
				send(exchange, "text/xml; charset=utf-8", content.document());
				break;
			case "/stub/recalc":
				Thread.sleep(in.delay * 1000L);
				send(exchange, "text/xml; charset=utf-8", recalc(r, in).getBytes(StandardCharsets.UTF_8));
				break;
			case "/stub/related":
				Xml related = new Xml().open("answer", "success", "true", "error", "false");
				String b = in.rest.isEmpty() ? "1" : in.rest;
				for (String q : new String[] { b + "+1", b + "-1", "2*(" + b + ")", "(" + b + ")^2" }) related.text("relatedquery", q);
				send(exchange, "text/xml; charset=utf-8", related.close("answer").document());
				break;
			case "/stub/image":
				Thread.sleep(in.delay * 1000L);
				boolean png = r.first("format").equals("png");
				send(exchange, png ? "image/png" : "image/gif", render(r.first("text"), png));
				break;
			case "/stub/page":
				String title = Xml.escape(r.first("title"));
				send(exchange, "text/html; charset=utf-8", ("<html><head><title>" + title + "</title></head><body><h1>" + title
						+ "</h1><p>Page of the stand-in query server.</p></body></html>").getBytes(StandardCharsets.UTF_8));
				break;
			default:
				exchange.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, -1);
			}
		} catch (InterruptedException e) {
			// stopped while delaying
		} finally {
			exchange.close();
		}
	}

	/** Reads the posted form: 200 "accepted" when its comment is not empty, else 400 with the reason. */
	private static void feedback(HttpExchange exchange) throws IOException {
		String comment = "";
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
			if (pair.startsWith("comment=")) comment = URLDecoder.decode(pair.substring(8), "UTF-8");
		if (!comment.trim().isEmpty()) {
			send(exchange, "text/plain; charset=utf-8", "accepted".getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] refusal = "refused: the comment is empty".getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(HttpURLConnection.HTTP_BAD_REQUEST, refusal.length);
		OutputStream out = exchange.getResponseBody();
		out.write(refusal);
		out.close();
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String query(Request r, Input in) {
		if (in.words.contains("malformed")) return "<?xml version=\"1.0\"?>\n<answer success=\"true\"><pod title=\"Broken";
		if (in.words.contains("error")) {
			return new Xml().empty("answer", "success", "false", "error", "true", "message", "The stand-in server was asked for an error: " + in.input).toString();
		}
		if (in.words.isEmpty() && in.value == null) return splat(r, in);

		// The root element is answer. The public service's root is queryresult, which also carries
		// attributes such as numpods and timing that this answer leaves out.
		Xml answer = new Xml().open("answer", "success", "true", "error", "false",
				"timedout", in.words.contains("timedout") ? "Arithmetic,Data" : null,
				"recalculate", in.words.contains("recalc") ? r.follow("/stub/recalc") : null,
				"related", in.words.contains("related") ? r.follow("/stub/related") : null);
		if (wanted(r, "Input", "Input interpretation")) inputPod(answer, r, in, "");
		if (in.value != null && wanted(r, "Result", "Result")) {
			// Arithmetic here is done in doubles rounded to ten significant digits, so 1/3 shows
			// as 0.3333333333; the public service answers 1/3 exactly.
			pod(answer, r, "Result", "Result", 200, format(in.value), false);
		}
		if (in.words.contains("async") && wanted(r, "Async", "Async pod")) {
			answer.open("pod", "title", "Async pod", "id", "Async", "position", "300", "async", r.follow("/stub/async")).close("pod");
		}
		if (in.words.contains("state") && wanted(r, "States", "Pod states")) {
			List<String> states = new ArrayList<String>();
			for (String s : r.all("podstate")) {
				if (s.startsWith("States__")) states.add(s.substring(8));
			}
			answer.open("pod", "title", "Pod states", "id", "States", "position", "400");
			subpod(answer, r, "states: " + (states.isEmpty() ? "none" : String.join(", ", states)), false);
			answer.empty("state", "name", "More", "input", "States__More").empty("state", "name", "Less", "input", "States__Less");
			answer.open("statelist").empty("state", "name", "Compact", "input", "States__Compact")
					.empty("state", "name", "Detailed", "input", "States__Detailed").close("statelist");
			answer.close("pod");
		}
		if (in.words.contains("interactive") && wanted(r, "Interactive", "Interactive")) {
			answer.open("pod", "title", "Interactive", "id", "Interactive", "position", "500");
			subpod(answer, r, "shown as text", false);
			subpod(answer, r, "(requires interactivity)", false);
			answer.close("pod");
		}
		if (in.words.contains("weather") && wanted(r, null, "Weather")) {
			String system = r.first("units").equals("nonmetric") ? "Imperial" : "Metric";
			for (String s : r.all("podstate")) {
				if (s.startsWith("Weather__")) system = s.substring(9);
			}
			String text = system.equals("Imperial") ? "Weather: 68 °F, sunny" : "Weather: 20 °C, sunny";
			answer.open("banner", "title", "Weather").empty("img", "src", r.image(text), "type", r.imageType())
					.empty("state", "name", "Metric", "input", "Weather__Metric")
					.empty("state", "name", "Imperial", "input", "Weather__Imperial").close("banner");
		}
		String word = in.rest.isEmpty() ? "x" : in.rest;
		if (in.words.contains("assume")) {
			answer.open("assumption", "type", "Clash")
					.empty("value", "description", word + " as a word", "input", "*C." + word + "-_*Word-")
					.empty("value", "description", word + " as a name", "input", "*C." + word + "-_*Name-").close("assumption");
			answer.open("assumption", "type", "FormulaSolve")
					.empty("value", "description", "solve for x", "input", "*FS-_**x-")
					.empty("value", "description", "solve for y", "input", "*FS-_**y-").close("assumption");
		}
		if (in.words.contains("reinterpret")) {
			answer.open("reinterpret", "text", "Using closest interpretation:", "new", word)
					.text("alternative", word + " (as a word)").text("alternative", word + " (as a number)").close("reinterpret");
		}
		if (in.words.contains("warning")) {
			answer.empty("warning", "type", "spellcheck", "text", "Interpreting \"" + word + "\" as given");
		}
		if (in.words.contains("sources")) {
			answer.empty("source", "url", r.page("Source 1"), "text", "Stand-in source 1 for " + in.input);
			answer.empty("source", "url", r.page("Source 2"), "text", "Stand-in source 2 for " + in.input);
		}
		if (in.words.contains("links")) {
			answer.open("relatedlink", "url", r.page("About " + word), "text", "About " + word, "source", "Stand-in encyclopedia",
					"excerpt", word + " is what was asked for.").empty("img", "src", r.image("About " + word), "type", r.imageType())
					.close("relatedlink");
			answer.empty("relatedlink", "url", r.page("More on " + word), "text", "More on " + word, "source", "Stand-in dictionary");
		}
		if (in.words.contains("general")) {
			String topic = in.rest.isEmpty() ? "1+1" : in.rest;
			answer.empty("generalization", "topic", topic, "description", "General results for:",
					"url", r.base + "/v2/query.jsp?input=" + Request.encode(topic) + r.formats());
		}
		return answer.close("answer").toString();
	}

	/** Whether the includepodid and podtitle filters keep a pod (a banner has no ID, id null). */
	private static boolean wanted(Request r, String id, String title) {
		List<String> ids = r.all("includepodid");
		List<String> titles = r.all("podtitle");
		return (ids.isEmpty() || ids.contains(id)) && (titles.isEmpty() || titles.contains(title));
	}

	private static String recalc(Request r, Input in) {
		Xml answer = new Xml().open("answer", "success", "true", "error", "false",
				"timedout", in.words.contains("timedout") ? "Arithmetic,Data" : null);
		pod(answer, r, "Recalculated", "Recalculated", 150, "recalculated: " + in.input, false);
		inputPod(answer, r, in, " (recalculated)");
		return answer.close("answer").toString();
	}

	/** The answer for an input that is not understood. */
	private static String splat(Request r, Input in) {
		Xml answer = new Xml().open("answer", "success", "false", "error", "false");
		String digits = in.input.replaceAll("[^0-9+*/^().-]", "");
		if (Arithmetic.value(digits) != null) answer.text("didyoumean", digits);
		answer.text("didyoumean", "weather");
		answer.text("tip", "Check the spelling of \"" + in.input + "\"");
		answer.text("tip", "Try arithmetic such as 2*(3+4)");
		answer.open("relatedexample", "input", "2*(3+4)", "description", "Arithmetic with parentheses", "category", "Mathematics")
				.empty("img", "src", r.image("Mathematics"), "type", r.imageType()).close("relatedexample");
		answer.open("relatedexample", "input", "weather", "description", "A weather banner", "category", "Weather")
				.empty("img", "src", r.image("Weather"), "type", r.imageType()).close("relatedexample");
		return answer.close("answer").toString();
	}

	private static void inputPod(Xml x, Request r, Input in, String suffix) {
		StringBuilder text = new StringBuilder(in.input);
		for (String a : r.all("assumption")) text.append(" [").append(a).append(']');
		if (!r.first("units").isEmpty()) text.append(" [units: ").append(r.first("units")).append(']');
		if (!r.first("latitude").isEmpty()) text.append(" [location: ").append(r.first("latitude")).append(", ").append(r.first("longitude")).append(']');
		text.append(suffix);
		pod(x, r, "Input interpretation", "Input", 100, text.toString(), in.words.contains("info"));
	}

	private static void pod(Xml x, Request r, String title, String id, int position, String text, boolean info) {
		// Pods carry only title, id and position; the public service's pods also give scanner,
		// error and numsubpods.
		x.open("pod", "title", title, "id", id, "position", String.valueOf(position));
		subpod(x, r, text, r.all("format").contains("imagemap"));
		if (info) {
			x.open("info", "text", "About this input").empty("img", "src", r.image("About " + text), "type", r.imageType())
					.empty("link", "text", "More about " + text, "url", r.page("More about " + text)).close("info");
			x.open("info", "text", "").open("units").empty("img", "src", r.image("units: none"), "type", r.imageType())
					.close("units").close("info");
			x.open("info", "text", "").empty("link", "text", "Satellite image", "url", r.page("Satellite image"))
					.empty("link", "text", "Encyclopedia", "url", r.page("Encyclopedia: " + text)).close("info");
			x.empty("definition", "word", text, "description", "what was asked for");
			x.text("note", "This answer comes from the stand-in query server.");
		}
		x.close("pod");
	}

	private static void subpod(Xml x, Request r, String text, boolean imagemap) {
		// Images carry only src and type, and show the pod's text drawn in a plain font. The
		// public service's img elements also give alt, title, width and height.
		x.open("subpod").empty("img", "src", r.image(text), "type", r.imageType());
		if (r.all("format").contains("plaintext")) x.text("text", text);
		if (r.all("format").contains("minput")) x.text("minput", text);
		if (imagemap) {
			int[] size = size(text);
			int half = size[0] / 2;
			x.open("imagemap");
			for (int left : new int[] { 0, half }) // two halves side by side, with one query
				x.empty("area", "left", String.valueOf(left), "top", "0", "right", String.valueOf(left == 0 ? half : size[0]), "bottom", String.valueOf(size[1]),
						"query", text, "weburl", r.page(text), "assumption", "", "title", text,
						"oneclick", String.valueOf(new Input(r.first("input")).words.contains("imagemap")));
			x.close("imagemap");
		}
		x.close("subpod");
	}

	private static String format(double value) {
		if (Double.isNaN(value) || Double.isInfinite(value)) return "undefined";
		if (value == Math.rint(value) && Math.abs(value) < 1e15) return String.valueOf((long) value);
		return new BigDecimal(value).round(new MathContext(10)).stripTrailingZeros().toPlainString();
	}

	private static int[] size(String text) {
		FontMetrics metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics().getFontMetrics(FONT);
		return new int[] { metrics.stringWidth(text) + 8, metrics.getHeight() + 8 };
	}

	private static byte[] render(String text, boolean png) throws IOException {
		int[] size = size(text);
		BufferedImage image = new BufferedImage(size[0], size[1], png ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_BYTE_INDEXED);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, size[0], size[1]);
		g.setColor(Color.BLACK);
		g.setFont(FONT);
		g.drawString(text, 4, 4 + g.getFontMetrics().getAscent());
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, png ? "png" : "gif", out);
		return out.toByteArray();
	}

	/** The words of the input, the rest of it, and the rest's value if it is arithmetic. */
	private static final class Input {
		final String input;
		final Set<String> words = new HashSet<String>();
		final String rest;
		final Double value;
		int delay;

		Input(String input) {
			this.input = input;
			List<String> rest = new ArrayList<String>();
			for (String token : input.trim().split("\\s+")) {
				String word = token.toLowerCase(Locale.ROOT);
				if (WORDS.contains(word)) {
					words.add(word);
				} else if (word.matches("delay\\d*")) {
					words.add("delay");
					delay = (word.length() > 5) ? Integer.parseInt(word.substring(5)) : 3;
				} else if (!token.isEmpty()) {
					rest.add(token);
				}
			}
			this.rest = String.join(" ", rest);
			this.value = Arithmetic.value(this.rest);
		}
	}

	/** Plain arithmetic: numbers, + - * / ^ and parentheses. */
	private static final class Arithmetic {
		private final String s;
		private int i;

		private Arithmetic(String s) {
			this.s = s.replaceAll("\\s+", "");
		}

		/** The value, or null if s is not plain arithmetic. */
		static Double value(String s) {
			Arithmetic a = new Arithmetic(s);
			try {
				double v = a.sum();
				return (a.i == a.s.length() && !a.s.isEmpty()) ? v : null;
			} catch (IllegalArgumentException e) {
				return null;
			}
		}

		private double sum() {
			double v = product();
			while (i < s.length() && (s.charAt(i) == '+' || s.charAt(i) == '-')) v = (s.charAt(i++) == '+') ? v + product() : v - product();
			return v;
		}

		private double product() {
			double v = unary();
			while (i < s.length() && (s.charAt(i) == '*' || s.charAt(i) == '/')) v = (s.charAt(i++) == '*') ? v * unary() : v / unary();
			return v;
		}

		private double unary() {
			if (i < s.length() && s.charAt(i) == '-') {
				i++;
				return -unary();
			}
			double v = atom();
			if (i < s.length() && s.charAt(i) == '^') {
				i++;
				return Math.pow(v, unary());
			}
			return v;
		}

		private double atom() {
			if (i < s.length() && s.charAt(i) == '(') {
				i++;
				double v = sum();
				if (i >= s.length() || s.charAt(i++) != ')') throw new IllegalArgumentException();
				return v;
			}
			int start = i;
			while (i < s.length() && (Character.isDigit(s.charAt(i)) || s.charAt(i) == '.')) i++;
			return Double.parseDouble(s.substring(start, i)); // NumberFormatException if there is no number
		}
	}

	private static final class Request {
		final String base;
		final String query;
		final Map<String, List<String>> params = new HashMap<String, List<String>>();

		Request(HttpExchange exchange) throws UnsupportedEncodingException {
			// Follow-up URLs are built from the Host header, so a client reaches this server again
			// by whatever address it used. The public service's URLs point at its own hosts.
			base = "http://" + exchange.getRequestHeaders().getFirst("Host");
			String raw = exchange.getRequestURI().getRawQuery();
			query = (raw == null) ? "" : raw;
			for (String pair : query.split("&")) {
				if (pair.isEmpty()) continue;
				int eq = pair.indexOf('=');
				String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
				params.computeIfAbsent(name, k -> new ArrayList<String>()).add(value);
			}
		}

		String first(String name) {
			List<String> values = all(name);
			return values.isEmpty() ? "" : values.get(0);
		}

		List<String> all(String name) {
			List<String> values = params.get(name);
			return (values == null) ? Collections.<String>emptyList() : values;
		}

		String imageType() {
			return all("format").contains("png") ? "image/png" : "image/gif";
		}

		String image(String text) {
			return base + "/stub/image?text=" + encode(text) + "&format=" + (all("format").contains("png") ? "png" : "gif")
					+ "&input=" + encode(first("input"));
		}

		String page(String title) {
			return base + "/stub/page?title=" + encode(title);
		}

		/** A follow-up URL carrying this request's parameters. */
		String follow(String path) {
			return base + path + "?" + query;
		}

		/** This request's formats as "&format=..." parameters. */
		String formats() {
			StringBuilder sb = new StringBuilder();
			for (String f : all("format")) sb.append("&format=").append(encode(f));
			return sb.toString();
		}

		static String encode(String s) {
			try {
				return URLEncoder.encode(s, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Writes XML; attributes are name/value pairs, and a null value leaves the attribute out. */
	private static final class Xml {
		private final StringBuilder sb = new StringBuilder();

		Xml open(String tag, String... attributes) {
			start(tag, attributes);
			sb.append(">\n");
			return this;
		}

		Xml empty(String tag, String... attributes) {
			start(tag, attributes);
			sb.append("/>\n");
			return this;
		}

		Xml text(String tag, String text) {
			sb.append('<').append(tag).append('>').append(escape(text)).append("</").append(tag).append(">\n");
			return this;
		}

		Xml close(String tag) {
			sb.append("</").append(tag).append(">\n");
			return this;
		}

		byte[] document() {
			return toString().getBytes(StandardCharsets.UTF_8);
		}

		@Override
		public String toString() {
			return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + sb;
		}

		private void start(String tag, String[] attributes) {
			sb.append('<').append(tag);
			for (int i = 0; i < attributes.length; i += 2) {
				if (attributes[i + 1] != null) sb.append(' ').append(attributes[i]).append("=\"").append(escape(attributes[i + 1])).append('"');
			}
		}

		/** Escapes markup and drops the control characters XML does not allow. */
		static String escape(String s) {
			return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
					.replaceAll("[\\x00-\\x08\\x0B\\x0C\\x0E-\\x1F]", "");
		}
	}
}
