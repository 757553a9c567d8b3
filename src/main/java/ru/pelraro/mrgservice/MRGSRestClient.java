/*
 * Performs one blocking HTTP exchange with HttpURLConnection. Callers add params and headers, call
 * Execute with GET or POST, then read the code, body and status message from the getters. The
 * params are form-encoded once and go into the query string for GET or into the request body for
 * POST.
 */
package ru.pelraro.mrgservice;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP call: form params (the body of a POST, the query of a GET), headers, then the
 * answer's code and body (or its error message).
 */
public class MRGSRestClient {

    public enum RequestMethod {
        GET, POST
    }

    private final String url;
    /**
     * These maps keep insertion order, so params and headers go out in the order they were added.
     * Adding a name again replaces its value.
     */
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();

    private int responseCode;
    private String response;
    private String errorMessage;

    public MRGSRestClient(String url) {
        this.url = url;
    }

    public void AddParam(String name, String value) {
        params.put(name, value);
    }

    public void AddHeader(String name, String value) {
        headers.put(name, value);
    }

    public void Execute(RequestMethod method) throws Exception {
        String form = MRGS.formatForHTTP(params, null);
        String target = url;
        if (method == RequestMethod.GET && !form.isEmpty()) {
            // The form is appended to any existing query, so a url ending "api?x=1" with form
            // "y=2" becomes "api?x=1&y=2".
            target += (url.contains("?") ? "&" : "?") + form;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        try {
            // A connect taking over 15 s or a read stalling over 30 s throws out of Execute.
            // Fields not yet assigned keep their previous values.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod(method.name());
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (method == RequestMethod.POST) {
                connection.setDoOutput(true);
                // This is set after the caller's headers, so it overrides any Content-Type they
                // added.
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes("UTF-8"));
                }
            }
            responseCode = connection.getResponseCode();
            errorMessage = connection.getResponseMessage();
            // Codes of 400 and up are read from the error stream, which can be null, and in that
            // case the body is an empty string.
            InputStream in = responseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            response = in == null ? "" : new String(MRGSFileManager.read(in), "UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponse() {
        return response;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
