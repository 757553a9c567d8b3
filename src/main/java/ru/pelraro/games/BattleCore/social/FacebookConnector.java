/*
 * Connects the game to Facebook and reports every result to native code through JniBridge. It
 * covers login with read permissions, on-demand publish permissions, Graph API requests for the
 * user id, friend ids and feed posts, share and game-request dialogs, and deep links. onCreate
 * must run first: it initializes the SDK and creates the CallbackManager that onActivityResult and
 * the game-request dialog depend on. Every login result passes through mainLoginCallback, which
 * publishes the logged-in state and then runs and clears the queued one-shot callbacks. Share
 * methods move to the UI thread and retype the shared facebookHandler before showing a dialog.
 */
package ru.pelraro.games.BattleCore.social;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.io.EOFException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.games.BattleCore.BattleCoreActivity;
import ru.pelraro.games.BattleCore.Configuration;
import ru.pelraro.games.BattleCore.JniBridge;

public class FacebookConnector implements ISocialConnector {
    /**
     * Key read from the deferred app link's argument bundle in onCreate to get the game URL that
     * processUri parses.
     */
    private static final String APPLINK_NATIVE_URL_KEY = "com.facebook.platform.APPLINK_NATIVE_URL";
    /**
     * hasPublishPermissions checks that the current token holds all of these, and
     * executeWithPublishPermissions requests them when it does not.
     */
    private static final List<String> PUBLISH_PERMISSIONS = Arrays.asList("publish_actions");
    private static final List<String> READ_PERMISSIONS    = Arrays.asList("user_friends");
    private static final String facebookTag = "facebook";

    /**
     * One static handler is shared by every share dialog; each share resets and retypes it, so
     * only the most recent share's state is kept.
     */
    public static final FacebookCallbackHandler facebookHandler = new FacebookCallbackHandler();

    private String applicationName;
    /**
     * Created in onCreate, so it is null until then, and onActivityResult or inviteFriends before
     * onCreate would fail on it.
     */
    private CallbackManager callbackManager;
    /**
     * Created on the first inviteFriends call and reused afterwards, so its callback is registered
     * only once.
     */
    GameRequestDialog requestDialog;

    /**
     * Static failure counters for the retry loops, reset to 0 by getFriendsIds and getUserId. A
     * request is retried while the count is at most 3: failures 1, 2 and 3 retry, and the fourth
     * sets it to 4 and stops, so at most four requests go out per public call.
     */
    static int GET_FRIENDS_IDS_FAILURE_COUNT = 0;
    static int GET_USER_ID_FAILURE_COUNT     = 0;

    /**
     * Set only by login and cleared by every branch of mainLoginCallback, so a second login call
     * while a read login is pending does nothing.
     */
    private boolean isLoggingIn = false;
    private boolean requestFriendsAfterLoggedIn = false;
    /**
     * One-shot callbacks waiting for the next login result; mainLoginCallback runs them in order
     * and then empties the list.
     */
    private ArrayList<FacebookCallback<LoginResult>> loginCallbacks = new ArrayList<>();

