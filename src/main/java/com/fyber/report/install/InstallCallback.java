/*
 * Callback for install reports that logs failures under the install reporter's tag and does
 * nothing on success.
 */
package com.fyber.report.install;

final class InstallCallback extends ReportCallback {
	final InstallReporter reporter;

	InstallCallback(InstallReporter reporter) {
		this.reporter = reporter;
	}

	@Override
	protected final String getTag() {
		return InstallReporter.TAG;
	}

	@Override
	public final void onSuccess() {
	}
}
