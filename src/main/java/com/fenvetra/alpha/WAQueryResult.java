/*
 * Holds one parsed answer of the query service: status flags, error text, pods, banners and the
 * optional lists and links around them. The parser fills the package-private fields and must then
 * call init, which sets the initial computation-view flag from the timed-out scanners. Each
 * follow-up request returns its own WAQueryResult, and the matching merge method copies its pods,
 * banners or lists into this object, so callers keep one object while it grows. The two view
 * fields hold list display state, stored with the result so a saved result can restore it.
 */
package com.fenvetra.alpha;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An answer of the query service. Arrays are never null and URLs are "" when absent. The merge
 * methods fold a follow-up answer into this one, keeping this object.
 */
public class WAQueryResult implements Serializable {
	private static final long serialVersionUID = 1L;

	boolean success;
	boolean error;
	String errorMessage;
	/**
	 * volatile makes the new array a merge assigns visible to other threads that read the field;
	 * the same holds for pods, banners and relatedQueries below.
	 */
	volatile String[] timedoutScanners;
	String[] dataTypes;
	String recalculateURL;
	String relatedQueriesURL;
	volatile WAPod[] pods;
	volatile WABanner[] banners;
	WAWarning[] warnings;
	WAAssumption[] assumptions;
	WASourceInfo[] sources;
	WARelatedLink[] relatedLinks;
	WARelatedExample[] relatedExamples;
	String[] didYouMeans;
	String[] tips;
	String[] languageMessage;
	volatile String[] relatedQueries;
	WAGeneralization generalization;
	WAFutureTopic futureTopic;
	WAExamplePage examplePage;
	private volatile int generalizationViewPosition;
	private volatile boolean computationView;

	WAQueryResult() {
	}

	/** Called once the parser has set the fields. */
	void init() {
		// True only when at least one scanner timed out; this reads timedoutScanners.length, so
		// the parser must set the array, empty rather than null, before calling.
		computationView = timedoutScanners.length != 0;
	}

	public boolean isSuccess() {
		return success;
	}

	public boolean isError() {
		return error;
	}

	/** null if there is none. */
	public String getErrorMessage() {
		return errorMessage;
	}

	/** The names of the parts of the computation that ran out of time. */
	public String[] getTimedoutScanners() {
		return timedoutScanners;
	}

	public String[] getDataTypes() {
		return dataTypes;
	}

	public String getRecalculateURL() {
		return recalculateURL;
	}

	public String getRelatedQueriesURL() {
		return relatedQueriesURL;
	}

	public WAPod[] getPods() {
		return pods;
	}

	public WABanner[] getBanners() {
		return banners;
	}

	public WAWarning[] getWarnings() {
		return warnings;
	}

	public WAAssumption[] getAssumptions() {
		return assumptions;
	}

	public WASourceInfo[] getSources() {
		return sources;
	}

	public WARelatedLink[] getRelatedLinks() {
		return relatedLinks;
	}

	public WARelatedExample[] getRelatedExamples() {
		return relatedExamples;
	}

	public String[] getDidYouMeans() {
		return didYouMeans;
	}

	public String[] getTips() {
		return tips;
	}

	/** Empty, or {English text, text in the language of the input}. */
	public String[] getLanguageMessage() {
		return languageMessage;
	}

	public String[] getRelatedQueries() {
		return relatedQueries;
	}

	/** null if there is none. */
	public WAGeneralization getGeneralization() {
		return generalization;
	}

	/** null if there is none. */
	public WAFutureTopic getFutureTopic() {
		return futureTopic;
	}

	/** null if there is none. */
	public WAExamplePage getExamplePage() {
		return examplePage;
	}

	/** List row of the generalization, kept here so that a restored result shows it in place. */
	public int getGeneralizationViewPosition() {
		return generalizationViewPosition;
	}

	public void setGeneralizationViewPosition(int position) {
		generalizationViewPosition = position;
	}

	/** Whether the row telling of timed-out computations is shown; initially, whether any timed out. */
	public boolean getComputationView() {
		return computationView;
	}

	public void setComputationView(boolean computationView) {
		this.computationView = computationView;
	}

	/** Each pod of the pod-state answer replaces the pod with its ID. */
	public void mergePodstateResult(WAQueryResult podstateResult) {
		// Every pod here with a matching ID is replaced, so with duplicate IDs all of them change;
		// a state pod whose ID matches none is dropped, and the array keeps its length.
		for (WAPod pod : podstateResult.pods) {
			for (int i = 0; i < pods.length; i++) {
				if (pods[i].getID().equals(pod.getID())) pods[i] = pod;
			}
		}
	}

	/** Each banner of the banner-state answer replaces the banner with its title. */
	public void mergeBannerStateResult(WAQueryResult bannerstateResult) {
		for (WABanner banner : bannerstateResult.banners) {
			for (int i = 0; i < banners.length; i++) {
				// Matching is by weather banner title, with the same rules as for pods: all
				// matches are replaced and unmatched state banners are dropped.
				if (banners[i].getWeatherBannerTitle().equals(banner.getWeatherBannerTitle())) banners[i] = banner;
			}
		}
	}

	/**
	 * Adds the recalculated pods: each goes after the first pod whose position is not greater
	 * than its own while the next one's is; one with that pod's position and ID replaces it; one
	 * placed before all pods goes at the end. The timed-out scanners become the recalculation's.
	 */
	public void mergeRecalculateResult(WAQueryResult recalcResult) {
		// Copied into an ArrayList because the list from Arrays.asList has a fixed size and cannot
		// take inserts.
		List<WAPod> all = new ArrayList<WAPod>(Arrays.asList(pods));
		for (WAPod pod : recalcResult.pods) {
			boolean inserted = false;
			// The list grows as pods go in, so a later recalculated pod is placed among the pods
			// added before it.
			for (int i = 0; i < all.size() && !inserted; i++) {
				WAPod old = all.get(i);
				boolean last = (i == all.size() - 1);
				// Example: old positions 100, 200, 300; a new pod at 250 fails at i=0 (the next,
				// 200, is not above 250) and passes at i=1, going in at index 2; a new pod at 50
				// passes nowhere and is appended; with no old pods the loop never runs and it is
				// appended too.
				if (old.getPosition() <= pod.getPosition() && (last || all.get(i + 1).getPosition() > pod.getPosition())) {
					if (old.getPosition() == pod.getPosition() && old.getID().equals(pod.getID())) all.set(i, pod);
					else all.add(i + 1, pod);
					inserted = true;
				}
			}
			if (!inserted) all.add(pod);
		}
		pods = all.toArray(new WAPod[all.size()]);
		// Replaced, not combined; computationView keeps its current value.
		timedoutScanners = recalcResult.timedoutScanners;
	}

	/** Appends the pods of the generalization's answer. */
	public void mergeGeneralizationResult(WAQueryResult generalizationResult) {
		// copyOf pads the new tail with null, which the arraycopy then fills; pods already present
		// are not checked for duplicates.
		WAPod[] all = Arrays.copyOf(pods, pods.length + generalizationResult.pods.length);
		System.arraycopy(generalizationResult.pods, 0, all, pods.length, generalizationResult.pods.length);
		pods = all;
	}

	/** Takes the related queries of the related-queries answer. */
	public void mergeRelatedQueriesResult(WAQueryResult relatedQueriesResult) {
		relatedQueries = relatedQueriesResult.relatedQueries;
	}
}
