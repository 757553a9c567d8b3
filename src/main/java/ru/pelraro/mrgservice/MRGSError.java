package ru.pelraro.mrgservice;

/**
 * An error reported to the billing delegates: a numeric code and a text.
 */
public class MRGSError {
    /**
     * Immutable. The text's prefix ("[MRGS]", "[Billing]") tells whose side failed; see
     * MRGSBillingError.
     */
    private final int errorCode;
    private final String errorText;

    public MRGSError(int errorCode, String errorText) {
        this.errorCode = errorCode;
        this.errorText = errorText;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorText() {
        return errorText;
    }
}
