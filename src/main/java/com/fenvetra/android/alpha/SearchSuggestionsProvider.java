/*
 * Serves search suggestions through query only; insert, update, delete and getType do nothing.
 * Each call runs SearchResultsActivity.doSearch on the typed text and turns every match into one
 * cursor row: an ID, the display text and the serialized record as a string. That string comes
 * from writing a type byte and the record into an in-memory stream and mapping each byte to one
 * char.
 */
package com.fenvetra.android.alpha;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.fenvetra.android.alpha.activity.SearchResultsActivity;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Answers the search dialog's typed text (res/xml/searchable.xml) with the favorites and history
 * entries SearchResultsActivity.doSearch matches. A row's intent extra data is the type tag ('F'
 * for a favorite, 'H' for a history entry) and the record's bytes, which SearchResultsActivity reads
 * back when the row is picked.
 */
public class SearchSuggestionsProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		// Nothing to set up, so creation always reports success.
		return true;
	}

	/**
	 * selectionArgs[0] is the typed text (searchSuggestSelection " ?").
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// _ID is the row index, SUGGEST_COLUMN_TEXT_1 is the text shown in the list, and
		// SUGGEST_COLUMN_INTENT_EXTRA_DATA goes with the intent when the row is picked.
		MatrixCursor cursor = new MatrixCursor(new String[] {BaseColumns._ID,
				SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA});
		SearchResultsActivity.SearchMatchHolder[] holders = SearchResultsActivity.doSearch(selectionArgs[0]);
		for (int i = 0; i < holders.length; i++) {
			// A fresh stream per row, so each extra-data string holds exactly one tag and one
			// record.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			try {
				if (holders[i].favOrHistoryRecord instanceof FavoritesRecord) {
					// The tag goes first so the reader knows which record type follows; any match
					// that is not a FavoritesRecord is written as a HistoryRecord.
					out.writeByte('F');
					((FavoritesRecord) holders[i].favOrHistoryRecord).writeToStream(out);
				} else {
					out.writeByte('H');
					((HistoryRecord) holders[i].favOrHistoryRecord).writeToStream(out);
				}
			} catch (IOException e) {
				// The stream only wraps an in-memory array.
			}
			// One char a byte (ISO-8859-1), as SearchResultsActivity reads it back.
			cursor.addRow(new Object[] {i, holders[i].input, new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1)});
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Read-only: insert returns null, and delete and update report zero rows.
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
