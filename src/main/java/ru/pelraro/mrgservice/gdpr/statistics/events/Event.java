/*
 * Holds one GDPR event as three maps of request data: GET params for the query string, POST params
 * for the body and header params for HTTP headers. The protected constructor stores the given
 * action as a GET param, and Builder fills in the remaining fields. toJson nests the three maps
 * under fixed keys, and fromJson reverses that, so EventStorage can persist and restore unsent
 * events. The getters hand out the live maps, which EventSender reads directly when building the
 * request.
 */
package ru.pelraro.mrgservice.gdpr.statistics.events;

import java.util.Map;

import ru.pelraro.mrgservice.MRGSJson;
import ru.pelraro.mrgservice.MRGSMap;

public class Event {

    /**
     * GET_ keys are sent in the query string, POST_ keys as body params and the header key as a
     * request header.
     */
    protected static final String GET_PARAM_ACTION = "action";
    protected static final String GET_PARAM_AGREEMENT_VERSION = "agreementVersion";
    protected static final String GET_PARAM_APP_ID = "appId";
    protected static final String GET_PARAM_APP_NAME = "appName";
    protected static final String GET_PARAM_APP_VERSION = "appVersion";
    protected static final String GET_PARAM_COUNTRY = "country";
    protected static final String GET_PARAM_DIALOG = "dialog";
    protected static final String GET_PARAM_HASH = "hash";
    protected static final String GET_PARAM_LANGUAGE = "language";
    protected static final String GET_PARAM_SEND_EMAIL = "sendEmail";
    protected static final String GET_PARAM_TIME = "time";
    protected static final String POST_PARAM_IDFA = "idfa";
    protected static final String POST_PARAM_OPEN_UDID = "openUDID";
    protected static final String POST_PARAM_OPEN_UDID_HUAWEI = "openUDIDHuawei";
    protected static final String HEADER_PARAM_USER_AGENT = "User-Agent";

    /**
     * Top-level keys of the stored JSON form only; they are never sent to the server.
     */
    private static final String J_GET_PARAMS = "get_params";
    private static final String J_POST_PARAMS = "post_params";
    private static final String J_HEADER_PARAMS = "header_params";

    /**
     * Fills an existing event in place. Every with method writes into that event's maps and build
     * returns the same instance, so a later with call still changes an event already built.
     */
    public final static class Builder {

        private Event event;

        Builder(Event event) {
            this.event = event;
        }

        public Event build() {
            return event;
        }

        public Builder withAgreementVersion(int agreementVersion) {
            event.getParams.addObject(GET_PARAM_AGREEMENT_VERSION, agreementVersion);
            return this;
        }

        public Builder withAppId(String appId) {
            event.getParams.addObject(GET_PARAM_APP_ID, appId);
            return this;
        }

        public Builder withAppName(String appName) {
            event.getParams.addObject(GET_PARAM_APP_NAME, appName);
            return this;
        }

        public Builder withAppVersion(String appVersion) {
            event.getParams.addObject(GET_PARAM_APP_VERSION, appVersion);
            return this;
        }

        public Builder withCountry(String country) {
            event.getParams.addObject(GET_PARAM_COUNTRY, country);
            return this;
        }

        public Builder withDialog(int dialog) {
            event.getParams.addObject(GET_PARAM_DIALOG, dialog);
            return this;
        }

        public Builder withHash(String hash) {
            event.getParams.addObject(GET_PARAM_HASH, hash);
            return this;
        }

        public Builder withIdfa(String idfa) {
            // EventSender casts POST and header values to String, so only String values belong in
            // these maps.
            event.postParams.addObject(POST_PARAM_IDFA, idfa);
            return this;
        }

        public Builder withLanguage(String language) {
            event.getParams.addObject(GET_PARAM_LANGUAGE, language);
            return this;
        }

        public Builder withOpenUdid(String openUdid) {
            event.postParams.addObject(POST_PARAM_OPEN_UDID, openUdid);
            return this;
        }

        public Builder withOpenUdidHuawei(String openUdid) {
            event.postParams.addObject(POST_PARAM_OPEN_UDID_HUAWEI, openUdid);
            return this;
        }

        public Builder withSendEmail(int sendEmail) {
            event.getParams.addObject(GET_PARAM_SEND_EMAIL, sendEmail);
            return this;
        }

        public Builder withTime(int time) {
            event.getParams.addObject(GET_PARAM_TIME, time);
            return this;
        }

        public Builder withUserAgent(String userAgent) {
            event.headerParams.addObject(HEADER_PARAM_USER_AGENT, userAgent);
            return this;
        }
    }

    private final MRGSMap getParams;
    private final MRGSMap postParams;
    private final MRGSMap headerParams;

    protected Event(String action) {
        getParams = new MRGSMap();
        postParams = new MRGSMap();
        headerParams = new MRGSMap();
        getParams.addObject(GET_PARAM_ACTION, action);
    }

    /**
     * Starts with no action; fromJson uses it and fills the maps from stored JSON.
     */
    private Event() {
        this.getParams = new MRGSMap();
        this.postParams = new MRGSMap();
        this.headerParams = new MRGSMap();
    }

    public static Event fromJson(String json) {
        Event result = new Event();
        MRGSMap event = MRGSJson.mapWithString(json);
        // JSON that cannot be parsed gives an event with three empty maps and so no action, which
        // EventStorage still adds to its list.
        if (event == null) {
            return result;
        }
        if (event.containsKey(J_GET_PARAMS)) {
            // A missing section is skipped and that map stays empty; a present one is cast to a
            // Map and its pairs copied in.
            result.getParams.putAll((Map<? extends String, ?>) event.get(J_GET_PARAMS, new MRGSMap()));
        }
        if (event.containsKey(J_POST_PARAMS)) {
            result.postParams.putAll((Map<? extends String, ?>) event.get(J_POST_PARAMS, new MRGSMap()));
        }
        if (event.containsKey(J_HEADER_PARAMS)) {
            result.headerParams.putAll((Map<? extends String, ?>) event.get(J_HEADER_PARAMS, new MRGSMap()));
        }
        return result;
    }

    public String getAction() {
        // Gives an empty string when no action is stored, as for an event parsed from bad JSON.
        return (String) getParams.get(GET_PARAM_ACTION, "");
    }

    public MRGSMap getGetParams() {
        return getParams;
    }

    public MRGSMap getHeaderParams() {
        return headerParams;
    }

    public MRGSMap getPostParams() {
        return postParams;
    }

    public String toJson() {
        MRGSMap result = new MRGSMap();
        // These keys match the ones fromJson reads, so a toJson then fromJson round trip restores
        // all three maps.
        result.addObject(J_GET_PARAMS, getParams);
        result.addObject(J_POST_PARAMS, postParams);
        result.addObject(J_HEADER_PARAMS, headerParams);
        return result.asJsonString();
    }

    @Override
    public String toString() {
        return "Event{" +
                "getParams=" + getParams +
                ", postParams=" + postParams +
                ", headerParams=" + headerParams +
                '}';
    }
}
