/*
 * Holds one evaluation's outputs: the parsed input text, a flag for whether assumptions were made,
 * and exact and approximate result strings. All four are set in the constructor and read through
 * getters, and toString builds a one-line debug form.
 */
package com.fenvetra.nblite.mcore;

public class InstantMathResult {
	
	protected String parsedInput;
	protected boolean assumptionsMade;
	protected String exactResult;
	protected String approximateResult;
	
	public InstantMathResult(String parsedInput, boolean assumptionsMade, String exactResult, String approximateResult) {
		this.parsedInput = parsedInput;
		this.assumptionsMade = assumptionsMade;
		this.exactResult = exactResult;
		this.approximateResult = approximateResult;
	}
	
	public String getApproximateResult() {
		return approximateResult;
	}
	
	public boolean getAssumptionsMade() {
		return assumptionsMade;
	}
	
	public String getExactResult() {
		return exactResult;
	}
	
	public String getParsedInput() {
		return parsedInput;
	}
	
	public String toString() {		
		String s = "InstantMathResult (parsedInput=";
		
		// A null field prints nothing after its label instead of "null", e.g. a null exactResult
		// gives ", exactResult=," while "5" gives ", exactResult="5",".
		if (parsedInput != null)
			s += "\"" + parsedInput + "\"";

		s += ", assumptionsMade=";
		
		s += (assumptionsMade)? "true" : "false";

		s += ", exactResult=";
		
		if (exactResult != null)
			s += "\"" + exactResult + "\"";

		s += ", approximateResult=";
		
		if (approximateResult != null)
			s += "\"" + approximateResult + "\"";
		
		s += ")";		
			
		return s;
	}
}
