package ru.pelraro.mrgservice;

/**
 * Sends a metric (id, value, level, object id) to the server through the transfer manager.
 */
public class MRGSMetrics {

    public static void addMetric(int metricId, int value, int level, int objectId) {
        MRGSRequest request = new MRGSRequest("addMetric");
        // Every number is sent as its decimal text. userId is the current user at the time of the
        // call.
        request.mPost.addObject("metricId", String.valueOf(metricId))
                .addObject("value", String.valueOf(value))
                .addObject("level", String.valueOf(level))
                .addObject("objectId", String.valueOf(objectId))
                .addObject("userId", MRGSUsers.instance().getCurrentUserId());
        // Queued on the transfer manager rather than sent here.
        MRGSTransferManager.addToSendingBuffer(request);
    }
}
