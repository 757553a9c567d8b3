package com.fyber.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * A task for the main thread: run() executes it there, at once when called on it, else posted.
 */
public abstract class UiTask implements Runnable {

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public abstract void execute();

	@Override
	public final void run() {
		// A posted instance runs again on the main thread and then takes the execute branch.
		if (Looper.myLooper() == Looper.getMainLooper())
			execute();
		else
			MAIN.post(this);
	}
}
