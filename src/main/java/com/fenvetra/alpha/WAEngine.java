/*
 * Builds request URLs from engine-wide settings and a query's parameters, then fetches and parses
 * the answer through WAParser. Before returning, it downloads the thumbnails of related links and
 * examples. Settings and the caller-edited extra list are read anew on every request. performQuery
 * sends to the configured server and path, while performRecalculate reuses a URL from an earlier
 * answer and adds only the engine's own parameters.
 */
package com.fenvetra.alpha;

import com.fenvetra.alpha.net.WAHttpProvider;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends queries to the query service and parses its answers. The engine's settings are sent with
 * every request; a query's own parameter of the same name replaces the engine's.
 */
public class WAEngine {
	private final String appid;
	private final String server;
	private final String path;
	private final WAHttpProvider http;
	private final File downloadDir;
	/**
	 * Filled by the setters below. set() keeps one value per name, but addFormat adds, so several
	 * formats are sent side by side.
	 */
	private final WAQueryParameters settings = new WAQueryParameters();
	private final List<String[]> extraParams = new ArrayList<String[]>();

	/**
	 * @param server host or host:port
	 * @param path path of the query service, e.g. /v2/query.jsp
	 * @param http null for the default timeouts
	 * @param downloadDir where images are saved
	 */
	public WAEngine(String appid, String server, String path, WAHttpProvider http, File downloadDir) {
		this.appid = appid;
		this.server = server;
		this.path = path;
		// The provider, supplied or default, is handed to every parser, pod and image this engine
		// creates.
		this.http = (http != null) ? http : new WAHttpProvider();
		this.downloadDir = downloadDir;
	}

	/** Adds a content format to ask for: image (gif), png, plaintext, imagemap, minput, sound. */
	public void addFormat(String format) {
		settings.add("format", format);
	}

	/** null sends no unit system, leaving the choice to the server. */
	public void setMetric(Boolean metric) {
		// Clearing, rather than sending an empty value, leaves units out of the URL entirely.
		if (metric == null) settings.clear("units");
		else settings.set("units", metric.booleanValue() ? "metric" : "nonmetric");
	}

	public void setMagnification(double magnification) {
		settings.setMagnification(magnification);
	}

	public void setLanguageCode(String languageCode) {
		settings.set("languagecode", languageCode);
	}

	public void setCountryCode(String countryCode) {
		settings.set("countrycode", countryCode);
	}

	public void setRelatedLinks(boolean relatedLinks) {
		settings.set("relatedlinks", String.valueOf(relatedLinks));
	}

	public void setScanTimeout(double seconds) {
		settings.setScanTimeout(seconds);
	}

	public void setBanners(String banners) {
		settings.set("banners", banners);
	}

	/** The live list of extra {name, value} parameters sent with every request. */
	public List<String[]> getExtraParams() {
		return extraParams;
	}

	public WAHttpProvider getHttpProvider() {
		return http;
	}

	public WAQuery createQuery(String input) {
		return new WAQuery(input);
	}

	public WAQueryResult performQuery(WAQuery query) throws WAException {
		// server and path are joined with nothing between them, so path must begin with a slash.
		return result("http://" + server + path + "?" + queryString(query));
	}

	/** Fetches an answer from a URL the service gave (recalculate, generalization, related queries). */
	public WAQueryResult performRecalculate(String url) throws WAException {
		// A URL that already has a query part gets the parameters after &, otherwise after ?. With
		// a null query, only settings, extra parameters and appid are added.
		return result(url + (url.indexOf('?') < 0 ? "?" : "&") + queryString(null));
	}

	private WAQueryResult result(String url) throws WAException {
		WAQueryResult result = new WAParser(http, downloadDir).result(url);
		// These images are only acquired on the UI thread, where no network is allowed.
		for (WARelatedLink link : result.getRelatedLinks()) {
			if (link.getImage() != null) link.getImage().acquireImage();
		}
		for (WARelatedExample example : result.getRelatedExamples()) {
			if (example.getCategoryThumb() != null) example.getCategoryThumb().acquireImage();
		}
		return result;
	}

	private String queryString(WAQuery query) throws WAException {
		List<String[]> params = new ArrayList<String[]>();
		for (String[] p : settings.getParameters()) {
			// A setting is dropped whenever the query has any value under its name. For example,
			// engine formats plaintext and image with a query format of png send only png.
			if (query == null || query.values(p[0]).length == 0) params.add(p);
		}
		if (query != null) params.addAll(query.getParameters());
		// Order in the URL is: remaining settings, the query's parameters in the order set, extra
		// parameters, then appid and signature last.
		params.addAll(extraParams);
		params.add(new String[] { "appid", appid });
		if (query != null && query.signature != null) params.add(new String[] { "signature", query.signature });

		StringBuilder sb = new StringBuilder();
		try {
			for (String[] p : params) {
				if (sb.length() > 0) sb.append('&');
				// Names and values are form-encoded as UTF-8, so a space becomes + and any & or =
				// inside a value is escaped.
				sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=').append(URLEncoder.encode(p[1], "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this is not expected to be reached.
			throw new WAException(e);
		}
		return sb.toString();
	}
}
