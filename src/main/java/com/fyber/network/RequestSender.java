package com.fyber.network;

import com.fyber.report.install.ReportCallback;
import com.fyber.utils.FyberLogger;
import com.fyber.utils.Request;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Sends a built request and tells the callback: onSuccess for a 2xx answer, reportFailure with the
 * answer's code otherwise (-1 when the server could not be reached).
 */
public final class RequestSender implements Runnable {

	private final Request request;
	private final ReportCallback callback;

	public RequestSender(Request request, ReportCallback callback) {
		this.request = request;
		this.callback = callback;
	}

	@Override
	public final void run() {
		int code;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
			// Headers must be set before getResponseCode, which sends the request.
			for (Map.Entry<String, String> header : request.getHeaders().entrySet())
				connection.setRequestProperty(header.getKey(), header.getValue());
			code = connection.getResponseCode();
			connection.disconnect();
		} catch (IOException e) {
			FyberLogger.error("RequestSender", "Request failed: " + e.getMessage());
			code = -1;
		}
		// True for 200 through 299 only; the unreachable code -1 gives 0 and goes to
		// reportFailure.
		if (code / 100 == 2)
			callback.onSuccess();
		else
			callback.reportFailure(code);
	}
}
