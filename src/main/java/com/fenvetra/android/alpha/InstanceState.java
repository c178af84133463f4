package com.fenvetra.android.alpha;

import com.fenvetra.alpha.WAQuery;
import com.fenvetra.alpha.WAQueryResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * InstanceState is a class that contains information that is needed
 * to restore the state when an activity is brought to the front
 * when it was swapped out.
 * 
 */
public class InstanceState implements Serializable{
	
	/**
	 * Saved state uses Java serialization; changing this value makes an existing state file
	 * unreadable.
	 */
	private static final long serialVersionUID = -282793322914476861L;
	private static final String stateFile = "state";
	
	public WAQuery query;
	public WAQueryResult queryResult;
	public HashMap<WAQuery, List<String>> assumptions_text;
	public int edittext_bottom;
	/**
	 * -1 marks an instance built with the four-argument constructor; the one-argument constructor
	 * leaves every other field null.
	 */
	public int language_courseapps = -1;
	
	/**
	 * Constructor for InstanceState.
	 * @param query
	 * @param queryResult
	 * @param assumptions_text
	 * @param edittext_bottom
	 */
	public InstanceState(WAQuery query, WAQueryResult queryResult,
			HashMap<WAQuery, List<String>> assumptions_text, int edittext_bottom) {
		this.query = query;
		this.queryResult = queryResult;
		this.assumptions_text = assumptions_text;
		this.edittext_bottom = edittext_bottom;
	}
	
	public InstanceState(int language_courseapps) {
		this.language_courseapps = language_courseapps;
	}
	
	/**
     * writes the InstanceState data to disk
     * @param instanceState contains states data that needs to be saved to disk
     * @param appStateDir the directory to put the saved state
     */
    public static void writeInstanceState(InstanceState instanceState, File appStateDir) {
			ObjectOutputStream os = null;
			try {
				// Each write replaces the single state file in appStateDir. An IOException is
				// swallowed, so a failed save is silent.
				FileOutputStream fos = new FileOutputStream(new File(appStateDir, stateFile));
				os = new ObjectOutputStream(fos);
				os.writeObject(instanceState);
				os.close();
			} catch (IOException e) {
				try {
					if (os != null) os.close();
				} catch(IOException ex) {
				}
			} finally {
				try {
					if (os != null) os.close();
				} catch(IOException ex) {
				}
			}
    }

    /**
     * reads InstanceState data from disk to restore state
     * @param appStateDir the directory to read the saved state from
     * @param appDownloadDir the download directory
     * @return InstanceState saved state information
     */
    public static InstanceState readInstanceState(File appStateDir, File appDownloadDir) {
		InstanceState instanceState=null;
		ObjectInputStream ois = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(new File(appStateDir, stateFile));
			ois = new ObjectInputStream(fis);
			// Returns null if the file is missing, unreadable or holds an object of another class.
			instanceState =  (InstanceState) ois.readObject();
		} catch (Exception e) {
			try {
				if (ois != null) ois.close();
			} catch(IOException ex) {
			}
		} finally {
			try {
				if (ois != null) ois.close();
				else if (fis != null) fis.close();	// an empty or cut-off file fails before ois is set
			} catch(IOException ex) {
			}
		}
		return instanceState;
	}
}
