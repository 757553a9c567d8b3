/*
 * Defines the operations SocialHelper forwards to one social network; getSocialNetId picks which
 * connector gets a message, and each String argument comes straight from that message.
 */
package ru.pelraro.games.BattleCore.social;

/**
 * A social network as the game uses it: the engine's requests.
 */
public interface ISocialConnector {
    SocialNetId getSocialNetId();

    void login();

    void checkFriendsPermissions();

    void getFriendsIds();

    void getUserId();

    void loadPhotosForUsers(String list);

    void likePost(String postId);

    void checkLikeForPost(String postId);

    void sharePost(String url);

    void checkShareForPost(String postId);

    void sendPost(String message);

    void sendPicture(String text, String filepath);

    void inviteFriends(String message);
}
