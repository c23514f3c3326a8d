/*
 * Callbacks for each playback state change: start, resume, pause, stop.
 */
package com.dorbedor.pai.interfaces;

public interface OnPlayStateListener {
	void onPlayStateStart();

	void onPlayStateResume();

	void onPlayStatePause();

	void onPlayStateStop();
}
