package com.fyber.ui.widget;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * The spinner an ad view may show while its page loads.
 */
public class ProgressView extends ProgressBar {

	/**
	 * Only the code constructor exists, so the view can't be inflated from a layout.
	 */
	public ProgressView(Context context) {
		super(context);
	}
}
