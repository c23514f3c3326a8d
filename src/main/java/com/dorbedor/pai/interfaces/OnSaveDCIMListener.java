/*
 * A single callback that tells whether saving a video to the album succeeded.
 */
package com.dorbedor.pai.interfaces;

public interface OnSaveDCIMListener {
	void onSaveFinish(boolean isSuccess);
}
