/*
 * Reports preview progress as an int and signals when the preview ends.
 */
package com.dorbedor.pai.interfaces;

public interface OnPreviewListener {
	void onPreviewFinish();
	void onPreviewProgress(int progress);
}
