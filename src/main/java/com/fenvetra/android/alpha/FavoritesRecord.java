/*
 * Holds one favorite query and converts it to and from its stream form. Reading delegates to
 * HistoryRecord.createFromStream and copies the input, assumptions and date from it; writeToStream
 * writes those same fields in the same order.
 */
package com.fenvetra.android.alpha;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A FavoritesRecord holds a query the user kept in Favorites: its input and assumptions.
 * It is written in the same data format as HistoryRecord.
 */
public class FavoritesRecord {

	public String input;
	public String[] assumptions;
	
	/**
	 * When the favorite was added, in seconds since the epoch (an int, as in HistoryRecord).
	 */
	public int dateInSeconds;
	
	/**
	 * Constructor for FavoritesRecord using the current time.
	 * @param input
	 * @param assumptions
	 */
	public FavoritesRecord(String input, String[] assumptions) {
		this.input = input;
		this.assumptions = assumptions;
		// Milliseconds are divided down to whole seconds and cast to int.
		dateInSeconds = (int)(System.currentTimeMillis() / 1000);
	}
	
	/**
	 * static method used to create a FavoritesRecord from a data stream
	 * @param inputStream
	 * @return null if problem reading from dataInputStream
	 */
	public static FavoritesRecord createFromStream(DataInputStream inputStream) {
		HistoryRecord record = HistoryRecord.createFromStream(inputStream);
		if (record == null)
			return null;
		FavoritesRecord favoritesRecord = new FavoritesRecord(record.input, record.assumptions);
		// The constructor stamped the current time, so the stored date is put back over it.
		favoritesRecord.dateInSeconds = record.dateInSeconds;
		return favoritesRecord;
	}
	
	/**
	 * writes a FavoritesRecord to a data stream
	 * @param outputStream
	 */
	public void writeToStream(DataOutputStream outputStream) throws IOException {
		outputStream.writeUTF(input);
		// The count is written as one byte, ahead of that many UTF strings; the date follows as a
		// 4-byte int.
		outputStream.writeByte(assumptions.length);
		for (String a: assumptions) {
			outputStream.writeUTF(a);
		}
		outputStream.writeInt(dateInSeconds);
	}
}
