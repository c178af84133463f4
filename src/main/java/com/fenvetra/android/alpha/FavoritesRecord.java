package com.fenvetra.android.alpha;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A FavoritesRecord holds a query the user kept in Favorites: its input and assumptions.
 * It is written in the same data format as HistoryRecord.
 */
public class FavoritesRecord {

	private static final String[] EMPTY_STRING_ARRAY = new String[0];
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
		dateInSeconds = (int)(System.currentTimeMillis() / 1000);
	}
	
	private FavoritesRecord() {}

	/**
	 * static method used to create a FavoritesRecord from a data stream
	 * @param inputStream
	 * @return null if problem reading from dataInputStream
	 */
	public static FavoritesRecord createFromStream(DataInputStream inputStream) {
		FavoritesRecord favoritesRecord = null;
		try {
			FavoritesRecord fr = new FavoritesRecord();
			fr.input = inputStream.readUTF();
			// The count is a signed byte, as written by writeToStream: up to 127 assumptions
			// round-trip, and a negative count makes this method return null.
			int numAssumptions = (int) inputStream.readByte();
			if (numAssumptions == 0) {
				fr.assumptions = EMPTY_STRING_ARRAY;
			} else {
				fr.assumptions = new String[numAssumptions];
				for (int i=0; i<numAssumptions; i++) {
					fr.assumptions[i] = inputStream.readUTF();
				}
			}
			fr.dateInSeconds = inputStream.readInt();
			favoritesRecord = fr;
		} catch (Exception e) {}
		return favoritesRecord;
	}
	
	/**
	 * writes a FavoritesRecord to a data stream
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
}
