/*
 * Accept-agreement event carrying its action name; the private constructor leaves builder() as the
 * only way to create one.
 */
package ru.pelraro.mrgservice.gdpr.statistics.events;

/**
 * The user accepted the agreement.
 */
public class AcceptedAgreementEvent extends Event {

    private static final String ACTION = "acceptAgreement";

    private AcceptedAgreementEvent() {
        super(ACTION);
    }

    public static Builder builder() {
        return new Builder(new AcceptedAgreementEvent());
    }
}
