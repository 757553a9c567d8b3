package ru.pelraro.mrgservice.gdpr.statistics;

/**
 * Sends the user-agreement events of GDPR to the server.
 */
public interface EventManager {

    /**
     * Sends again the events that an earlier send did not deliver.
     */
    void resendUnsentEvents();

    void sendAcceptAgreementEvent(String appId, boolean isDialog, String country, boolean sendEmail);

    void sendOpenAgreementEvent(String appId);
}
