package com.fenvetra.android.alpha;

import android.content.Context;
import android.util.Log;

import com.fenvetra.alpha.WAQuery;
import com.fenvetra.alpha.WAQueryResult;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * History is a class that keeps track of the queries entered by the user.
 * Today's queries are kept in one file, older queries in a permanent file.
 * 
 */
public class History {
	
	/**
	 * Name of the app-private file holding only the current day's records; it is overwritten on
	 * each save.
	 */
	private static final String TODAYS_HISTORY_FILE = "history_today";
	/**
	 * Name of the app-private permanent file; past days' records are appended to it, one block per
	 * day.
	 */
	private static final String HISTORY_FILE = "history";
	/**
	 * Every block starts with this int; readers treat any other value as the end of usable data.
	 */
	private static final int SERIALIZATION_CODE = 1;
	private static final HistoryRecord[] EMPTY_ARRAY;
	
	/**
	 * Keyed by input followed by every assumption, with no separator, so re-entering the same
	 * query replaces the earlier record.
	 */
	private HashMap<String, HistoryRecord> todaysHistory;
	/**
	 * Day and year of the records in todaysHistory; comparing both means the same day-of-year in
	 * another year still counts as a new day.
	 */
	private int dayOfTodaysHistory;
	private int yearOfTodaysHistory;
	private Context context;
		
	private static WolframAlphaApplication app = WolframAlphaApplication.getApplication();
	
	/**
	 * Constructor for History.
	 */
	public History(Context context) {
		this.context = context;
		Calendar date = Calendar.getInstance();
		yearOfTodaysHistory = date.get(Calendar.YEAR);
		dayOfTodaysHistory = date.get(Calendar.DAY_OF_YEAR);
		// Empty when the file is missing, unreadable or written with another code; slots may be
		// null.
		HistoryRecord[] todaysHistoryArray = readTodaysHistory();
		// The saved day (the first record's date) is loaded as the current day; if it is an
		// earlier day, the next add appends it to the permanent file, as on a day change.
		if (todaysHistoryArray.length > 0) {
			HistoryRecord h = todaysHistoryArray[0];
			if (h != null) {
				date = Calendar.getInstance();
				// The cast to long comes before multiplying; 1,700,000,000 s * 1000 would overflow
				// int.
				date.setTimeInMillis((long)h.dateInSeconds * 1000);
				yearOfTodaysHistory = date.get(Calendar.YEAR);
				dayOfTodaysHistory = date.get(Calendar.DAY_OF_YEAR);
			}
		}
		todaysHistory = new HashMap<String, HistoryRecord>(30);
		for (HistoryRecord h : todaysHistoryArray) {
			if (h != null) {
				// Built the same way as HistoryRecord.createKey so that later add calls find these
				// records.
				String key = h.input;
				for (String assumption : h.assumptions) {
					key += assumption;
				}
				todaysHistory.put(key, h);
			}
		}
	}
		
	/**
	 * Adds a query to History.
	 * @param queryResult
	 * @param query
	 */
	public synchronized void add(WAQueryResult queryResult, WAQuery query) {
		Calendar now = Calendar.getInstance();
		// Before the first add of a new day, the previous day's records are appended to the
		// permanent file and dropped from memory.
		if (dayOfTodaysHistory != now.get(Calendar.DAY_OF_YEAR) || 
				yearOfTodaysHistory != now.get(Calendar.YEAR)) {
			appendTodaysHistoryToFull();
			todaysHistory.clear();
			dayOfTodaysHistory = now.get(Calendar.DAY_OF_YEAR);
			yearOfTodaysHistory = now.get(Calendar.YEAR);
		}
		HistoryRecord hr = new HistoryRecord(queryResult, query);
		String key = hr.createKey();
		HistoryRecord h = todaysHistory.get(key);
		if (h != null) {
			// remove it so it will be added to the end of the list
			todaysHistory.remove(key);
		}
		todaysHistory.put(key, hr);
	}
	
	/**
     * write today's history to file
     */
    public synchronized void writeTodaysHistory() {
    	try {
            // MODE_PRIVATE truncates, so the file always holds exactly the current map.
            FileOutputStream fos = context.openFileOutput(TODAYS_HISTORY_FILE, Context.MODE_PRIVATE);
            write(fos, todaysHistory.values());
    	} catch (FileNotFoundException e) {
    		Log.e("Wolfram|Alpha", "writeTodaysHistory", e);
    	}
    }

