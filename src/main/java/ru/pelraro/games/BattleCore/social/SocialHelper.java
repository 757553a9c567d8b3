/*
 * Routes social requests arriving through the message dispatcher to per-network connectors.
 * setConnector registers connectors keyed by the raw net id. handleMessage looks the connector up
 * by the message's raw id and calls the one connector method that matches the message type.
 * Returning true consumes the message, so later receivers never see it; returning false lets the
 * dispatcher try the next receiver.
 */
package ru.pelraro.games.BattleCore.social;

import android.util.Log;
import android.util.SparseArray;

import ru.pelraro.games.BattleCore.BattleCoreActivity;
import ru.pelraro.games.BattleCore.messages.IMessage;
import ru.pelraro.games.BattleCore.messages.IMessageReceiver;
import ru.pelraro.games.BattleCore.messages.SocialHelperMessage;

/**
 * Hands each SocialHelperMessage to the connector of its net id, with its string parameters. A
 * message for a net id without a connector is left to the other receivers.
 */
public class SocialHelper implements IMessageReceiver {
    /**
     * Keyed by SocialNetId.getId(), the same int that messages carry as their raw net id, so a
     * message with raw id 1 reaches the connector registered for FACEBOOK.
     */
    private final SparseArray<ISocialConnector> connectors = new SparseArray<ISocialConnector>();

    /** Adds the connector for its net id, in place of an earlier one. */
    public void setConnector(ISocialConnector connector) {
        connectors.put(connector.getSocialNetId().getId(), connector);
    }

    public boolean handleMessage(IMessage message) {
        // Other message types are not social requests; returning false passes them on to later
        // receivers.
        if (!(message instanceof SocialHelperMessage))
            return false;

        SocialHelperMessage socialMessage = (SocialHelperMessage) message;
        ISocialConnector connector = connectors.get(socialMessage.getRawSocialNetId());
        if (connector == null) {
            Log.e(BattleCoreActivity.TAG, "no social connector for " + socialMessage.getRawSocialNetId());
            return false;
        }

        String type = message.getType();
        // Only some request types use the parameter; for SEND_PICTURE it is the text, and the
        // second parameter is the file path.
        String parameter = socialMessage.getStringParameter();

        if (type.equals(SocialHelperMessage.LOGIN_REQUEST_FROM_USER))
            connector.login();
        else if (type.equals(SocialHelperMessage.GET_FRIENDS_IDS_REQUEST_FROM_USER))
            connector.getFriendsIds();
        else if (type.equals(SocialHelperMessage.CHECK_FRIENDS_PERMISSIONS))
            connector.checkFriendsPermissions();
        else if (type.equals(SocialHelperMessage.GET_USER_ID_REQUEST_FROM_USER))
            connector.getUserId();
        else if (type.equals(SocialHelperMessage.LOAD_PHOTOS_FOR_USERS))
            connector.loadPhotosForUsers(parameter);
        else if (type.equals(SocialHelperMessage.LIKE_POST_REQUEST_FROM_USER))
            connector.likePost(parameter);
        else if (type.equals(SocialHelperMessage.CHECK_LIKE_FOR_POST_REQUEST_FROM_USER))
            connector.checkLikeForPost(parameter);
        else if (type.equals(SocialHelperMessage.SHARE_POST_REQUEST_FROM_USER))
            connector.sharePost(parameter);
        else if (type.equals(SocialHelperMessage.CHECK_SHARE_FOR_POST_REQUEST_FROM_USER))
            connector.checkShareForPost(parameter);
        else if (type.equals(SocialHelperMessage.SEND_POST_REQUEST_FROM_USER))
            connector.sendPost(parameter);
        else if (type.equals(SocialHelperMessage.INVITE_FRIEND_REQUEST_FROM_USER))
            connector.inviteFriends(parameter);
        else if (type.equals(SocialHelperMessage.SEND_PICTURE))
            connector.sendPicture(parameter, socialMessage.getSecondStringParameter());
        else
            return false;

        // Reached only after a matching connector call, so a recognised request is consumed; an
        // unknown type falls into the else branch and returns false instead.
        return true;
    }
}
