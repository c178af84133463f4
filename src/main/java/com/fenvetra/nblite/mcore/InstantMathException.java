/*
 * Wraps an integer error code in a checked exception; getError returns it, and toString turns the
 * four named codes into their constant names.
 */
package com.fenvetra.nblite.mcore;

// a checked exception carrying an InstantMath error code
@SuppressWarnings("serial")
public class InstantMathException extends Exception {
		
	public static final int UNEVALUATED   = 2;
	public static final int UNKNOWN       = 3;
	public static final int PARSE_FAILED  = 4;
	public static final int EVALUATE_FAILED = 5;	
	
	protected int error;
	
	public InstantMathException(int error) {
		this.error = error;
	}
		
	public int getError() {
		return error;
	}
	
	public String toString() {
		String s = "InstantMathException: ";
		// Any other code, such as 0 or 1, falls to default and leaves only the prefix, e.g.
		// "InstantMathException: ".
		switch (error) {
         case InstantMathException.UNEVALUATED:
        	 s += "UNEVALUATED";
             break;
         case InstantMathException.UNKNOWN:
        	 s += "UNKNOWN";
             break;
         case InstantMathException.PARSE_FAILED:
        	 s += "PARSE_FAILED";
             break;
         case InstantMathException.EVALUATE_FAILED:
        	 s += "EVALUATE_FAILED";
             break;
			 default:
			    // unable to determine detail
				break;
		}
		return s;
	}
}
