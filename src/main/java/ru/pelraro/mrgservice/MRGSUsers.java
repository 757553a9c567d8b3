package ru.pelraro.mrgservice;

import ru.pelraro.mrgservice.utils.optional.Optional;

/**
 * The current user of the game; a cheater mark goes to the server through the transfer manager.
 */
public class MRGSUsers {

    private static final MRGSUsers instance = new MRGSUsers();

    /**
     * Volatile because billing and the sender thread read it from other threads.
     */
    private volatile String currentUserId;

    public static MRGSUsers instance() {
        return instance;
    }

    public void setUserId(String userId) {
        currentUserId = userId;
    }

    public void logoutCurrentUser() {
        currentUserId = null;
    }

    /**
     * Null while no user is set.
     */
    public String getCurrentUserId() {
        return currentUserId;
    }

    /**
     * An empty result makes store purchases fail with code 2.
     */
    public Optional<String> getCurrentUserIdOptional() {
        return Optional.ofNullable(currentUserId);
    }

    public void markUserAsCheater(int reason, int playerId) {
        MRGSRequest request = new MRGSRequest("markUserAsCheater");
        request.mPost.addObject("reason", String.valueOf(reason))
                .addObject("playerId", String.valueOf(playerId))
                .addObject("userId", currentUserId);
        MRGSTransferManager.addToSendingBuffer(request);
    }
}