	/**
	 * get full history from permanent history file and the in-memory
	 * entries of today's history
	 * @return HistoryRecord[]
	 */
	public synchronized HistoryRecord[] getFullHistory() {
		List<HistoryRecord> historyRecs = new LinkedList<HistoryRecord>();
		DataInputStream dataIn = null;
		try { 
            // A missing permanent file is not an error: the result then holds only today's
            // in-memory records.
            FileInputStream fis = context.openFileInput(HISTORY_FILE);
            dataIn = new DataInputStream(fis);  
            
	        // Reading stops at the end of the file, at the first block whose code does not match
	        // or at one that cannot be read.
	        while (fis.available() > 0) {
	            int code = dataIn.readInt();
	            if (code == SERIALIZATION_CODE) {
	            	dataIn.readInt(); // the record count; the list that follows carries its own
	            	createFromStream(fis);
	            	historyRecs.addAll(historyRecordList);
	            } else {
	            	break;
	            }
	        }
            
		} catch (FileNotFoundException e) {	
		} catch (Exception e) {
    		Log.e("Wolfram|Alpha", "getFullHistory", e);
		} finally {
			if (dataIn != null) {
				try {
					dataIn.close();
				} catch (IOException e) {
				}
			}
		}
		// Today's records come from memory, not from the today file, so unsaved adds are included.
		historyRecs.addAll(todaysHistory.values());
	
		// Newest first; see HistoryRecordComparator.
		Collections.sort(historyRecs, new HistoryRecord.HistoryRecordComparator());
		return historyRecs.toArray(new HistoryRecord[historyRecs.size()]);
	}
	
	/**
	 * clear history, i.e. clear today's in-memory history and empty the permanent history file
	 */
	public synchronized void clear() {
		todaysHistory.clear();
		try {
			// Opening in MODE_PRIVATE and closing at once leaves the permanent file with zero
			// bytes. The today file on disk is not touched here.
			FileOutputStream fos = context.openFileOutput(HISTORY_FILE, Context.MODE_PRIVATE);
            if (fos != null) {
            	fos.close();
            }
		} catch (IOException e) {
			Log.e("Wolfram|Alpha", "clear", e);
		}
	}
	
	private synchronized HistoryRecord[] readTodaysHistory() {
		HistoryRecord[] historyArray = EMPTY_ARRAY;
		DataInputStream dataIn = null;
		
		try { 
            FileInputStream fis = context.openFileInput(TODAYS_HISTORY_FILE);
            dataIn = new DataInputStream(fis);
            
            int code = dataIn.readInt();
            if (code == SERIALIZATION_CODE) {
	            // The count written by write; the array is sized from it, and any slot the list
	            // does not fill stays null, which the constructor skips.
	            int numRecs = dataIn.readInt();
	            historyArray = new HistoryRecord[numRecs];
	            
	            createFromStream(fis);
            	if (historyRecordList != null) {
		            for (int i = 0; i < historyRecordList.size(); i++) {
		                historyArray[i] = historyRecordList.get(i);
		            }
            	} else {
            		throw new IOException("Could not read history record");
            	}
            }
        
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
    		// On any other failure the array built so far is returned, possibly partly filled.
    		Log.e("Wolfram|Alpha", "readTodaysHistory", e);
		} finally {
			if (dataIn != null) {
				try {
					dataIn.close();
				} catch (IOException e) {
				}
			}
		}
		return historyArray;
	}
	
	private synchronized void appendTodaysHistoryToFull() {
		// An empty day writes nothing, so no empty blocks reach the permanent file.
		if (todaysHistory.size() > 0) {
			try {
	            FileOutputStream fos = context.openFileOutput(HISTORY_FILE, 
	            		Context.MODE_APPEND);
	            write(fos, todaysHistory.values());
			} catch (FileNotFoundException e) {
				Log.e("Wolfram|Alpha", "appendTodaysHistoryToFull", e);
			}
		}
	}
	
	private synchronized void write(FileOutputStream fos, Collection<HistoryRecord> history) {
		DataOutputStream dataOut = null;
		try {
            dataOut = new DataOutputStream(fos);
            // Block layout: int code, int record count, then the record list as one
            // Java-serialized object.
            dataOut.writeInt(SERIALIZATION_CODE);
            
            dataOut.writeInt(history.size());
            // The static list is replaced on every write and is what writeToStream serializes.
            historyRecordList = new ArrayList<HistoryRecord>();
            for (HistoryRecord h : history) {
            	historyRecordList.add(h);
            }
            writeToStream(fos);
            
        } catch (IOException e) {
        	Log.e("Wolfram|Alpha", "write", e);
        } finally {
        	if (dataOut != null) {
				try {
					dataOut.flush();
					dataOut.close();
				} catch (IOException e) {
		    		
				}
			}
        }
	}
	
