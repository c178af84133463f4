package com.fenvetra.nblite.mcore;

public class InstantMath {
	
	// this loads the .so (.dll, jnilib)
	static {
        // If the native library cannot be found, class loading fails with an error.
        System.loadLibrary("InstantMath");
    }
	 
	// evaluates the input natively and returns an InstantMathResult
	public static native InstantMathResult getResult(String input);
		 
	// simple command line test
	public static void main(String[] args) {
		String input = "2+3";
		// Only the first argument is used; any others are ignored.
		if (args.length != 0)
			input = args[0];
		try {
			InstantMathResult r = getResult(input);
			System.out.println(input + " = " + r.getParsedInput() + " = " + r.getExactResult() + " = " + r.getApproximateResult());			
		}
		catch(Exception e) {
			System.out.println(e);
		}
	}
}
