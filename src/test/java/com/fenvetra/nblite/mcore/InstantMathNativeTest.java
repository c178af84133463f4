/*
 * Captures standard output while running two command-line programs of the native math core. One
 * prints each form of an input's result, or the exception of a malformed input. The other prints a
 * digit for each evaluated input, then a closing count.
 */
package com.fenvetra.nblite.mcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs in Robolectric's class loader like the app's own tests: the JVM lets only one class loader
 * load the native library, and the app's query field loads it there too.
 */
@RunWith(RobolectricTestRunner.class)
public class InstantMathNativeTest {

	/** What the program prints while it runs. */
	private static String printed(Runnable program) {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			program.run();
		} finally {
			// Restored in finally, so a program that throws does not leave later tests printing
			// into this buffer.
			System.setOut(out);
		}
		return bytes.toString();
	}

	@Test
	public void commandLinePrintsTheResultsOfItsInputAndTheExceptionOfAMalformedOne() {
		assertEquals("1/2+1/3 = 1/2+1/3 = 5/6 = 0.8333333333\n", printed(() -> InstantMath.main(new String[] { "1/2+1/3" })));
		assertEquals("InstantMathException: PARSE_FAILED\n", printed(() -> InstantMath.main(new String[] { "2+*3" })));
	}

	@Test
	public void concurrencyTestEndsWithAllItsInputsEvaluated() {
		String out = printed(() -> InstantMathTest.main(new String[0]));
		assertTrue(out.endsWith("Evaluated 100000 inputs\n"));
		// The pattern removes every line that starts with a capital letter, the closing count
		// among them. What remains must be exactly the digits, printed with no newline between
		// them.
		assertEquals("4".repeat(100000), out.replaceAll("[A-Z][^\n]*\n", "")); // each input's approximate result
	}
}
