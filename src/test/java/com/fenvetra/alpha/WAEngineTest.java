/*
 * Drives WAEngine end to end against a QueryServer started once for the whole class, each test
 * building its engine through engine() so every request carries the same formats, scan timeout,
 * extra parameter and user agent. Queries go createQuery then performQuery. pod() finds a pod in
 * the result by id, and text() and image() read that pod's first subpod. Downloads land in a
 * TemporaryFolder that JUnit makes fresh for each test, so no test sees another's image files.
 * failure() turns the expected WAException into its cause, so a test can check which exception the
 * engine wrapped.
 */
package com.fenvetra.alpha;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenvetra.alpha.impl.WAPodImpl;
import com.fenvetra.alpha.net.WAHttpException;
import com.fenvetra.alpha.net.WAHttpProvider;
import com.fenvetra.alpha.visitor.Visitable;
import com.fenvetra.stubs.QueryServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.SocketTimeoutException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.SAXException;

/** The library against the stand-in query server, one test per flow the app takes. */
public class WAEngineTest {
	private static QueryServer server;

	/**
	 * A new folder for each test, handed to the engine as its download directory; JUnit deletes it
	 * after the test.
	 */
	@Rule
	public TemporaryFolder downloads = new TemporaryFolder();

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the server take any free port, which tests read back through server.port().
		server = QueryServer.start(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Set up as the app sets up its engine. */
	private WAEngine engine(int port, WAHttpProvider http) {
		// Tests pass null as the provider, except the timeout test, which passes one built with
		// its own two timeouts.
		WAEngine engine = new WAEngine("appid", "127.0.0.1:" + port, "/api/v2/query.jsp", http, downloads.getRoot());
		engine.addFormat("image");
		engine.addFormat("plaintext");
		engine.setMetric(null);
		engine.setScanTimeout(0.5);
		// An extra parameter is a name and value pair given as a two-element array.
		engine.getExtraParams().add(new String[] { "device", "Android" });
		engine.getHttpProvider().setUserAgent("test/1");
		return engine;
	}

	private WAQueryResult query(String input) throws WAException {
		// A fresh engine on every call, so queries in one test share no engine state.
		WAEngine engine = engine(server.port(), null);
		return engine.performQuery(engine.createQuery(input));
	}

	private static String text(WAPod pod) {
		// Only the first subpod is read: null when it holds no plain text, and an
		// ArrayIndexOutOfBoundsException when the pod has no subpods.
		for (Visitable v : pod.getSubpods()[0].getContents()) {
			if (v instanceof WAPlainText) return ((WAPlainText) v).getText();
		}
		return null;
	}

	private static WAImage image(WAPod pod) {
		for (Visitable v : pod.getSubpods()[0].getContents()) {
			if (v instanceof WAImage) return (WAImage) v;
		}
		return null;
	}

	private static WAPod pod(WAQueryResult result, String id) {
		for (WAPod pod : result.getPods()) {
			// The first pod with the id wins; null when none has it, so a later call on the result
			// fails the test.
			if (pod.getID().equals(id)) return pod;
		}
		return null;
	}

	/**
	 * Returns the cause of the WAException; the assertion requires every such failure to carry
	 * one.
	 */
	private static Throwable failure(WAEngine engine, String input) {
		try {
			engine.performQuery(engine.createQuery(input));
		} catch (WAException e) {
			assertNotNull(e.getCause());
			return e.getCause();
		}
		// Reached only when the query returned normally; fail() throws, so the return below never
		// runs.
		fail("no WAException");
		return null;
	}

	@Test
	public void queryGivesPodsWhoseImagesAreDownloaded() throws Exception {
		WAQueryResult result = query("2*(3+4) info");

		assertTrue(result.isSuccess());
		// An answer without recalculation or related queries gives empty strings, not null, for
		// both URLs.
		assertEquals("", result.getRecalculateURL());
		assertEquals("", result.getRelatedQueriesURL());
		assertEquals(0, result.getTimedoutScanners().length);
		assertEquals(2, result.getPods().length);
		WAPod input = result.getPods()[0];
		assertTrue(input instanceof WAPodImpl);
		assertEquals("2*(3+4) info", text(input));
		assertEquals("14", text(pod(result, "Result")));
		assertNull(input.getAsyncURL());
		// performQuery alone leaves images undownloaded, so the file is still null here.
		assertNull(image(input).getFile());

		// The same pod object is changed in place, so its hash code, not its identity, shows
		// whether acquireImages changed it.
		int before = input.hashCode();
		input.acquireImages();
		assertNotEquals("a pod's row must be rebuilt once its images arrive", before, input.hashCode());
		File file = image(input).getFile();
		assertNotNull(file);
		// The downloaded file must start with the GIF signature and decode with ImageIO.
		assertEquals("GIF8", new String(Files.readAllBytes(file.toPath()), 0, 4, "US-ASCII"));
		assertNotNull(ImageIO.read(file));
		// the units image of the infos comes with the pod's images
		WAUnits units = null;
		// Every info's contents are scanned, and the last WAUnits found is kept.
		for (WAInfo info : input.getInfos()) {
			for (Visitable v : info.getContents()) {
				if (v instanceof WAUnits) units = (WAUnits) v;
			}
		}
		assertNotNull(units.getImage().getFile());
		// The units image is downloaded to a file of its own, not the pod image's file.
		assertNotEquals(file, units.getImage().getFile());
	}

	@Test
	public void asyncPodIsFinishedInPlaceWithItsImages() throws Exception {
		// The async pod arrives with zero subpods and a URL for fetching the rest.
		WAPod pod = pod(query("async"), "Async");
		assertNotNull(pod.getAsyncURL());
		assertEquals(0, pod.getNumSubpods());
		int before = pod.hashCode();

		// finishAsync fills this same object, clears its async URL and downloads its images, as
		// the asserts below check.
		pod.finishAsync();

		assertNull(pod.getAsyncURL());
		assertEquals("async content of async", text(pod));
		assertNotNull(image(pod).getFile());
		assertNotEquals(before, pod.hashCode());
	}

	@Test
	public void recalculationIsMergedInPlaceByPosition() throws Exception {
		WAEngine engine = engine(server.port(), null);
		// The input asks the server for a recalculation and for two timed-out scanners.
		WAQueryResult result = engine.performQuery(engine.createQuery("1+1 recalc timedout"));
		assertEquals(2, result.getTimedoutScanners().length);
		assertTrue(result.getComputationView());
		WAPod oldInput = result.getPods()[0];
		WAPod answer = result.getPods()[1];

		// The same engine follows the recalculate URL that the first result carried.
		WAQueryResult recalc = engine.performRecalculate(result.getRecalculateURL());
		// Mutates result in place, taking pod objects from recalc itself rather than copies, as
		// the assertSame below checks.
		result.mergeRecalculateResult(recalc);

		// Recalculated (150) goes between Input (100) and Result (200); the new Input replaces the old one
		WAPod[] pods = result.getPods();
		assertEquals(3, pods.length);
		assertNotSame(oldInput, pods[0]);
		assertEquals("1+1 recalc timedout (recalculated)", text(pods[0]));
		assertEquals("Recalculated", pods[1].getID());
		assertSame(pod(recalc, "Recalculated"), pods[1]);
		// The untouched Result pod is the very object the first query returned.
		assertSame(answer, pods[2]);
	}

	@Test
	public void errorAnswerIsAResult() throws Exception {
		// An error answer from the server comes back as a result, not as an exception.
		WAQueryResult result = query("error");
		assertTrue(result.isError());
		assertFalse(result.isSuccess());
		assertTrue(result.getErrorMessage().length() > 0);
		assertEquals(0, result.getPods().length);
	}

	@Test
	public void timeoutIsHttpExceptionCausedBySocketTimeout() {
		// The server answers this input more slowly than the provider's timeout allows, so the
		// engine wraps the SocketTimeoutException in a WAHttpException.
		Throwable cause = failure(engine(server.port(), new WAHttpProvider(2000, 300)), "delay2");
		assertTrue(cause instanceof WAHttpException);
		assertTrue(cause.getCause() instanceof SocketTimeoutException);
	}

	@Test
	public void malformedAnswerIsParseError() {
		// An unparseable answer surfaces as the parser's SAXException, held as the WAException's
		// cause.
		assertTrue(failure(engine(server.port(), null), "malformed") instanceof SAXException);
	}

	@Test
	public void savedResultAndQueryReadBack() throws Exception {
		WAEngine engine = engine(server.port(), null);
		WAQuery query = engine.createQuery("2^10");
		// The assumption must come back unchanged after serialization.
		query.addAssumption("*C.x-_*Word-");
		WAQueryResult result = engine.performQuery(query);
		WAPod answer = pod(result, "Result");
		// Images are fetched before saving, so the restored pod can be checked to point at the
		// same file.
		answer.acquireImages();
		// Set so the test can check that the value survives serialization.
		result.setGeneralizationViewPosition(3);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Query and result share one stream and are read back in the order they were written.
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(query);
		out.writeObject(result);
		out.close();
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		WAQuery savedQuery = (WAQuery) in.readObject();
		WAQueryResult saved = (WAQueryResult) in.readObject();

		assertEquals("2^10", savedQuery.getInput());
		assertArrayEquals(new String[] { "*C.x-_*Word-" }, savedQuery.getAssumptions());
		assertEquals(3, saved.getGeneralizationViewPosition());
		WAPod savedAnswer = pod(saved, "Result");
		assertTrue(savedAnswer instanceof WAPodImpl);
		assertEquals("1024", text(savedAnswer));
		// Files compare by path, so the restored image refers to the same download.
		assertEquals(image(answer).getFile(), image(savedAnswer).getFile());
		// a restored image downloads again, without the engine, once its file is gone
		File file = image(savedAnswer).getFile();
		assertTrue(file.delete());
		// acquireImage must re-create the file at the same path.
		image(savedAnswer).acquireImage();
		assertTrue(file.exists());
	}
}
