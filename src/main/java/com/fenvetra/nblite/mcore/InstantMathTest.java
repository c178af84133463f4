/*
 * Stress-tests the native evaluator from eight pool threads, with each task evaluating "2+2" and
 * printing its approximate result. The static testCount goes up in each constructor and down in
 * each run's finally, so it counts tasks created but not yet finished.
 */
package com.fenvetra.nblite.mcore;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class InstantMathTest implements Runnable {

	protected String input;
	protected static AtomicInteger testCount = new AtomicInteger();

	public InstantMathTest(String input) {
		this.input = input;
		testCount.incrementAndGet();
	}

	public static void main(String[] args) {	
		testConcurrency();
	}
	
	public static void testConcurrency() {
		ExecutorService threadExecutor = Executors.newFixedThreadPool(8);
		int c = 0;
		try {
			while (c < 100000) {
				Runnable r = new InstantMathTest("2+2");
				threadExecutor.submit(r);
				c++;
			}
			System.out.println("Parsed " + c + " inputs");
			threadExecutor.shutdown();
			// Each 10-second timeout returns false while tasks remain, and c minus testCount is
			// the finished count, e.g. 30000 pending prints "Evaluating 70000 of 100000".
			while (!threadExecutor.awaitTermination(10, TimeUnit.SECONDS)) {
				// prints progress about every 10 seconds
				System.out.println("Evaluating " + (c - testCount.get()) + " of " + c);
			}
			System.out.println("Evaluated " + c + " inputs");
		}
		catch (Exception e) {
			System.err.println(e);
		}
	}

	public void run() {
		try {			
				InstantMathResult r = InstantMath.getResult(input);
				if (r != null) {
						String approx = r.getApproximateResult();
						r.getExactResult();
						r.getParsedInput();
						System.out.print(approx);
				}
		}
		catch (Exception e) {
			System.out.println(e);
		}
		finally {
			// Runs in finally, so a failed evaluation still counts as finished.
			testCount.decrementAndGet();
		}
	}
}
