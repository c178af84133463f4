/*
 * Turns the bytes a WAHttpProvider returns into a DOM tree and walks that tree once into
 * WAQueryResult, WAPod and their content objects. result and pod are the two entry points: each
 * fetches, parses, and maps elements by tag name, wrapping any runtime failure during mapping in
 * WAException. Each parser carries its engine's provider and download directory, and every pod and
 * image it creates keeps them, so later downloads and async fetches use the same settings. Unknown
 * tags are skipped everywhere, and only direct children are examined.
 */
package com.fenvetra.alpha;

import com.fenvetra.alpha.impl.WAPodImpl;
import com.fenvetra.alpha.net.WAHttpException;
import com.fenvetra.alpha.net.WAHttpProvider;
import com.fenvetra.alpha.visitor.Visitable;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Fetches answers and reads them into the result tree. The XML vocabulary:
 *
 * <pre>
 * answer    success error message timedout="a,b" datatypes="a,b" recalculate="url" related="url"
 *           children: pod banner assumption warning reinterpret source relatedlink didyoumean
 *           tip relatedexample languagemessage futuretopic examplepage generalization relatedquery
 * pod       title id position error async="url"; children: subpod state statelist info definition note
 *           (an async URL answers with a pod element)
 * subpod    children (the contents): img text minput imagemap
 * img       src type="image/gif"
 * imagemap  children: area left top right bottom query weburl assumption title oneclick
 * state     name input;  statelist: children state (one state with several names)
 * info      text; children: img link units(img)
 * link      text url;   definition word description;   note: text
 * banner    title; children: img state statelist
 * assumption type; children: value description input
 * warning   type text;   reinterpret text new; children: alternative (text)
 * source    url text;    relatedlink url text source excerpt; child img
 * relatedexample input description category; child img
 * languagemessage english other;  futuretopic topic message;  examplepage category
 * generalization topic description url;  didyoumean, tip, relatedquery: text
 * </pre>
 */
final class WAParser {
	/**
	 * Null for pods restored from serialization, whose http field is transient; provider()
	 * substitutes a default at each use.
	 */
	private final WAHttpProvider http;
	private final File downloadDir;

	WAParser(WAHttpProvider http, File downloadDir) {
		this.http = http;
		this.downloadDir = downloadDir;
	}

	/**
	 * Creates a new default provider for every null, so such calls share nothing.
	 */
	static WAHttpProvider provider(WAHttpProvider http) {
		return (http != null) ? http : new WAHttpProvider();
	}

	WAQueryResult result(String url) throws WAException {
		try {
			return result(fetch(url));
		} catch (RuntimeException e) {
			throw new WAException(e);
		}
	}

	WAPod pod(String url) throws WAException {
		try {
			// Used by WAPod.finishAsync, whose async URL answers with a pod element as root.
			return pod(fetch(url));
		} catch (RuntimeException e) {
			throw new WAException(e);
		}
	}

	private Element fetch(String url) throws WAException {
		byte[] body;
		try {
			// I/O failures get a WAHttpException cause, as WAException documents.
			body = provider(http).get(url);
		} catch (IOException e) {
			throw new WAException(new WAHttpException(e));
		}
		try {
			// A new factory is made for each fetch, with default settings: not namespace-aware and
			// not validating.
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			// DefaultHandler ignores warnings and recoverable errors instead of reporting them,
			// while fatal errors still throw SAXException.
			builder.setErrorHandler(new DefaultHandler());
			// Parsing from raw bytes lets the parser take the encoding from the XML declaration.
			return builder.parse(new ByteArrayInputStream(body)).getDocumentElement();
		} catch (SAXException | IOException | ParserConfigurationException e) {
			throw new WAException(e);
		}
	}

