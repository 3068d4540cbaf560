/*
 * Callbacks through which a version check and its download report the outcome, the progress and
 * any error.
 */
package com.alsatia.toefl.ui.upgrade;

public interface CheckUpdateListener {
	void checkFinished(boolean hasNewVersion);

	void onDownloadStart();

	void updateProgress(int progress);

	void onError();
}
