/*
 * Adds a Unix time to a transaction so stored entries can be aged out. The public constructor
 * stamps the current time, while the package-private one takes an explicit time. The JSON form
 * adds one key to the parent's object.
 */
package ru.pelraro.mrgservice.billing.internal.google;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mrgservice.MRGS;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.billing.internal.Transaction;

public class GoogleTransaction extends Transaction {
    private static final String TAG = GoogleTransaction.class.getSimpleName();

    private static final String J_TRANSACTION_TIME = "transactionTime";

    private long transactionTime;

    public GoogleTransaction(String transactionId, String userId) {
        super(transactionId, userId);
        this.transactionTime = MRGS.timeUnix();
    }

    GoogleTransaction(String transactionId, String userId, long transactionTime) {
        super(transactionId, userId);
        this.transactionTime = transactionTime;
    }

    private GoogleTransaction(JSONObject json) {
        super(json);
        // A missing time reads as 0, which TransactionStorage then treats as long expired because
        // its age is the whole current Unix time.
        this.transactionTime = json.optLong(J_TRANSACTION_TIME);
    }

    public static GoogleTransaction fromJson(JSONObject json) {
        return new GoogleTransaction(json);
    }

    public long getTransactionTime() {
        return transactionTime;
    }

    @Override
    public JSONObject toJson() {
        // Starts from the parent's object, so the id keys stay alongside the time.
        JSONObject json = super.toJson();
        try {
            json.put(J_TRANSACTION_TIME, this.transactionTime);
        } catch (JSONException e) {
            MRGSLog.error(TAG + " " + e);
        }

        return json;
    }
}
