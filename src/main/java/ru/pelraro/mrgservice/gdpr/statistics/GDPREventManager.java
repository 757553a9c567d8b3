/*
 * Builds GDPR agreement events, sends them through EventSender and keeps failed ones in
 * EventStorage for a later retry. Both public send methods end in sendEvent. Its callback removes
 * the event's action from storage on success and stores the event on failure, replacing any stored
 * event with the same action. resendUnsentEvents replays every stored event through the same path,
 * so an event that fails again stays stored and one that succeeds is dropped. The accept event is
 * built only inside the OpenUDIDHelper callback, once the device ids are known.
 */
package ru.pelraro.mrgservice.gdpr.statistics;

import android.util.Log;

import java.util.Locale;

import ru.pelraro.mrgservice.MRGS;
import ru.pelraro.mrgservice.MRGSApplication;
import ru.pelraro.mrgservice.MRGSIDCache;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.gdpr.OpenUDID;
import ru.pelraro.mrgservice.gdpr.OpenUDIDHelper;
import ru.pelraro.mrgservice.gdpr.VersionHandler;
import ru.pelraro.mrgservice.gdpr.statistics.events.AcceptedAgreementEvent;
import ru.pelraro.mrgservice.gdpr.statistics.events.Event;
import ru.pelraro.mrgservice.gdpr.statistics.events.OpenAgreementEvent;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;
import ru.pelraro.mrgservice.utils.optional.Consumer;

public class GDPREventManager implements EventManager {

    private static final String TAG = "MRGSGDPR.EventManager";
    private static final String UNKNOWN_APPLICATION = "Unknown MRGS Application";

    private final EventSender eventSender;
    private final EventStorage storage;
    private final VersionHandler versionHandler;

    public GDPREventManager(VersionHandler versionHandler) {
        this(new EventSender(), new EventStorage(MRGService.getAppContext()), versionHandler);
    }

    @Override
    public void resendUnsentEvents() {
        // read builds a fresh list, so the send callbacks rewriting storage cannot change the list
        // this loop walks.
        for (Event event : storage.read()) {
            sendEvent(event);
        }
    }

    @Override
    public void sendAcceptAgreementEvent(final String appId, final boolean isDialog, final String country, final boolean sendEmail) {
        OpenUDIDHelper.getOpenUDID(new OpenUDIDHelper.CallbackOpenUDID() {
            @Override
            public void result(OpenUDID openUDID) {
                // Prefer the Google id, fall back to the Huawei one when it is missing
                String googleId = MRGSStringUtils.isNotEmpty(openUDID.googleOpenUDID) ? openUDID.googleOpenUDID : "";
                // Example: an empty Google id with Huawei id "h" gives "h"; both empty gives "".
                String idfa = MRGSStringUtils.isEmpty(googleId) && MRGSStringUtils.isNotEmpty(openUDID.huaweiOpenUDID) ? openUDID.huaweiOpenUDID : googleId;
                String userAgent = MRGSApplication.instance().getApplicationBundleName();
                // The fallback name is used only for the User-Agent header; appName below takes
                // the raw bundle name even when it is empty.
                userAgent = MRGSStringUtils.isEmpty(userAgent) ? UNKNOWN_APPLICATION : userAgent;
                // The hash is the cached GDPR hash, or a generated id when none is cached; as a
                // method argument, generateUniqueId runs either way.
                Event event = AcceptedAgreementEvent.builder()
                        .withAppId(appId)
                        .withAppName(MRGSApplication.instance().getApplicationBundleName())
                        .withAppVersion(MRGSApplication.instance().getApplicationVersion())
                        .withAgreementVersion(versionHandler.getAgreementVersion())
                        .withCountry(country)
                        .withDialog(isDialog ? 1 : 0)
                        .withHash(MRGSIDCache.getGDPRHash().orElse(MRGS.generateUniqueId()))
                        .withLanguage(Locale.getDefault().getLanguage())
                        .withSendEmail(sendEmail ? 1 : 0)
                        .withTime(MRGS.timeUnix())
                        .withIdfa(idfa)
                        .withOpenUdid(openUDID.googleOpenUDID)
                        .withOpenUdidHuawei(openUDID.huaweiOpenUDID)
                        .withUserAgent(userAgent)
                        .build();
                Log.v(TAG, "sendUserAcceptedAgreement: " + event);
                sendEvent(event);
            }
        });
    }

    @Override
    public void sendOpenAgreementEvent(final String appId) {
        Event event = OpenAgreementEvent.builder()
                .withAppId(appId)
                .withAgreementVersion(versionHandler.getAgreementVersion())
                .withHash(MRGSIDCache.getGDPRHash().orElse(MRGS.generateUniqueId()))
                .build();
        Log.v(TAG, "sendOpenAgreement: " + event);
        sendEvent(event);
    }

    private void sendEvent(final Event event) {
        eventSender.sendEvent(event, new Consumer<Boolean>() {
            @Override
            public void accept(Boolean wasSent) {
                // Runs on the UI thread, where EventSender delivers its result.
                if (wasSent) {
                    storage.remove(event);
                } else {
                    storage.write(event);
                }
            }
        });
    }

    /**
     * Takes the sender and storage directly, so code in this package can supply its own instances.
     * The public constructor creates new ones on the app context.
     */
    GDPREventManager(EventSender eventSender, EventStorage storage, VersionHandler versionHandler) {
        this.eventSender = eventSender;
        this.storage = storage;
        this.versionHandler = versionHandler;
    }
}