	private WAQueryResult result(Element e) {
		WAQueryResult r = new WAQueryResult();
		// bool is true only for exactly "true", so an absent attribute reads as false.
		r.success = bool(e, "success");
		r.error = bool(e, "error");
		r.errorMessage = attrOrNull(e, "message");
		r.timedoutScanners = list(e, "timedout");
		r.dataTypes = list(e, "datatypes");
		// getAttribute returns an empty string when the attribute is absent, so these URLs are
		// never null, unlike message.
		r.recalculateURL = e.getAttribute("recalculate");
		r.relatedQueriesURL = e.getAttribute("related");
		// Stays empty unless a languagemessage element sets it to {english, other}. The last such
		// element wins, as for futuretopic, examplepage and generalization.
		r.languageMessage = new String[0];

		List<WAPod> pods = new ArrayList<WAPod>();
		List<WABanner> banners = new ArrayList<WABanner>();
		List<WAAssumption> assumptions = new ArrayList<WAAssumption>();
		List<WAWarning> warnings = new ArrayList<WAWarning>();
		List<WASourceInfo> sources = new ArrayList<WASourceInfo>();
		List<WARelatedLink> relatedLinks = new ArrayList<WARelatedLink>();
		List<WARelatedExample> relatedExamples = new ArrayList<WARelatedExample>();
		List<String> didYouMeans = new ArrayList<String>();
		List<String> tips = new ArrayList<String>();
		List<String> relatedQueries = new ArrayList<String>();
		// Children are read in document order, so each array keeps the order of the answer.
		for (Element c : children(e, null)) {
			switch (c.getTagName()) {
			case "pod":
				pods.add(pod(c));
				break;
			case "banner":
				banners.add(new WABanner(c.getAttribute("title"), contents(c), states(c)));
				break;
			case "assumption":
				// Only value children count; an assumption with none gives two empty arrays.
				List<Element> values = children(c, "value");
				String[] descriptions = new String[values.size()];
				String[] inputs = new String[values.size()];
				for (int i = 0; i < descriptions.length; i++) {
					descriptions[i] = values.get(i).getAttribute("description");
					inputs[i] = values.get(i).getAttribute("input");
				}
				assumptions.add(new WAAssumption(c.getAttribute("type"), descriptions, inputs));
				break;
			case "warning":
				warnings.add(new WAWarning(c.getAttribute("type"), c.getAttribute("text")));
				break;
			case "reinterpret":
				// Reinterpretations are stored among the warnings, as a WAWarning subtype.
				warnings.add(new WAReinterpretWarning(c.getAttribute("text"), c.getAttribute("new"), texts(c, "alternative")));
				break;
			case "source":
				sources.add(new WASourceInfo(c.getAttribute("url"), c.getAttribute("text")));
				break;
			case "relatedlink":
				// excerpt stays null when absent, and image(c) takes only the first img child.
				relatedLinks.add(new WARelatedLink(c.getAttribute("url"), c.getAttribute("text"), c.getAttribute("source"),
						attrOrNull(c, "excerpt"), image(c)));
				break;
			case "relatedexample":
				relatedExamples.add(new WARelatedExample(c.getAttribute("input"), c.getAttribute("description"),
						attrOrNull(c, "category"), image(c)));
				break;
			case "didyoumean":
				// getTextContent joins all nested text of the element.
				didYouMeans.add(c.getTextContent());
				break;
			case "tip":
				tips.add(c.getTextContent());
				break;
			case "relatedquery":
				relatedQueries.add(c.getTextContent());
				break;
			case "languagemessage":
				r.languageMessage = new String[] { c.getAttribute("english"), c.getAttribute("other") };
				break;
			case "futuretopic":
				r.futureTopic = new WAFutureTopic(c.getAttribute("topic"), c.getAttribute("message"));
				break;
			case "examplepage":
				r.examplePage = new WAExamplePage(c.getAttribute("category"));
				break;
			case "generalization":
				r.generalization = new WAGeneralization(c.getAttribute("topic"), attrOrNull(c, "description"), c.getAttribute("url"));
				break;
			}
		}
		r.pods = pods.toArray(new WAPod[pods.size()]);
		r.banners = banners.toArray(new WABanner[banners.size()]);
		r.assumptions = assumptions.toArray(new WAAssumption[assumptions.size()]);
		r.warnings = warnings.toArray(new WAWarning[warnings.size()]);
		r.sources = sources.toArray(new WASourceInfo[sources.size()]);
		r.relatedLinks = relatedLinks.toArray(new WARelatedLink[relatedLinks.size()]);
		r.relatedExamples = relatedExamples.toArray(new WARelatedExample[relatedExamples.size()]);
		r.didYouMeans = didYouMeans.toArray(new String[didYouMeans.size()]);
		r.tips = tips.toArray(new String[tips.size()]);
		r.relatedQueries = relatedQueries.toArray(new String[relatedQueries.size()]);
		// Called only after every array has been filled.
		r.init();
		return r;
	}

