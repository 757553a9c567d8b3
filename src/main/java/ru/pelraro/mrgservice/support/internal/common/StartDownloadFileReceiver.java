/*
 * Carries a download-start event with a file id inside the process through LocalBroadcastManager.
 * sendEvent broadcasts it, and a receiver registered with the same local manager for
 * ACTION_DOWNLOAD_START hands the id to its listener.
 */
package ru.pelraro.mrgservice.support.internal.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class StartDownloadFileReceiver extends BroadcastReceiver {

    public final static String ACTION_DOWNLOAD_START = "ru.pelraro.mrgservice.action.DOWNLOAD_START";

    public final static String EXTRA_FILE_ID = "file_id";

    private OnStartDownloadListener actionListener;

    public StartDownloadFileReceiver(OnStartDownloadListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * The broadcast goes only to receivers registered on this process's LocalBroadcastManager,
     * never to the system.
     */
    public static void sendEvent(Context context, String fileId) {
        Intent intent = new Intent(ACTION_DOWNLOAD_START);
        intent.putExtra(EXTRA_FILE_ID, fileId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || actionListener == null) {
            return;
        }
        if (!ACTION_DOWNLOAD_START.equals(intent.getAction())) {
            return;
        }

        String fileId = intent.getStringExtra(EXTRA_FILE_ID);
        // A missing extra becomes "-1", the same fallback the completion receiver uses for its
        // file name.
        if (fileId == null) {
            fileId = "-1";
        }
        actionListener.onStartDownload(fileId);
    }

    public interface OnStartDownloadListener {
        void onStartDownload(String fileId);
    }
}
