package ru.pelraro.mrgservice.gdpr.statistics.events;

/**
 * The agreement was shown to the user.
 */
public class OpenAgreementEvent extends Event {

    private static final String ACTION = "openAgreement";

    private OpenAgreementEvent() {
        super(ACTION);
    }

    /**
     * Each call wraps a new event, so builders never share one.
     */
    public static Builder builder() {
        return new Builder(new OpenAgreementEvent());
    }
}
