/*
 * Keeps a list of Google transactions in memory and persists it as an encoded JSON array in a file
 * under the pastboard folder. isExist loads the file lazily when the list is empty, then looks up
 * an id and user pair. It reports a match only if that entry is younger than ten days. write
 * appends to the in-memory list and rewrites the whole file from it, so entries already on disk
 * survive a write only if isExist or loadData loaded them first. Encoding and decoding derive the
 * same key string.
 */
package ru.pelraro.mrgservice.billing.internal.google;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mrgservice.MRGS;
import ru.pelraro.mrgservice.MRGSFileManager;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.billing.internal.Storage;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;

public class TransactionStorage implements Storage<List<GoogleTransaction>> {
    // placeholder key
    private static final int[] ENCRYPT_KEY = {
            0, 0, 0, 0
    };

    private static final String TAG = TransactionStorage.class.getSimpleName();
    /**
     * Ten days in seconds, 864000.
     */
    private static final long CACHE_TIME_MAX = TimeUnit.DAYS.toSeconds(10);

    private List<GoogleTransaction> transactions = new ArrayList<>();

    /**
     * XORs each entry with 39 plus its index and takes the result as a character; read and save
     * both call this, so the file decodes with the key it was encoded with.
     */
    private String buildEncryptKeyString() {
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < ENCRYPT_KEY.length; i++) {
            int val = ENCRYPT_KEY[i];
            int keyLetter = val ^ (39 + i);
            key.append((char) keyLetter);
        }
        return key.toString();
    }

    private String getStorageFile() {
        // The file name is appended with no separator, so the folder path must end with one.
        String folder = MRGSFileManager.getPastboardPath();
        return folder + "transactions.dat";
    }

    private boolean isNotExpired(GoogleTransaction item) {
        // The comparison is strict: a transaction stamped 1000 and checked at 865000 has an age of
        // 864000 and counts as expired.
        return MRGS.timeUnix() - item.getTransactionTime() < CACHE_TIME_MAX;
    }

    public synchronized boolean isExist(String transactionId, String userId) {
        boolean isUnknown = false;
        // Empty ids short-circuit to false without touching the file.
        if (MRGSStringUtils.isEmpty(transactionId) || MRGSStringUtils.isEmpty(userId)) {
            return isUnknown;
        }

        // An empty list triggers a reload on every call, including when the file itself holds no
        // entries.
        if (transactions.isEmpty()) {
            loadData();
        }

        GoogleTransaction transaction = null;
        for (GoogleTransaction tmp : transactions) {
            if (tmp.getTransactionId().equals(transactionId) && tmp.getUserId().equals(userId)) {
                transaction = tmp;
                break;
            }
        }

        // True only for a found and unexpired entry; expired entries stay in the list and keep
        // returning false.
        isUnknown = transaction != null && isNotExpired(transaction);

        return isUnknown;
    }

    public void loadData() {
        // Replaces the in-memory list with whatever read returns, which is an empty list on any
        // failure.
        transactions = read();
    }

    public synchronized void write(GoogleTransaction transaction) {
        MRGSLog.function();
        // A transaction with an empty id is ignored, and nothing is written.
        if (MRGSStringUtils.isNotEmpty(transaction.getTransactionId())) {
            this.transactions.add(transaction);
            save(transactions);
        }
    }

    @Override
    public List<GoogleTransaction> read() {
        MRGSLog.function();
        byte[] bytes = MRGSFileManager.readFile(getStorageFile());
        // A null from readFile gives an empty list.
        if (bytes == null) {
            return new ArrayList<>();
        }

        byte[] decodedList = MRGS.decode(bytes, buildEncryptKeyString().getBytes());
        // A failed decode is logged and also gives an empty list.
        if (decodedList == null) {
            MRGSLog.error(TAG + " cannot decode transactions");
            return new ArrayList<>();
        }

        List<GoogleTransaction> transactions = new ArrayList<>();
        // Uses the same UTF-8 charset as save.
        String result = new String(decodedList, Charset.forName("utf-8"));
        try {
            JSONArray transactionsJSON = new JSONArray(result);
            for (int i = 0; i < transactionsJSON.length(); i++) {
                JSONObject item = transactionsJSON.getJSONObject(i);
                GoogleTransaction transaction = GoogleTransaction.fromJson(item);
                transactions.add(transaction);
            }
        } catch (JSONException e) {
            MRGSLog.error(TAG + " cannot create JSONArray, cause: " + e);
            return new ArrayList<>();
        }
        return transactions;
    }

    @Override
    public void save(List<GoogleTransaction> data) {
        MRGSLog.function();
        // An empty list leaves the existing file untouched, so save can never clear the file.
        if (data.isEmpty()) {
            return;
        }

        JSONArray jsonArray = new JSONArray();
        for (GoogleTransaction transaction : data) {
            JSONObject jsonObject = transaction.toJson();
            jsonArray.put(jsonObject);
        }

        String dataString = jsonArray.toString();
        byte[] bytes = dataString.getBytes(Charset.forName("utf-8"));
        // Encoded with the same derived key that read uses for decoding.
        byte[] encodedData = MRGS.encode(bytes, buildEncryptKeyString().getBytes());
        MRGSFileManager.writeFile(encodedData, getStorageFile());
    }
}
