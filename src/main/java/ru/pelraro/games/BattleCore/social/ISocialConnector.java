package ru.pelraro.games.BattleCore.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * A social network as the game uses it: the engine's requests and the activity's lifecycle.
 */
public interface ISocialConnector {
    SocialNetId getSocialNetId();

    boolean isLoggedIn();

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

    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onSaveInstanceState(Bundle outState);

    void onNewIntent(Intent intent);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
