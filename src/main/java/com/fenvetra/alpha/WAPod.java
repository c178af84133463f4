/*
 * Holds a pod's parsed fields, which WAParser sets directly through package access, plus the
 * provider and download directory it needs to fetch more later. acquireImages downloads subpod and
 * info images and bumps version. finishAsync parses the async URL into a fresh pod, copies its
 * content fields here, then calls acquireImages. The fields are volatile, so a thread reading them
 * sees the values written by the fetching thread.
 */
package com.fenvetra.alpha;

import com.fenvetra.alpha.net.WAHttpProvider;
import com.fenvetra.alpha.visitor.Visitable;

import java.io.File;
import java.io.Serializable;

/**
 * A pod of an answer: a titled block of subpods, with states it can be switched to and extra
 * information. Every pod the engine returns is a {@link com.fenvetra.alpha.impl.WAPodImpl}.
 * Images and async content arrive later and fill the pod in place; each time, hashCode() changes,
 * so a view built from the pod can tell that it is out of date. Equality stays identity.
 */
public abstract class WAPod implements Serializable {
	private static final long serialVersionUID = 1L;

	volatile String title;
	volatile String id;
	volatile int position;
	volatile boolean error;
	volatile String asyncURL;
	volatile WASubpod[] subpods;
	volatile WAPodState[] podStates;
	volatile WAInfo[] infos;
	volatile WADefinition[] definitions;
	volatile WANote[] notes;
	File downloadDir;
	/** Not saved; a restored pod fetches with the default provider. */
	transient WAHttpProvider http;
	/**
	 * Added to the identity hash in hashCode; only acquireImages changes it.
	 */
	private volatile int version;

	protected WAPod() {
	}

	public String getTitle() {
		return title;
	}

	public String getID() {
		return id;
	}

	/** Pods are shown in order of position. */
	public int getPosition() {
		return position;
	}

	public boolean isError() {
		return error;
	}

	/** Where the content of an async pod is fetched by finishAsync(); null if the pod is complete. */
	public String getAsyncURL() {
		return asyncURL;
	}

	public int getNumSubpods() {
		return subpods.length;
	}

	public WASubpod[] getSubpods() {
		return subpods;
	}

	public WAPodState[] getPodStates() {
		return podStates;
	}

	public WAInfo[] getInfos() {
		return infos;
	}

	public WADefinition[] getDefinitions() {
		return definitions;
	}

	public WANote[] getNotes() {
		return notes;
	}

	/**
	 * Downloads the images of the subpods and of the infos (units included). hashCode() changes
	 * even when a download fails, since the pod may have changed before (finishAsync()).
	 */
	public void acquireImages() throws WAException {
		try {
			for (WASubpod subpod : subpods) download(subpod.getContents());
			for (WAInfo info : infos) download(info.getContents());
		} finally {
			version++;
		}
	}

	/** Fetches the content of an async pod into this pod, with its images. */
	public void finishAsync() throws WAException {
		// A failed fetch or parse throws before any field is touched, leaving the pod as it was.
		WAPod content = new WAParser(http, downloadDir).pod(asyncURL);
		// title, id and position are kept. The async answer may carry its own async URL, which
		// then replaces this one.
		error = content.error;
		subpods = content.subpods;
		podStates = content.podStates;
		infos = content.infos;
		definitions = content.definitions;
		notes = content.notes;
		asyncURL = content.asyncURL;
		acquireImages();
	}

	@Override
	public int hashCode() {
		// Example: identity hash 1000 gives 1000 before any download, 1001 after acquireImages,
		// and 1002 after finishAsync. equals is not overridden, so equality stays identity.
		return System.identityHashCode(this) + version;
	}

	private static void download(Visitable[] contents) throws WAException {
		for (Visitable v : contents) {
			// Units are downloaded through their image; links and text are skipped.
			if (v instanceof WAImage) ((WAImage) v).download();
			else if (v instanceof WAUnits) ((WAUnits) v).getImage().download();
		}
	}
}
