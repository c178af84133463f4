package com.fenvetra.android.alpha;

import com.fenvetra.alpha.WAQuery;
import com.fenvetra.alpha.WAQueryResult;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * A HistoryRecord contains a query and which stores to the History list.
 * 
 */
public class HistoryRecord implements Serializable {

	/**
	 * Records are stored with Java serialization; changing this value makes saved history files
	 * unreadable.
	 */
	private static final long serialVersionUID = -831878392490895553L;
	private static final String[] EMPTY_STRING_ARRAY = new String[0];
	public String input;
	public String[] assumptions;
	public List<String> assumptions_labels;
	
	/**
	 * dateInSeconds is used instead of Date class because we want to
	 * use readInt and writeInt in the DataInput/OutputStream to serialize.
	 */
	public int dateInSeconds; 
		
	public WAQueryResult queryResult;
	public WAQuery query;
	
	/**
	 * Constructor for HistoryRecord using the current time.
	 * @param queryResult
	 * @param query
	 */
	public HistoryRecord(WAQueryResult queryResult, WAQuery query) {
		this.input = query.getInput();
		this.assumptions = query.getAssumptions();
		this.assumptions_labels = WolframAlphaApplication.getApplication().assumptions_text.get(query);
		// Whole seconds since the epoch: 1,700,000,000,999 ms becomes 1,700,000,000.
		dateInSeconds = (int)(System.currentTimeMillis() / 1000);
		this.queryResult = queryResult;
		this.query = query;
	}
	
	/**
	 * Private Constructor for HistoryRecord.
	 */
	@SuppressWarnings("unused")
	private HistoryRecord() {}
	
	/**
	 * Constructor for HistoryRecord with an explicit date.
	 * @param query
	 * @param d
	 */
	public HistoryRecord(WAQuery query, Date d) {
		this.input = query.getInput();
		this.assumptions = query.getAssumptions();
		// Same truncation to seconds as the other constructor; queryResult, query and
		// assumptions_labels stay null.
		dateInSeconds = (int)(d.getTime() / 1000);
	}
	
	/**
	 * createKey makes the input+assumptions string used as the History key.
	 * @return a string consisting of the input+assumptions.
	 */
	public String createKey() {
		String s;
		// With no assumptions the key is the input alone.
		if (assumptions.length == 0)
			s = input;
		else {
			StringBuilder key = new StringBuilder(this.input);
			for (String assumption : assumptions) {
				key.append(assumption);
			}
			s = key.toString();
		}
		return s;
	}

	/**
	 * static method used to create a HistoryRecord from a data stream
	 * @param inputStream
	 * @return null if problem reading from dataInputStream
	 */
	public static HistoryRecord createFromStream(DataInputStream inputStream) {
		HistoryRecord historyRecord=null;
		try {
			HistoryRecord hr = new HistoryRecord();
			hr.input = inputStream.readUTF();
			// writeToStream stores the count with writeByte, and readByte is signed, so only up to
			// 127 assumptions round-trip; a larger count reads back negative and this method
			// returns null.
			int numAssumptions = inputStream.readByte();
			if (numAssumptions == 0) {
				hr.assumptions = EMPTY_STRING_ARRAY;
			} else {
				hr.assumptions = new String[numAssumptions];
				for (int i=0; i<numAssumptions; i++) {
					hr.assumptions[i] = inputStream.readUTF();
				}	
			}
			hr.dateInSeconds = inputStream.readInt();
			historyRecord = hr;
		} catch (Exception e) {}
		return historyRecord;
	}
	
	/**
	 * writes a HistoryRecord to a data stream
	 * @param outputStream
	 */
	public void writeToStream(DataOutputStream outputStream) throws IOException {
		outputStream.writeUTF(input);
		outputStream.writeByte(assumptions.length);
		for (String a: assumptions) {
			outputStream.writeUTF(a);
		}
		outputStream.writeInt(dateInSeconds);
	}
	
	/**
	 * inner class to provide Comparator interface to implement sort method
	 *
	 */
	static public class HistoryRecordComparator implements Comparator<HistoryRecord> {
	   @Override
	   public int compare(HistoryRecord h1, HistoryRecord h2) {
	       int t1 = h1.dateInSeconds;
	       int t2 = h2.dateInSeconds;
	       // Later time sorts first, so sorted lists run newest to oldest; equal times tie.
	       return (t1 < t2 ? 1 : t1 > t2 ? -1 : 0);
	   }
	}
}
