package com.fyber.ui.view;

import android.content.Context;

/**
 * Where an ad's page shows, as a clickthrough sees it: the context it runs in, and refresh() to
 * draw the ad again when the user stays.
 */
public interface AdView {

	Context getContext();

	void refresh();
}