    private void addLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallbacks.add(callback);
    }

    // this callback will be called after facebook.login was complete
    private FacebookCallback<LoginResult> mainLoginCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            isLoggingIn = false;

            // The state is taken from the current token rather than from the result, so native
            // code always gets 1 or 0 matching whether a token exists now.
            JniBridge.setSocialNetState(getSocialNetId().getId(), isLoggedIn() ? 1 : 0);

            for (FacebookCallback<LoginResult> callback : loginCallbacks) {
                callback.onSuccess(loginResult);
            }

            // Clearing after dispatch makes each queued callback fire for exactly one login
            // result.
            loginCallbacks.clear();
        }

        @Override
        public void onCancel() {
            isLoggingIn = false;

            // Even a cancelled login reports 1 if a token was already present, such as when a
            // publish-permission request on top of an existing login is cancelled.
            JniBridge.setSocialNetState(getSocialNetId().getId(), isLoggedIn() ? 1 : 0);

            for (FacebookCallback<LoginResult> callback : loginCallbacks) {
                callback.onCancel();
            }

            loginCallbacks.clear();
        }

        @Override
        public void onError(FacebookException error) {
            isLoggingIn = false;

            Log.e("facebook", error.getMessage());

            JniBridge.setSocialNetState(getSocialNetId().getId(), isLoggedIn() ? 1 : 0);

            for (FacebookCallback<LoginResult> callback : loginCallbacks) {
                callback.onError(error);
            }

            loginCallbacks.clear();
        }
    };

    /**
     * Runs the action at once when publish permissions are held. Otherwise it queues the action as
     * a login callback and starts a publish-permission login, whose result reaches the callback
     * through mainLoginCallback. On cancel or error the action is dropped and only a log line is
     * written. Exceptions thrown by the action are printed and never rethrown to the caller.
     */
    private void executeWithPublishPermissions(final Callable<Void> onSuccess) {
        if (hasPublishPermissions()) {
            try {
                onSuccess.call();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return;
        }

        FacebookCallback<LoginResult> request = new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                try {
                    onSuccess.call();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
                Log.d(facebookTag, "publish permissions request canceled");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d(facebookTag, "publish permissions request failed!");
                error.printStackTrace();
            }
        };

        addLoginCallback(request);

        LoginManager.getInstance().logInWithPublishPermissions(BattleCoreActivity.getActivity(), PUBLISH_PERMISSIONS);
    }

    /**
     * isLoggedIn guarantees a non-null current token before its permissions are read, so a
     * logged-out user gets false without touching the token.
     */
    private boolean hasPublishPermissions() {
        if (!isLoggedIn())
            return false;

        Set<String> grantedPermissions = AccessToken.getCurrentAccessToken().getPermissions();

        if (grantedPermissions.containsAll(PUBLISH_PERMISSIONS))
            return true;
        else
            return false;
    }

    /**
     * Returns true when every element of subset is contained in superset; an empty subset gives
     * true.
     */
    private static boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
        for (String string : subset) {
            if (!superset.contains(string))
                return false;
        }

        return true;
    }


    /**
     * A null error means the request succeeded, so it is not unrecoverable. An error with no
     * exception or no cause counts as unrecoverable. Only a cause that is an EOFException, a
     * dropped connection, is treated as retryable.
     */
    private boolean isUnrecoverableError(FacebookRequestError error ) {
        if( error == null)  return false;
        if( error.getException() == null ) return true;
        if( error.getException().getCause() == null) return true;

        if( error.getException().getCause() instanceof EOFException ) {
            // dropped connection, the request can be retried
            return false;
        }

        return true;
    }

    public FacebookConnector(String applicationName) {
        this.applicationName = applicationName;
    }


    private static native void setActionFromFacebook(String action);
    private void processUri(String urlStr) {
        String actionName;
        try {
            String[] parts = urlStr.split(Pattern.quote("://"));

            String id = parts[1];
            parts = id.split(Pattern.quote("?"));

            actionName = parts[0];

            Log.d(facebookTag, "url from facebook: " + urlStr);

            setActionFromFacebook(actionName);
        }
        catch (Exception e) {
            Log.e(facebookTag, "failed to parse url: " + urlStr);
        }
    }

    public void checkFriendsPermissions() {
        requestFriendsAfterLoggedIn = true;
    }

    public void checkLikeForPost(String postId) {
    }

    public void checkShareForPost(String postId) {
    }

    public SocialNetId getSocialNetId() {
        return SocialNetId.FACEBOOK;
    }

    /**
     * Reads the "data" array of this single response and joins each friend's id with a trailing
     * ";", so ids 1 and 2 give "1;2;" and an empty list gives "". The error check happens before
     * parsing, and a retry is a fresh asynchronous request made from inside the callback.
     */
    private void retryGetFriendsIds() {
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "me/friends",
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        FacebookRequestError error = response.getError();

                        if( error != null ) {
                            GET_FRIENDS_IDS_FAILURE_COUNT++;

                            // The counter is shared across the retry chain, so the "> 3" bound
                            // limits the total number of attempts rather than the depth of a
                            // single call.
                            if( isUnrecoverableError( error ) || GET_FRIENDS_IDS_FAILURE_COUNT > 3 ) {
                                Log.e(facebookTag,"requesting friends failed: "+error.getErrorMessage());
                            }
                            else {
                                retryGetFriendsIds();
                            }

                            return;
                        }

                        try {
                            JSONArray friends = response.getJSONObject().getJSONArray("data");

                            StringBuilder result = new StringBuilder();

                            for (int i = 0; i < friends.length(); ++i) {
                                JSONObject friend = friends.getJSONObject(i);

                                result.append(friend.getString("id"));
                                result.append(";");
                            }

                            String friendsIds = result.toString();

                            JniBridge.setFriendsIds(getSocialNetId().getId(), friendsIds);
                            Log.d(facebookTag, "getFriendsIds: " + friendsIds);
                        }
                        catch (JSONException e) {
                            Log.d(facebookTag, "getFriendsIds: bad response format");
                        }
                    }
                }
        ).executeAsync();
    }

    /**
     * Resetting the counter here gives each public call its own retry budget.
     */
    public void getFriendsIds() {
        GET_FRIENDS_IDS_FAILURE_COUNT = 0;

        retryGetFriendsIds();
    }

    /**
     * Asks "me" for only the id field and passes the id together with the current token string to
     * native code. It retries like retryGetFriendsIds, using its own static counter.
     */
    private void retryGetUserId() {
        Bundle params = new Bundle();
        params.putString("fields", "id");

        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "me", params,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {

                        FacebookRequestError error = response.getError();

                        if( error != null ) {
                            GET_USER_ID_FAILURE_COUNT++;

                            if( isUnrecoverableError( error ) || GET_USER_ID_FAILURE_COUNT > 3 ) {
                                Log.e(facebookTag,"requesting user profile failed: "+error.getErrorMessage());
                            }
                            else {
                                retryGetUserId();
                            }

                            return;
                        }

                        try {
                            String userId = response.getJSONObject().getString("id");

                            JniBridge.setSocialNetUserId(getSocialNetId().getId(), userId, AccessToken.getCurrentAccessToken().getToken());
                            Log.d(facebookTag, "getUserId: " + userId);
                        }
                        catch (JSONException e) {
                            Log.e(facebookTag, "getUserId: bad response format");
                        }
                    }
                }
        ).executeAsync();
    }

    public void getUserId() {
        GET_USER_ID_FAILURE_COUNT = 0;

        retryGetUserId();
    }

    /**
     * Returns early with an error log when AppInviteDialog.canShow is false. Otherwise it shows a
     * game request dialog that uses message as both title and body. The dialog's callback is
     * registered on callbackManager, so the result only arrives if onActivityResult forwards it.
     */
    public void inviteFriends(String message) {
        if (!AppInviteDialog.canShow()) {
            Log.e(facebookTag, "can't show app invites dialog");
            return;
        }

        if (requestDialog == null) {
            requestDialog = new GameRequestDialog(BattleCoreActivity.getActivity());

            requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
                String ids = "";

                public void onCancel() {
                }

                public void onError(FacebookException error) {
                    Log.e(facebookTag, error.getMessage());
                    error.printStackTrace();
                }

                // Rebuilds ids for each result, putting ";" only between entries, so recipients 1
                // and 2 give "1;2" with no trailing separator, unlike the friend-id list.
                public void onSuccess(GameRequestDialog.Result request) {
                    this.ids = "";
                    for (String id : request.getRequestRecipients()) {
                        if (!this.ids.isEmpty())
                            this.ids = this.ids + ";";

                        this.ids = this.ids + id;
                    }

                    JniBridge.friendsWasInvitedEx(SocialNetId.FACEBOOK.getId(), ids);
                }
            });
        }

        GameRequestContent.Builder builder = new GameRequestContent.Builder();
        builder.setMessage(message);
        builder.setTitle(message);
        GameRequestContent content = builder.build();

        requestDialog.show(content);
    }

    /**
     * Any non-null current token counts as logged in; expiry and granted permissions are not
     * checked here.
     */
    public boolean isLoggedIn() {
        AccessToken at = AccessToken.getCurrentAccessToken();

        if (at == null) {
            return false;
        }

        return true;
    }

    /**
     * Starts a read-permission login unless a token exists or a login is already pending. The
     * outcome arrives later through mainLoginCallback, which clears isLoggingIn and reports the
     * new state.
     */
    public void login() {
        Log.d(facebookTag, "login start");

        if (isLoggedIn()) {
            return;
        }

        if (isLoggingIn) {
            // we're already logging in
            return;
        }

        isLoggingIn = true;

        LoginManager.getInstance().logInWithReadPermissions(BattleCoreActivity.getActivity(), READ_PERMISSIONS);
    }

    public void loadPhotosForUsers(String list) {
    }

    public void likePost(String postId) {
    }

    /**
     * Hands the result to callbackManager, which routes login, share and game-request results to
     * the callbacks registered on it.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The SDK is initialized before the CallbackManager is created and the login callback
     * registered, since those calls rely on an initialized SDK. A deep link in the launching
     * intent is handled directly; only when there is none is the deferred app link fetched.
     */
    public void onCreate(Bundle savedInstanceState) {
        if (Configuration.FB_DEEP_LINK_URL == null)
            Log.e("facebook", "Configuration.FB_DEEP_LINK_URL is null!");

        FacebookSdk.sdkInitialize(Cocos2dxActivity.getContext());
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager, mainLoginCallback);

        Uri targetUrl = BattleCoreActivity.getActivity().getIntent().getData();
        if (targetUrl != null) {
            processUri(targetUrl.toString());
        } else {
            AppLinkData.fetchDeferredAppLinkData(BattleCoreActivity.getActivity(),
                new AppLinkData.CompletionHandler() {
                    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                        // The deferred fetch can yield no link data or no argument bundle, and
                        // either case is ignored without a log.
                        if (appLinkData != null && appLinkData.getArgumentBundle() != null) {
                            String gameActivtyUrl = appLinkData.getArgumentBundle().getString(APPLINK_NATIVE_URL_KEY);
                            if (gameActivtyUrl == null) return;
                            FacebookConnector.this.processUri(gameActivtyUrl);
                        }
                    }
                }
            );
        }
    }

    public void onDestroy() {
    }

    /**
     * Handles deep links delivered to the running activity, which do not pass through onCreate.
     */
    public void onNewIntent(Intent intent) {
        Uri targetUrl = intent.getData();
        if (targetUrl != null)
            processUri(targetUrl.toString());
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onResume() {
        AppEventsLogger.activateApp(BattleCoreActivity.getActivity().getApplication());
    }

    /**
     * Publishes the current login state each time the activity starts, so native code is in step
     * after a token changes while the app is stopped.
     */
    public void onStart() {
        JniBridge.setSocialNetState(getSocialNetId().getId(), isLoggedIn() ? 1 : 0);
    }

    public void onStop() {
    }

    /**
     * Reads action, objectName and objectUrl from the JSON first, so a missing key throws
     * JSONException before any UI work. On the UI thread it puts objectUrl under the key
     * objectName and previews that same property. If the Open Graph dialog cannot be shown, it
     * returns without touching facebookHandler.
     */
    private void sendAction(JSONObject params) throws JSONException {
        Log.d(facebookTag, "(java sendAction) try to send og action");

        final String actionName = params.getString("action");
        final String objectName = params.getString("objectName");
        final String objectUrl  = params.getString("objectUrl");

        BattleCoreActivity activity = BattleCoreActivity.getActivity();

        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (!ShareDialog.canShow(ShareOpenGraphContent.class))
                    return;

                // Resetting before typing the handler ensures the dialog result is judged against
                // this share and not an earlier one.
                facebookHandler.reset();
                facebookHandler.setAction(actionName);

                ShareOpenGraphAction.Builder actionBuilder = new ShareOpenGraphAction.Builder();
                actionBuilder.setActionType(actionName);
                actionBuilder.putString(objectName, objectUrl);

                ShareOpenGraphAction actionObject = actionBuilder.build();

                ShareOpenGraphContent.Builder contentBuilder = new ShareOpenGraphContent.Builder();
                contentBuilder.setPreviewPropertyName(objectName);
                contentBuilder.setAction(actionObject);

                ShareOpenGraphContent shareOpenGraphContent = contentBuilder.build();

                BattleCoreActivity.getActivity().getShareDialog().show(shareOpenGraphContent);
            }
        });
    }

    /**
     * The bitmap is decoded from filepath on the UI thread; BitmapFactory.decodeFile returns null
     * for a file it cannot read or decode, and that null is passed to the builder as is. The
     * handler records the path but, as a Photo share, reports nothing to native code.
     */
    public void sendPicture(final String text, final String filepath) {
        Log.d(facebookTag, "(java sendPicture) try to send picture");

        BattleCoreActivity activity = BattleCoreActivity.getActivity();

        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (!ShareDialog.canShow(SharePhotoContent.class))
                    return;

                facebookHandler.reset();
                facebookHandler.setPhoto(filepath);

                Bitmap pictureBitmap = BitmapFactory.decodeFile(filepath);
                SharePhoto.Builder sharePhotoBuilder = new SharePhoto.Builder();
                sharePhotoBuilder.setBitmap(pictureBitmap);
                sharePhotoBuilder.setCaption(text);

                SharePhoto sharePhoto = sharePhotoBuilder.build();
                SharePhotoContent.Builder contentBuilder = new SharePhotoContent.Builder();
                contentBuilder.addPhoto(sharePhoto);

                SharePhotoContent sharePhotoContent = contentBuilder.build();

                BattleCoreActivity.getActivity().getShareDialog().show(sharePhotoContent);
            }
        });
    }

    /**
     * Swallows JSONException from malformed or incomplete post JSON, so the caller gets no failure
     * signal beyond the log.
     */
    public void sendPost(String message) {
        try {
            sendPostUnsafe(message);
        }
        catch (JSONException e) {
            Log.d(facebookTag, "failed sending post: " + message);

            e.printStackTrace();
        }
    }

    /**
     * A "type" of "og_action" routes the JSON to sendAction. Any other type requires title,
     * caption, description and icon, and getString throws if one is missing. "link" is optional,
     * and a missing or empty link is left out of the Graph parameters. The feed post is only built
     * after publish permissions are confirmed or granted, so it may run later, inside a login
     * callback.
     */
    public void sendPostUnsafe(String jsonStr) throws JSONException {
        JSONObject json = new JSONObject(jsonStr);

        if (json.getString("type").equals("og_action")) {
            Log.d(facebookTag, "(java sendPost) post is og action");

            sendAction(json);

            return;
        }

        final String title       = json.getString("title");
        final String caption     = json.getString("caption");
        final String description = json.getString("description");
        final String icon        = json.getString("icon");

        final String link;
        if( json.has("link") ) {
            link = json.getString("link");
        } else {
            link = null;
        }

        executeWithPublishPermissions(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                Bundle params = new Bundle();
                params.putString("name", title);
                params.putString("caption", caption);
                params.putString("description", description);
                params.putString("picture", icon);

                if (link != null && link.length() > 0) params.putString("link", link);

                new GraphRequest(
                        AccessToken.getCurrentAccessToken(),
                        "me/feed",
                        params,
                        HttpMethod.POST,
                        new GraphRequest.Callback() {
                            @Override
                            public void onCompleted(GraphResponse response) {
                                Log.d(facebookTag, "(java sendPostCallback) response received:");
                                Log.d(facebookTag, response.toString());

                                FacebookRequestError error = response.getError();
                                // isUnrecoverableError returns false for a null error, so a
                                // successful post only logs. An EOF failure also returns false
                                // here, so it is neither retried nor logged as an error.
                                if( isUnrecoverableError( error )) {
                                    Log.e(facebookTag,"sending post failed: "+error.getErrorMessage());
                                    return;
                                }
                            }
                        }
                ).executeAsync();

                return null;
            }
        });
    }

    /**
     * The link handler stores postUrl, so when the dialog finishes FacebookCallbackHandler tells
     * native code whether this exact url was shared. If the link dialog cannot be shown, nothing
     * is reported.
     */
    public void sharePost(final String postUrl) {
        Log.d(facebookTag, "(java sharePost) try to share post");

        BattleCoreActivity activity = BattleCoreActivity.getActivity();

        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (!ShareDialog.canShow(ShareLinkContent.class))
                    return;

                facebookHandler.reset();
                facebookHandler.setLink(postUrl);

                ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
                builder.setContentUrl(Uri.parse(postUrl));

                ShareLinkContent shareLinkContent = builder.build();

                BattleCoreActivity.getActivity().getShareDialog().show(shareLinkContent);
            }
        });
    }
}
