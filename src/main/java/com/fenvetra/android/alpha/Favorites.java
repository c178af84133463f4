/*
 * Loads the saved favorites once, in the constructor, and keeps them in memory in adding order.
 * add and delete change the list and then rewrite the whole file through write, so the file
 * mirrors the list. The public methods are synchronized on this object, which also covers write
 * because it is only called from them.
 */
package com.fenvetra.android.alpha;

import android.content.Context;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Favorites keeps the queries the user marked as favorites, in the order they were added.
 * They are kept in one app-private file, rewritten on every change.
 */
public class Favorites {

	/**
	 * Name of the app-private file: an int record count, then each record as written by
	 * FavoritesRecord.writeToStream.
	 */
	private static final String FAVORITES_FILE = "favorites";
	
	/**
	 * Guarded by this object's lock; index order is adding order.
	 */
	private List<FavoritesRecord> favorites = new ArrayList<FavoritesRecord>();
	private Context context;
	
	/**
	 * Constructor for Favorites; reads the favorites file.
	 */
	public Favorites(Context context) {
		this.context = context;
		DataInputStream dataIn = null;
		// A missing file, as before anything was ever saved, ends in FileNotFoundException and an
		// empty list; any other read failure keeps the records read so far.
		try {
			dataIn = new DataInputStream(context.openFileInput(FAVORITES_FILE));
			int numRecs = dataIn.readInt();
			for (int i = 0; i < numRecs; i++) {
				FavoritesRecord fr = FavoritesRecord.createFromStream(dataIn);
				// A record that can't be read ends the usable data.
				if (fr == null) {
					break;
				}
				favorites.add(fr);
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			Log.e("Wolfram|Alpha", "Favorites", e);
		} finally {
			if (dataIn != null) {
				try {
					dataIn.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	public synchronized int numFavorites() {
		return favorites.size();
	}
	
	public synchronized FavoritesRecord get(int index) {
		return favorites.get(index);
	}
	
	/**
	 * Adds a query to the end of Favorites and saves the file. A query already there with the
	 * same input and assumptions is not added again.
	 * @param input
	 * @param assumptions
	 */
	public synchronized void add(String input, String[] assumptions) {
		for (FavoritesRecord fr : favorites) {
			// Arrays.equals compares the assumptions element by element, and two null arrays count
			// as equal.
			if (fr.input.equals(input) && Arrays.equals(fr.assumptions, assumptions)) {
				return;
			}
		}
		favorites.add(new FavoritesRecord(input, assumptions));
		write();
	}
	
	/**
	 * Removes the favorite at index and saves the file.
	 * @param index
	 */
	public synchronized void delete(int index) {
		// An index outside the list throws IndexOutOfBoundsException before the file is touched.
		favorites.remove(index);
		write();
	}
	
	private void write() {
		DataOutputStream dataOut = null;
		try {
			// MODE_PRIVATE truncates, so the file always holds exactly the current list.
			dataOut = new DataOutputStream(context.openFileOutput(FAVORITES_FILE, Context.MODE_PRIVATE));
			// A failed write is only logged, so the list in memory and the file can differ until
			// the next successful write.
			dataOut.writeInt(favorites.size());
			for (FavoritesRecord fr : favorites) {
				fr.writeToStream(dataOut);
			}
		} catch (IOException e) {
			Log.e("Wolfram|Alpha", "Favorites.write", e);
		} finally {
			if (dataOut != null) {
				try {
					dataOut.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
