package com.fenvetra.nblite.mcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs in Robolectric's class loader like the app's own tests: the JVM lets only one class loader
 * load the native library, and the app's query field loads it there too.
 */
@RunWith(RobolectricTestRunner.class)
public class InstantMathNativeTest {

	@Test
	public void expressionGivesExactAndApproximateResults() {
		InstantMathResult r = InstantMath.getResult("1/2+1/3");
		assertEquals("5/6", r.getExactResult());
		assertEquals("0.8333333333", r.getApproximateResult());
	}

	@Test
	public void malformedInputFailsToParse() {
		InstantMathException e = assertThrows(InstantMathException.class, () -> InstantMath.getResult("2+*3"));
		assertEquals(InstantMathException.PARSE_FAILED, e.getError());
	}
}