	private WAPod pod(Element e) {
		// Always a WAPodImpl, since WAPod is abstract.
		WAPod pod = new WAPodImpl();
		pod.title = e.getAttribute("title");
		pod.id = e.getAttribute("id");
		// position must be a decimal integer. An absent one gives an empty string, which parseInt
		// rejects, failing the whole answer.
		pod.position = Integer.parseInt(e.getAttribute("position"));
		pod.error = bool(e, "error");
		// Null marks a complete pod; WAPod.finishAsync fetches from a non-null one.
		pod.asyncURL = attrOrNull(e, "async");
		List<Element> subpods = children(e, "subpod");
		pod.subpods = new WASubpod[subpods.size()];
		// One WASubpod per subpod child, in order, each built from that child's contents.
		for (int i = 0; i < pod.subpods.length; i++) pod.subpods[i] = new WASubpod(contents(subpods.get(i)));
		pod.podStates = states(e);
		List<Element> infos = children(e, "info");
		pod.infos = new WAInfo[infos.size()];
		for (int i = 0; i < pod.infos.length; i++) pod.infos[i] = new WAInfo(infos.get(i).getAttribute("text"), contents(infos.get(i)));
		List<Element> definitions = children(e, "definition");
		pod.definitions = new WADefinition[definitions.size()];
		for (int i = 0; i < pod.definitions.length; i++) {
			pod.definitions[i] = new WADefinition(definitions.get(i).getAttribute("word"), definitions.get(i).getAttribute("description"));
		}
		String[] notes = texts(e, "note");
		pod.notes = new WANote[notes.length];
		for (int i = 0; i < notes.length; i++) pod.notes[i] = new WANote(notes[i]);
		// Passed on so that finishAsync and acquireImages use this engine's provider and download
		// directory.
		pod.http = http;
		pod.downloadDir = downloadDir;
		return pod;
	}

	private Visitable[] contents(Element e) {
		List<Visitable> contents = new ArrayList<Visitable>();
		for (Element c : children(e, null)) {
			switch (c.getTagName()) {
			case "img":
				// Bound to the parser's download directory but not downloaded here.
				contents.add(newImage(c));
				break;
			case "text":
				contents.add(new WAPlainText(c.getTextContent()));
				break;
			case "minput":
				contents.add(new WAMathematicaInput(c.getTextContent()));
				break;
			case "imagemap":
				contents.add(imageMap(c));
				break;
			case "link":
				contents.add(new WALink(c.getAttribute("text"), c.getAttribute("url")));
				break;
			case "units":
				// Wraps the image of the first img child of the units element.
				contents.add(new WAUnits(image(c)));
				break;
			}
		}
		return contents.toArray(new Visitable[contents.size()]);
	}

