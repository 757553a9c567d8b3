/*
 * Holds a transaction id paired with a user id, with value equality over both fields. The JSON
 * form uses the keys "transaction" and "userId". fromJson and toJson mirror each other, and
 * subclasses extend the object that toJson returns.
 */
package ru.pelraro.mrgservice.billing.internal;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mrgservice.MRGSLog;

public class Transaction {
    private static final String TAG = Transaction.class.getSimpleName();
    private static final String J_TRANSACTION_ID = "transaction";
    private static final String J_USER_ID = "userId";

    private final String transactionId;
    private final String userId;

    public Transaction(String transactionId, String userId) {
        this.transactionId = transactionId;
        this.userId = userId;
    }

    /**
     * Missing keys become empty strings, so an object built from JSON has no null id for equals or
     * hashCode to trip on.
     */
    protected Transaction(JSONObject json) {
        this.transactionId = json.optString(J_TRANSACTION_ID, "");
        this.userId = json.optString(J_USER_ID, "");
    }

    public static Transaction fromJson(JSONObject json) {
        return new Transaction(json);
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The exact class check means a Transaction never equals a subclass instance, even when
        // both ids match.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        // Both ids must be non-null here and in hashCode; the public constructor does not check
        // this.
        Transaction that = (Transaction) obj;
        if (!transactionId.equals(that.transactionId)) {
            return false;
        }
        return userId.equals(that.userId);
    }

    @Override
    public int hashCode() {
        // Combines the same two fields as equals, so equal objects share a hash.
        int result = transactionId.hashCode();
        result = 31 * result + userId.hashCode();
        return result;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getUserId() {
        return userId;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(J_TRANSACTION_ID, this.transactionId);
            json.put(J_USER_ID, this.userId);
        } catch (JSONException e) {
            MRGSLog.error(TAG + " " + e);
        }
        return json;
    }
}
