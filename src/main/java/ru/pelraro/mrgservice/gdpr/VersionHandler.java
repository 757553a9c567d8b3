package ru.pelraro.mrgservice.gdpr;

/**
 * The version of the user agreement that the GDPR events report.
 */
public class VersionHandler {

    /**
     * Fixed for the handler's lifetime; there is no setter.
     */
    private final int agreementVersion;

    public VersionHandler(int agreementVersion) {
        this.agreementVersion = agreementVersion;
    }

    public int getAgreementVersion() {
        return agreementVersion;
    }
}
