package ru.pelraro.mrgservice;

import java.util.ArrayList;
import java.util.List;

/**
 * The recent steps of the payments, kept so that a failed purchase can be reported to the server
 * with what led to it (action "BankPayLog").
 */
public class MRGSPayLog {

    private static final int MAX_LINES = 30;
    private static final MRGSPayLog self = new MRGSPayLog();

    private final List<String> lines = new ArrayList<>();

    public static MRGSPayLog instance() {
        return self;
    }

    public static void log(String tag, String message) {
        MRGSLog.v("MRGSPayLog " + tag + ": " + message);
        // log is static and may be called from any thread. sendToServer takes the same lock.
        synchronized (self.lines) {
            // This keeps only the last 30 lines. At the limit the oldest line goes before the new
            // one is added, so the size never exceeds MAX_LINES.
            if (self.lines.size() == MAX_LINES)
                self.lines.remove(0);
            self.lines.add(MRGS.timeUnix() + " " + tag + ": " + message);
        }
    }

    public static void log(String tag, String message, MRGSPurchaseItem item) {
        log(tag, message + (item != null ? " [" + item.getSku() + "]" : ""));
    }

    /**
     * Sends the kept lines with the error that ended the purchase, and starts a new log.
     */
    public void sendToServer(String error) {
        MRGSRequest request = new MRGSRequest("BankPayLog");
        // Joining and clearing happen under one lock, so a line logged meanwhile is neither lost
        // nor sent twice.
        synchronized (lines) {
            request.mPost.addObject("error", error).addObject("log", android.text.TextUtils.join("\n", lines));
            lines.clear();
        }
        // The request is queued outside the lock, so logging is not held up by the transfer
        // manager.
        MRGSTransferManager.addToSendingBuffer(request);
    }
}
