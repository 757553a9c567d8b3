/*
 * Copies a Huawei Status into a Result that is also Parcelable, so it can travel as an Intent
 * extra. It keeps the status code, the message and up to two resolutions: the Status's "intent"
 * field, read by reflection, and its PendingIntent. startResolutionForResult launches whichever
 * one exists and prefers the PendingIntent. The parcel constructor reads the fields in the same
 * order writeToParcel writes them.
 */
package ru.pelraro.mrgservice.huawei;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hms.support.api.client.Result;
import com.huawei.hms.support.api.client.Status;

import ru.pelraro.mrgservice.MRGSReflection;

public final class ParcelableStatus extends Result implements Parcelable {

    private int statusCode;

    private String statusMessage;

    private Intent intent;

    private PendingIntent pendingIntent;

    public ParcelableStatus(Status result) {
        statusCode = result.getStatusCode();
        statusMessage = result.getStatusMessage();
        // No getter is used for this value; it is read from the field named "intent" through
        // MRGSReflection, and the cast expects that field to hold an Intent.
        intent = (Intent) MRGSReflection.getField(result, "intent");
        pendingIntent = result.getResolution();
    }

    public boolean hasResolution() {
        return pendingIntent != null || intent != null;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        // With neither resolution present, this returns without launching anything.
        if (hasResolution()) {
            if (pendingIntent != null)
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, null, 0, 0, 0);
            else
                activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(statusCode);
        out.writeString(statusMessage);
        out.writeParcelable(intent, flags);
        out.writeParcelable(pendingIntent, flags);
    }

    public static final Creator<ParcelableStatus> CREATOR
            = new Creator<ParcelableStatus>() {
        public ParcelableStatus createFromParcel(Parcel parcel) {
            return new ParcelableStatus(parcel);
        }

        public ParcelableStatus[] newArray(int size) {
            return new ParcelableStatus[size];
        }
    };

    protected ParcelableStatus(Parcel parcel) {
        statusCode = parcel.readInt();
        statusMessage = parcel.readString();
        intent = parcel.readParcelable(Intent.class.getClassLoader());
        pendingIntent = parcel.readParcelable(PendingIntent.class.getClassLoader());
    }
}
