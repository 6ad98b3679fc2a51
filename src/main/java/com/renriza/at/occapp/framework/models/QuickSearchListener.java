package com.renriza.at.occapp.framework.models;

import java.util.List;

/**
 * Listener that gets notified about changes in the filtered quick search list.
 */
public interface QuickSearchListener {

	/**
	 * Called when the quick search filter changes.
	 * @param filter Current quick search filter term.
	 */
	void setQuickSearchFilter( String filter );

	/**
	 * Called when the filtered quick search list changes.
	 * @param filteredList Filtered quick search list.
	 */
	void onQuickSearchListChanged( List<Station> filteredList );
}
