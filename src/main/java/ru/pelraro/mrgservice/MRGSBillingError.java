package ru.pelraro.mrgservice;

/**
 * Makes the billing errors. The game tells whose side failed by the text's prefix: the library's
 * own texts carry "[MRGS]" (or "[SrvAns]", "[NetProblem]"), the store's are given "[Billing]".
 */
public final class MRGSBillingError {

    private MRGSBillingError() {
    }

    /**
     * The text is kept exactly as given, so the caller writes the "[MRGS]" prefix itself.
     */
    public static MRGSError MRGSBillingError(int code, String text) {
        return new MRGSError(code, text);
    }

    public static MRGSError GoogleBillingError(int code, String text) {
        // Example: the text "timeout" becomes "[Billing] timeout". The code is kept unchanged.
        return new MRGSError(code, "[Billing] " + text);
    }
}
