/*
 * Turns the system's download-complete broadcast into one listener call that carries a success
 * flag and the last path segment of the downloaded URI. After the null and action checks, the
 * receiver takes the download id from the intent, queries DownloadManager for that row, and reads
 * the status and URI from the cursor. If no name could be read, it reports the file name as "-1".
 */
package ru.pelraro.mrgservice.support.internal.common;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import ru.pelraro.mrgservice.MRGSLog;

public class CompleteDownloadFileReceiver extends BroadcastReceiver {

    public final static String TAG = CompleteDownloadFileReceiver.class.getSimpleName();

    /**
     * This is the string value of DownloadManager.ACTION_DOWNLOAD_COMPLETE; onReceive ignores
     * intents that carry any other action.
     */
    public final static String ACTION_DOWNLOAD_COMPLETE = "android.intent.action.DOWNLOAD_COMPLETE";

    private OnCompleteDownloadListener actionListener;

    public CompleteDownloadFileReceiver(OnCompleteDownloadListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no listener, no one would get the result, so the query is skipped entirely.
        if (intent == null || actionListener == null) {
            return;
        }
        if (!ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            return;
        }

        String fileName = null;
        boolean isSuccess = false;
        // The default -1 covers a missing extra; any negative id skips the query, which reports
        // false with "-1".
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (downloadId > -1) {
            DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            Cursor cursor = downloadManager.query(query);
            try {
                if (cursor.moveToFirst()) {
                    // Only STATUS_SUCCESSFUL gives true; pending, running, paused and failed
                    // downloads all report false.
                    isSuccess = (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) ==
                            DownloadManager.STATUS_SUCCESSFUL);
                    // For example, a URI ending in /files/report.pdf yields "report.pdf".
                    Uri uri = Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI)));
                    // crop file name
                    fileName = uri.getLastPathSegment();
                }
            } catch (Throwable e) {
                // Any error while reading the row is logged and swallowed, and fileName stays
                // null; isSuccess keeps whatever was set before the failure.
                MRGSLog.d(TAG + " could not get file name from cursor");
            } finally {
                // Closing in finally releases the cursor on both the normal path and the error
                // path.
                cursor.close();
            }
        }
        if (fileName == null) {
            // default value if something went wrong
            fileName = "-1";
        }
        actionListener.onCompleteDownload(isSuccess, fileName);
    }

    public interface OnCompleteDownloadListener {
        void onCompleteDownload(boolean isSuccess, String fileName);
    }
}
