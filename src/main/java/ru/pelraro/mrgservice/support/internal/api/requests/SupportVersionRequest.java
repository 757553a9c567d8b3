/*
 * Sends a GET to the supports endpoint with the project and user IDs as query parameters. It
 * reduces the JSON reply to the Boolean held in its response field.
 */
package ru.pelraro.mrgservice.support.internal.api.requests;

import ru.pelraro.mrgservice.MRGSJson;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSRestClient;
import ru.pelraro.mrgservice.support.internal.api.MyGamesSupportApi;

public class SupportVersionRequest extends Request<Boolean> {

    private static final String TAG = "SupportVersionRequest";

    private static final String J_RESPONSE = "response";
    private static final String J_PROJECT_ID = "project_id";
    private static final String J_USER_ID = "user_id";

    SupportVersionRequest(String projectId, String userId) {
        super(
                MyGamesSupportApi.SUPPORTS_URL,
                MRGSRestClient.RequestMethod.GET
        );

        getParams.addObject(J_PROJECT_ID, projectId);
        getParams.addObject(J_USER_ID, userId);
    }

    public static Request<Boolean> newRequest(String projectId, String userId) {
        return new SupportVersionRequest(projectId, userId);
    }

    @Override
    Boolean parseData(String data) {
        try {
            MRGSMap json = MRGSJson.mapWithString(data);
            return (Boolean) json.get(J_RESPONSE, false);
        } catch (Throwable t) {
            MRGSLog.error(TAG + " invalid json: " + data);
            MRGSLog.error(TAG, t);
        }
        return false;
    }
}
