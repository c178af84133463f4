/*
 * A Robolectric test that starts the local QueryServer, points the app's server setting at it,
 * builds the WolframAlpha launcher activity, and prints its visible texts plus a PNG of its window
 * under target. When the query property is set, it marks the licence as checked before the
 * activity starts. It then submits the query with the input view's Enter key, drives the main
 * looper until the query task ends, and prints the result pods and a second screenshot. The static
 * helpers share one server field and the main looper.
 */
package com.fenvetra.android.alpha;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvetra.alpha.WAImage;
import com.fenvetra.alpha.WAPlainText;
import com.fenvetra.alpha.WAPod;
import com.fenvetra.alpha.WAQueryResult;
import com.fenvetra.alpha.WASubpod;
import com.fenvetra.alpha.visitor.Visitable;
import com.fenvetra.android.alpha.activity.WolframAlpha;
import com.fenvetra.android.alpha.view.QueryInputView;
import com.fenvetra.stubs.QueryServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start: Robolectric hosts the app (the manifest's application class, the launcher
 * activity, the real resources) against the stand-in query server, which the app's `server`
 * setting ("local") points at. Prints what the screen shows and writes a PNG of the window.
 * With -Dquery=TEXT it begins behind the licence check, as a test does, types the query, presses
 * Enter and prints the result list. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	/** Port of the stand-in that res/values/arrays.xml names as server "local". */
	public static final int LOCAL_SERVER_PORT = 8090;
	/**
	 * Kept across calls so that startServer binds the port only once; stopServer clears it.
	 */
	private static QueryServer server;

	@Test
	public void start() throws Exception {
		startServer();
		String query = System.getProperty("query");
		// This must happen before startActivity so that the activity starts with the check already
		// done.
		if (query != null)
			WolframAlphaApplication.getApplication().setLicenseChecked(true);
		WolframAlpha activity = startActivity();
		printScreen(activity, "screen.png");
		if (query != null) {
			runQuery(activity, query);
			printResult(WolframAlphaApplication.getApplication().getQueryResult());
			printScreen(activity, "result.png");
		}
	}

	/** Starts the stand-in query server once and points the `server` setting at it. */
	public static void startServer() throws IOException {
		if (server == null)
			server = QueryServer.start(LOCAL_SERVER_PORT);
		WolframAlphaApplication app = WolframAlphaApplication.getApplication();
		// commit writes at once, so the stored setting is in place before setServer switches the
		// running app.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server", "local").commit();
		app.setServer("local");
	}

	public static void stopServer() {
		// Expects startServer to have run first, since server is null otherwise.
		server.stop();
		server = null;
	}

	public static WolframAlpha startActivity() {
		// setup drives the activity through create, start, resume and visible; idle then runs
		// whatever they posted to the main looper.
		ActivityController<WolframAlpha> controller = Robolectric.buildActivity(WolframAlpha.class).setup();
		idle();
		return controller.get();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types the query into the query field, presses Enter there and waits for the query to end. */
	public static void runQuery(WolframAlpha activity, String text) throws InterruptedException {
		QueryInputView input = (QueryInputView) activity.findViewById(R.id.query_text_view);
		input.setText(text);
		// Both the down and the up event are sent, so a listener acting on either one sees Enter.
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		waitForQuery();
	}

	/** Runs the main looper until the last query task has ended. */
	public static void waitForQuery() throws InterruptedException {
		// The task is read once, so this waits on the task current at that moment; null means no
		// query was started.
		QueryTask task = WolframAlphaApplication.getApplication().getQueryTask();
		// Example: a task still RUNNING keeps the loop going until idle runs its posted finish,
		// which sets FINISHED.
		waitUntil(() -> task == null || task.getStatus() == AsyncTask.Status.FINISHED);
	}

	/** Runs the main looper until the condition holds, as background work ends (at most 30 s). */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// The deadline is wall-clock time; the 20 ms sleeps give background threads time to post
		// back before the next idle.
		long deadline = System.currentTimeMillis() + 30000;
		idle();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline)
				throw new AssertionError("timed out");
			Thread.sleep(20);
			idle();
		}
	}

	private static void printResult(WAQueryResult result) {
		// Nothing is printed when no result has been stored.
		if (result == null)
			return;
		System.out.println("== result: " + result.getPods().length + " pods");
		for (WAPod pod : result.getPods()) {
			System.out.println("pod: " + pod.getTitle());
			for (WASubpod subpod : pod.getSubpods())
				for (Visitable content : subpod.getContents()) {
					// Content other than plain text and images is skipped.
					if (content instanceof WAPlainText)
						System.out.println("  text: " + ((WAPlainText) content).getText());
					else if (content instanceof WAImage)
						System.out.println("  image: " + ((WAImage) content).getFile());
				}
		}
	}

	/** Prints the text of every visible view and of a showing dialog, and writes a PNG. */
	private static void printScreen(WolframAlpha activity, String png) throws IOException {
		View root = activity.getWindow().getDecorView();
		System.out.println("== screen");
		printTexts(root);
		// Only the most recent dialog is checked, and only while it is still showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog");
			printTexts(dialog.getWindow().getDecorView());
		}
		// Each side is at least 1, since createBitmap rejects a zero size and the root may not be
		// laid out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target", png);
		// Creates the target directory, relative to the working directory, if it is missing.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== window written to " + file.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// A view that is not VISIBLE hides its whole subtree from the printout.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Empty texts are skipped so that only shown words are printed.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