	private WAImageMap imageMap(Element e) {
		List<Element> areas = children(e, "area");
		int n = areas.size();
		// n counts area children only; other children of imagemap are skipped.
		int[][] rects = new int[n][];
		String[] queries = new String[n], webURLs = new String[n], assumptions = new String[n], titles = new String[n];
		boolean[] oneclicks = new boolean[n];
		for (int i = 0; i < n; i++) {
			Element a = areas.get(i);
			// A missing coordinate throws NumberFormatException, which result() or pod() turns
			// into WAException.
			rects[i] = new int[] { Integer.parseInt(a.getAttribute("left")), Integer.parseInt(a.getAttribute("top")),
					Integer.parseInt(a.getAttribute("right")), Integer.parseInt(a.getAttribute("bottom")) };
			queries[i] = a.getAttribute("query");
			webURLs[i] = a.getAttribute("weburl");
			assumptions[i] = a.getAttribute("assumption");
			titles[i] = a.getAttribute("title");
			oneclicks[i] = bool(a, "oneclick");
		}
		return new WAImageMap(rects, queries, webURLs, assumptions, titles, oneclicks);
	}

	/** States and state lists among the children of e. */
	private static WAPodState[] states(Element e) {
		List<WAPodState> states = new ArrayList<WAPodState>();
		for (Element c : children(e, null)) {
			List<Element> options;
			// A lone state becomes a one-option WAPodState, and a statelist one option per state
			// child. Both kinds interleave in document order.
			if (c.getTagName().equals("state")) {
				options = new ArrayList<Element>();
				options.add(c);
			} else if (c.getTagName().equals("statelist")) {
				options = children(c, "state");
			} else {
				continue;
			}
			String[] names = new String[options.size()];
			String[] inputs = new String[options.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = options.get(i).getAttribute("name");
				inputs[i] = options.get(i).getAttribute("input");
			}
			states.add(new WAPodState(names, inputs));
		}
		return states.toArray(new WAPodState[states.size()]);
	}

	/** The image of the first img child of e, or null. */
	private WAImage image(Element e) {
		List<Element> images = children(e, "img");
		// Any img children after the first are ignored.
		return images.isEmpty() ? null : newImage(images.get(0));
	}

	private WAImage newImage(Element img) {
		String url = img.getAttribute("src");
		String type = img.getAttribute("type");
		// type image/gif gives .gif and image/png gives .png; a type without the image/ prefix, or
		// none, gives no extension.
		String extension = type.startsWith("image/") ? "." + type.substring(6) : "";
		try {
			// MD5 of the URL's UTF-8 bytes: equal URLs always give equal names.
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
			// Signum 1 keeps the number non-negative, and %032x pads it to 32 hex digits, so every
			// name is img plus 32 digits plus the extension.
			String name = String.format("img%032x%s", new BigInteger(1, digest), extension);
			return new WAImage(url, new File(downloadDir, name), http);
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this is not expected to be reached.
			throw new IllegalStateException(e);
		}
	}

	/** Element children of e, only those named tag unless tag is null. */
	private static List<Element> children(Element e, String tag) {
		List<Element> children = new ArrayList<Element>();
		// Walks direct children only; grandchildren with the same tag are not collected.
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (tag == null || ((Element) n).getTagName().equals(tag))) children.add((Element) n);
		}
		return children;
	}

	private static String[] texts(Element e, String tag) {
		List<Element> children = children(e, tag);
		String[] texts = new String[children.size()];
		for (int i = 0; i < texts.length; i++) texts[i] = children.get(i).getTextContent();
		return texts;
	}

	private static boolean bool(Element e, String name) {
		// Case-sensitive: "True" or "1" read as false.
		return e.getAttribute(name).equals("true");
	}

	private static String attrOrNull(Element e, String name) {
		// hasAttribute tells absent from empty, which getAttribute alone cannot.
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	/** A comma-separated attribute; empty if absent. */
	private static String[] list(Element e, String name) {
		String value = e.getAttribute(name);
		// split drops trailing empty fields: "a,b" gives {a, b}, and "a," gives {a}.
		return value.isEmpty() ? new String[0] : value.split(",");
	}
}