	/**
	 * Shared by both readers and by write: createFromStream fills it, write replaces it.
	 */
	public static List<HistoryRecord> historyRecordList;
	public static void createFromStream(FileInputStream inputStream) throws IOException {
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(inputStream);
		    if (in != null) {
		      // Assigned only on success; a failure goes to the caller, not the previous list.
		      historyRecordList= (List)in.readObject();
		    }
		} catch(Exception ex) {
		      throw new IOException("Could not read history record", ex);
		}
	}
    
    public void writeToStream(FileOutputStream outputStream) throws IOException {
    	ObjectOutputStream out = null;
		try { 
	      out = new ObjectOutputStream(outputStream);
	      out.writeObject(historyRecordList);
		} catch(IOException ex) {
	      Log.e("Wolfram|Alpha", "writeToStream", ex);
	    } finally {
	      out.close();
	    } 
	}
	
	// test data for testHistory
	private static String[][] historyTestData = {
		{ "January 10, 2009", "", "1:45 AM January 10, 2009" },
		{ "January 10, 2009", "", "2:00 PM January 10, 2009" },
		{ "January 10, 2009", "a", "2:00 PM January 10, 2009" },
		{ "January 15, 2009", "", "6:00 PM January 15, 2009" },
		{ "February 10, 2009", "", "7:00 PM February 10, 2009" },
		{ "February 10, 2009", "aa", "7:00 PM February 10, 2009" },
		{ "March 20, 2009", "", "8:00 PM March 20, 2009" },
		{ "April 1, 2009", "", "7:00 PM April 1, 2009" },
		{ "July, 2009", "", "11:30 AM July 22, 2009" },
		{ "December 31, 2009", "", "11:59 PM December 31, 2009" },
		{ "January 1, 2010", "", "12:00 AM January 1, 2010" },
	};
	
	// adds several records to the user's history at
	// different days and times and in different order
	public static void testHistory() {
		SimpleDateFormat dateFormatter = new SimpleDateFormat("h:mm aa MMMM d, yyyy", Locale.US);
		History history = app.getHistory();
		history.clear();
		for (String[] rec : historyTestData) {
			String input = rec[0];
			String[] assumptions;
			// The column's length sets the number of assumptions: "aa" gives two.
			assumptions = new String[rec[1].length()];  // one assumption per character of the second column
			for (int i=0; i<assumptions.length; i++) {
				assumptions[i] = "*C.pi-_*Movie-";
			}
			Date d;
			try {
				d = dateFormatter.parse(rec[2]);
			} catch (Exception e) {
				// An unparsable date falls back to the current time.
				d = new java.util.Date();
			}
			WAQuery query = app.getWAEngine().createQuery(input);
			for (String a : assumptions) {
				query.addAssumption(a);
			}
			// The rows span many days, so most calls cross a day and append the previous day to
			// the permanent file.
			history.add(query, d);
		}
	}
	
	// Add a WAQuery to the History with the date provided in pretendItsThisDay;
	// today's date has no special meaning with this method, except for determining
	// whether permanent history file should be updated
	// No updates to current WAQueryResult
	public synchronized void add(WAQuery query, Date pretendItsThisDay) {
		Calendar now = Calendar.getInstance();
		// The given date, not the clock, decides whether a day has ended.
		now.setTime(pretendItsThisDay);
		if (dayOfTodaysHistory != now.get(Calendar.DAY_OF_YEAR) || 
				yearOfTodaysHistory != now.get(Calendar.YEAR)) {
			appendTodaysHistoryToFull();
			todaysHistory.clear();
			dayOfTodaysHistory = now.get(Calendar.DAY_OF_YEAR);
			yearOfTodaysHistory = now.get(Calendar.YEAR);
		}
		// This constructor leaves queryResult, query and assumptions_labels null.
		HistoryRecord hr = new HistoryRecord(query, pretendItsThisDay);
		String key = hr.createKey();
		HistoryRecord h = todaysHistory.get(key);
		if (h != null) {
			// remove it so it will be added to the end of the list
			todaysHistory.remove(key);
		}
		todaysHistory.put(key, hr);
	}

	static {
		EMPTY_ARRAY = new HistoryRecord[0];		
	}
}
