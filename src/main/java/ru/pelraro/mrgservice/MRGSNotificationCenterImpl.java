/*
 * Keeps one shared notification center that works out the small and large notification icon names,
 * schedules local notifications as alarms, stores them as JSON strings in a file, and wraps the
 * platform notification channel calls. initialize(Bundle) has to run first. It fills the icon
 * fields through updateOptions, starts remote messaging, restores the enable flags from
 * NotificationCenterState, reports tracked pending and clicked notifications, and then reloads the
 * saved local notifications. Until both icon fields are non-null, addLocalPush does nothing. The
 * in-memory list localNotifications and the file at savePath are written together on each add and
 * each removal.
 */
package ru.pelraro.mrgservice;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mrgservice.internal.MRGSPushMessaging;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;

/**
 * This class used for work with local notifications<br>
 * Can create, edit, disable or remove notifications<br>
 * @ingroup PushNotifications
 */
public class MRGSNotificationCenterImpl implements MRGSNotificationCenter {

    /**
     * Created lazily by getInstance with double-checked locking; volatile so another thread never
     * sees a half-built object.
     */
    private static volatile MRGSNotificationCenter instance = null;

    /**
     * Manifest meta-data keys; obtainSmallIcon and obtainLargeIcon try these before the options
     * bundle or the saved state.
     */
    private static final String EXTRA_META_DATA_SMALL_ICON = "ru.pelraro.mrgservice.notifications.small_notification_icon";
    private static final String EXTRA_META_DATA_LARGE_ICON = "ru.pelraro.mrgservice.notifications.large_notification_icon";

    /**
     * Appended to the writable app path by initPath to form savePath.
     */
    private static final String LOCAL_PUSH_FILE_NAME = "localPush.buf";
    /**
     * Option keys read only when the manifest supplies no icon name; a value found here is also
     * saved for later runs.
     */
    private static final String OPTION_PUSH_LARGE_ICON_KEY = "pushLargeIcon";
    private static final String OPTION_PUSH_ICON_KEY = "pushIcon";

    private static final String TAG = "MRGSNotification";

    /**
     * Resource entry names set by updateOptions; isInitialized treats the center as ready only
     * when both are non-null.
     */
    private String pushIcon, pushLargeIcon;

    /**
     * Stable wrapper objects handed out by getLocalDelegate and getLocalGroupDelegate; the setters
     * change only the inner delegate, so earlier references stay valid.
     */
    private final MRGSPushNotificationHandler.MRGSPushNotificationDelegateWrappter singleDelegate = new MRGSPushNotificationHandler.MRGSPushNotificationDelegateWrappter("Local");
    private final MRGSPushNotificationHandler.MRGSPushNotificationGroupDelegateWrapper groupDelegate = new MRGSPushNotificationHandler.MRGSPushNotificationGroupDelegateWrapper("Local");


    /**
     * Built once by initPath on the first load, add or remove, and null until then.
     */
    private String savePath = null;

    /**
     * Each element is the JSON string of one notification from getJson(); readers parse it again
     * each time, and entries with the same id can coexist because adding never checks for one.
     */
    private final MRGSList localNotifications = new MRGSList();

    /**
     * Holds the local and remote enable flags and reads and writes the persisted icon names.
     */
    private final NotificationCenterState state = new NotificationCenterState();

    /**
     * Private so that getInstance is the only way to obtain the center.
     */
    private MRGSNotificationCenterImpl() {
    }

    /**
     * Reads the settings file for its options bundle; returns false without touching anything when
     * there is no app context yet.
     */
    static boolean initialize()
    {
        boolean result = false;

        Context context = MRGService.getAppContext();
        if(context != null)
        {
            MRGSSettings mrgsSettings = new MRGSSettings();
            mrgsSettings.readSettingFile(context);
            Bundle optionsBundle = mrgsSettings.getOptions();

            result = initialize(optionsBundle);
        }

        return result;
    }

    /**
     * Give back service
     *
     * @return service
     */
    public static MRGSNotificationCenter getInstance() {
        if (instance == null) {
            synchronized (MRGSNotificationCenterImpl.class) {
                if (instance == null) {
                    instance = new MRGSNotificationCenterImpl();
                }
            }
        }

        return instance;
    }

    /**
     * Builds the path of the file with saved local notifications.
     */

    private void initPath(Context context) {
        // Only the first call builds the path; contexts passed later are ignored.
        if (savePath == null) {
            savePath = MRGSFileManager.getWritableAppPath(context) + LOCAL_PUSH_FILE_NAME;
        }
    }

    /**
     * Inititalized push notification functionality
     */
    private void initPush() {
        // Each recorded pending or clicked id is read, cleared and then tracked, so one record is
        // reported once.
        if (NotificationTracker.hasPendingNotification()) {
            long id = NotificationTracker.getPendingNotification();
            NotificationTracker.removePendingNotification();
            NotificationTracker.trackPending(id);
        }
        if (NotificationTracker.hasClickedNotification()) {
            long id = NotificationTracker.getClickedNotification();
            NotificationTracker.removeClickedNotificationAction();
            NotificationTracker.trackClick(id);
        }

        MRGSPushNotificationHandler.runService();
    }

    /**
     * Notification center initialization
     *
     * @param options bundle with options
     * @return is initialization success
     */
    public static boolean initialize(Bundle options) {
        // The cast holds because getInstance only ever constructs this class.
        MRGSNotificationCenterImpl impl = (MRGSNotificationCenterImpl) getInstance();

        // Success depends only on resolving a small icon; on failure messaging, state and saved
        // notifications are left untouched.
        boolean success = impl.updateOptions(options);

        if (success) {

            MRGSPushMessaging.init(options);
            MRGSPushMessaging.getInstance().initialize(MRGService.getAppContext());

            // Must come before loadLocalPush, since re-adding saved notifications checks the
            // restored local enable flag.
            impl.state.restoreState();

            impl.initPush();
            // Runs last because addLocalPush returns early unless isInitialized, which needs the
            // icon fields set by updateOptions above.
            impl.loadLocalPush(MRGService.getAppContext());
            MRGSIntegrationCheck.getInstance().pushNotificationsInitialized();
        }
        return success;
    }

    /**
     * @return is service initialized
     */
    static boolean isInitialized() {
        MRGSNotificationCenter center = getInstance();
        // pushLargeIcon falls back to pushIcon in updateOptions, so in practice this is true once
        // a small icon was found.
        return center.getPushIcon() != null && center.getPushLargeIcon() != null;
    }

    /**
     * Загрузка нотификации из файла с сохраненными в буфере нотификациями
     */
    private void loadLocalPush(Context context) {
        MRGSLog.v(TAG + " loadLocalPush");

        initPath(context);

        // A null result is treated as nothing saved.
        ArrayList savedPushes = MRGSList.open(savePath);

        // Cleared first so reinitializing does not double the list. Each entry then goes back
        // through addLocalPush, which appends it again, re-saves the file and re-arms its alarm if
        // its time is still ahead. Entries are not re-added while local notifications are
        // disabled.
        localNotifications.clear();

        if (savedPushes != null) {
            for (Object item : savedPushes) {
                if (item != null) {
                    // Each saved item is the JSON string that addLocalPush stored.
                    MRGSPushNotification localPush = MRGSPushNotification.create(item.toString());
                    addLocalPush(localPush);
                }
            }
        }
        MRGSLog.v(TAG + " loadLocalPush = " + localNotifications);
    }

    /**
     * get large icon name from manifest, options or saved state
     */
    private String obtainLargeIcon(Bundle options) {
        String result = null;

        Context appContext = MRGService.getAppContext();
        // Throwable also covers an app with no meta-data, where metaData is null and getString
        // fails.
        try {
            ApplicationInfo ai = appContext.getPackageManager().getApplicationInfo(
                    appContext.getPackageName(), PackageManager.GET_META_DATA);
            result = ai.metaData.getString(EXTRA_META_DATA_LARGE_ICON);
        } catch (Throwable ex) {
            MRGSLog.d(TAG + " could not take large icon from manifest");
        }

        // Order is manifest, then options, then the saved state; null comes back when all three
        // are empty.
        if (MRGSStringUtils.isEmpty(result) && options != null) {
            result = options.getString(OPTION_PUSH_LARGE_ICON_KEY, null);

            if (MRGSStringUtils.isNotEmpty(result))
                state.setLargeIcon(result);
        }

        if (MRGSStringUtils.isEmpty(result))
            result = state.getLargeIcon();

        return result;
    }

    /**
     * get small icon name from manifest, options, saved state or the app icon
     */
    private String obtainSmallIcon(Bundle options) {
        String result = null;

        Context appContext = MRGService.getAppContext();
        // Same lookup order as obtainLargeIcon, but with the app's own icon as a last resort, so a
        // name is normally found.
        try {
            ApplicationInfo ai = appContext.getPackageManager().getApplicationInfo(
                    appContext.getPackageName(), PackageManager.GET_META_DATA);
            result = ai.metaData.getString(EXTRA_META_DATA_SMALL_ICON);
        } catch (Throwable ex) {
            MRGSLog.d(TAG + " could not take small icon from manifest");
        }

        // Example: no manifest entry and options holding pushIcon "ic_stat" gives "ic_stat" and
        // saves it; a later run with null options then gets "ic_stat" back from the saved state.
        if (MRGSStringUtils.isEmpty(result) && options != null) {
            result = options.getString(OPTION_PUSH_ICON_KEY, null);

            if (MRGSStringUtils.isNotEmpty(result)) {
                state.setSmallIcon(result);
            }
        }

        if (MRGSStringUtils.isEmpty(result)) {
            result = state.getSmallIcon();
        }

        if (MRGSStringUtils.isEmpty(result)) {
            // Converts the launcher icon's resource id into its entry name, the same kind of value
            // as the other sources.
            int iconId = appContext.getApplicationInfo().icon;
            result = appContext.getResources().getResourceEntryName(iconId);
        }

        return result;
    }

    private boolean updateOptions(Bundle options) {
        pushIcon = obtainSmallIcon(options);
        pushLargeIcon = obtainLargeIcon(options);

        // Lets notifications without a separate large icon reuse the small one, so both fields are
        // filled once a small icon exists.
        if (MRGSStringUtils.isEmpty(pushLargeIcon))
            pushLargeIcon = pushIcon;

        if (pushIcon == null) {
            MRGSIntegrationCheck.getInstance().addProblems(TAG, "could not create push notification icon");
            MRGSLog.error(TAG + " could not create push notification icon");
        }

        return pushIcon != null;
    }

    /**
     * добавление локальной нотификации
     *
     * @param localPush нотификация, которую надо добавить
     */
    @Override
    public void addLocalPush(final MRGSPushNotification localPush) {

        // Nothing is scheduled or saved before initialize has set both icon names.
        if (!isInitialized()) {
            MRGSLog.v("MRGSNotification is disabled. So addLocalPush does nothing.");
            return;
        }

        // Type 2 selects the local-notification flag in NotificationCenterState.
        if (!isNotificationsEnabled(2)) {
            MRGSLog.v("MRGSNotification local notifications are disabled.");
            return;
        }

        MRGSLog.v(TAG + " addLocalPush");

        Context appContext = MRGService.getAppContext();

        // The id is also the PendingIntent request code. Adding the same id again replaces the
        // earlier alarm, and removeLocalPush finds the alarm by this code.
        final int id = localPush.getId();
        final String message = localPush.getMessage();

        initPath(appContext);

        String packageName = appContext.getPackageName();
        // The title starts as the package name, becomes the app label when the lookup succeeds,
        // and becomes the notification's own title when it has one.
        String title = appContext.getPackageName();
        int icon;

        try {
            PackageManager packageManager = appContext.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                title = packageManager.getApplicationLabel(appInfo).toString();
            }
        } catch (PackageManager.NameNotFoundException exception) {
            Log.e(MRGSLog.LOG_TAG, exception.getMessage(), exception);
        }

        // The name is looked up as a drawable first, then as a mipmap; 0 is passed on if neither
        // exists.
        icon = appContext.getResources().getIdentifier(localPush.getIcon(), "drawable", packageName);
        if (icon == 0) {
            icon = appContext.getResources().getIdentifier(localPush.getIcon(), "mipmap", packageName);
        }
        if (localPush.getTitle() != null) {
            title = localPush.getTitle();
        }

        // Epoch milliseconds, compared with System.currentTimeMillis() below.
        long timeWhenToFire = localPush.getDate().getTime();
        String soundName = localPush.getSound();
        int badgeNumber = localPush.getBadgeNumber();
        AlarmManager mgr = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);

        //Создание заготовки для локальной нотификации
        Intent intent = new Intent(appContext, MRGSLocalPushBroadcastReceiver.class);
        // Every display field travels as an extra, because the alarm delivers only this Intent to
        // MRGSLocalPushBroadcastReceiver.
        intent.putExtra("MRGSNotificationId", id);
        intent.putExtra("MRGSNotificationTitle", title);
        intent.putExtra("MRGSNotificationMessage", message);
        intent.putExtra("MRGSNotificationIcon", icon);
        intent.putExtra("MRGSNotificationSound", soundName);
        intent.putExtra("MRGSNotificationBadgeNumber", badgeNumber);
        intent.putExtra("MRGSNotificationGroupId", localPush.getGroupId());
        intent.putExtra("MRGSNotificationGroupMessage", localPush.getGroupMessage());
        intent.putExtra("MRGSNotificationGroupTitle", localPush.getGroupTitle());
        intent.putExtra("MRGSNotificationCustomViewId", localPush.getCustomViewId());
        intent.putExtra("MRGSNotificationCustomGroupCounterId", localPush.getCustomGroupCounterId());

        intent.putExtra("MRGSLargeNotificationChannelVisibility", localPush.getVisibility());


        MRGSMap customImage = localPush.getCustomImage();
        MRGSMap customText = localPush.getCustomText();
        MRGSMap customTextStrings = localPush.getCutomTextStrings();
        MRGSMap developerPayload = localPush.getDeveloperPayload();

        // Maps go in as JSON strings and only when non-empty, so an empty map leaves its extra
        // out.
        if (developerPayload != null && developerPayload.size() > 0)
            intent.putExtra("MRGSNotificationDeveloperPayload", developerPayload.asJsonString());
        if (customImage.size() > 0)
            intent.putExtra("MRGSNotificationCustomImage", customImage.asJsonString());
        if (customText.size() > 0)
            intent.putExtra("MRGSNotificationCustomText", customText.asJsonString());
        if (customTextStrings.size() > 0)
            intent.putExtra("MRGSNotificationCustomTextStrings", customTextStrings.asJsonString());

        // Resolved like the small icon; set to 0 when the name matches neither a drawable nor a
        // mipmap.
        if (localPush.getLargeIcon() != null) {
            int largeIcon = appContext.getResources().getIdentifier(localPush.getLargeIcon(), "drawable", packageName);
            if (largeIcon == 0) {
                largeIcon = appContext.getResources().getIdentifier(localPush.getLargeIcon(), "mipmap", packageName);
            }
            intent.putExtra("MRGSLargeNotificationIcon", largeIcon);
        }

        // Channel values go in only when set, so the extras carry no null strings.
        if (localPush.getChannelId() != null) {
            intent.putExtra("MRGSLargeNotificationChannelId", localPush.getChannelId());
        }
        if (localPush.getChannelName() != null) {
            intent.putExtra("MRGSLargeNotificationChannelName", localPush.getChannelName());
        }
        if (localPush.getChannelGroupId() != null) {
            intent.putExtra("MRGSLargeNotificationChannelGroupId", localPush.getChannelGroupId());
        }
        if (localPush.getChannelGroupName() != null) {
            intent.putExtra("MRGSLargeNotificationChannelGroupName", localPush.getChannelGroupName());
        }

        // A time now or in the past gets no alarm, but the entry is still saved below. Example: a
        // date 5 s ago is stored without being scheduled.
        if (timeWhenToFire > System.currentTimeMillis()) {
            PendingIntent pi = PendingIntent.getBroadcast(appContext, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // RTC does not wake the device; an alarm that comes due during sleep is delivered when
            // the device next wakes.
            mgr.set(AlarmManager.RTC, timeWhenToFire, pi);
        }

        // Locks the list that removeLocalPush also locks. The whole list is written out after
        // every add.
        synchronized (localNotifications) {
            localNotifications.add(localPush.getJson());
            localNotifications.save(savePath);
        }

    }

    /**
     * Provides information for notifications is enabled or not (NotificationCompat support)
     *
     * @param context Context
     * @return true if notifications are enabled and false otherwise
     */
    @Override
    public boolean areNotificationsEnabled(Context context)
    {
        // Reflects the system-level user setting, separate from the enable flags kept in state.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * creates or updates notification channel
     */
    @Override
    public void createNotificationChannel(Context context,MRGSPushNotification.MRGSPushNotificationChannel channel)
    {
        MRGSLog.function();

        // Channels exist from Android 8.0 on; on older platforms the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channel.Id, channel.Name, channel.Importance);

            if (!MRGSStringUtils.isEmpty(channel.Description)) {
                notificationChannel.setDescription(channel.Description);
            }

            notificationChannel.enableLights(channel.ShowLights);
            // The light colour is always blue; only enabling the lights comes from the channel.
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.enableVibration(channel.ShouldVibrate);
            notificationChannel.setGroup(channel.Group);

            if (!MRGSStringUtils.isEmpty(channel.Sound)) {
                AudioAttributes attributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();
                notificationChannel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + channel.Sound), attributes);
            }

            MRGSLog.vp("MRGSNotification createNotificationChannel: " + channel.toString());
            NotificationManagerCompat.from(context).createNotificationChannel(notificationChannel);
        }
    }

    /**
     * creates or updates notification channel group
     */
    @Override
    public void createNotificationChannelGroup(Context context, MRGSPushNotification.MRGSPushNotificationChannelsGroup channelsGroup)
    {
        MRGSLog.function();

        // Channel groups also need Android 8.0; older platforms skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannelGroup channelGroup = new NotificationChannelGroup(channelsGroup.Id, channelsGroup.Name);
            MRGSLog.vp("MRGSNotification createNotificationChannelsGroup: " + channelsGroup.toString());
            NotificationManagerCompat.from(context).createNotificationChannelGroup(channelGroup);
        }
    }

    /**
     * deletes notification channel
     */
    @Override
    public void deleteNotificationChannel(Context context, String channelId)
    {
        MRGSLog.function();

        // No version check here; the compat manager does nothing on older platforms.
        NotificationManagerCompat.from(context).deleteNotificationChannel(channelId);
    }

    /**
     * deletes notification channel group
     */
    @Override
    public void deleteNotificationChannelGroup(Context context, String channelsGroupId)
    {
        MRGSLog.function();

        NotificationManagerCompat.from(context).deleteNotificationChannelGroup(channelsGroupId);
    }

    /**
     * отключить пуш нотификации
     *
     * @param notificationsType тип нотификаций (2 - локальные, 3 - удалённые, иначе - все)
     */
    @Override
    public void disableNotifications(int notificationsType) {

        MRGSLog.v(TAG + " disableNotifications with type: " + notificationsType);
        // The state object saves the new flags immediately.
        state.disableNotifications(notificationsType);
    }

    /**
     * включить пуш нотификации
     *
     * @param notificationsType тип нотификаций (2 - локальные, 3 - удалённые, иначе - все)
     */
    @Override
    public void enableNotifications(int notificationsType) {
        MRGSLog.v(TAG + " enableNotifications with type: " + notificationsType);
        state.enableNotifications(notificationsType);
    }

    /**
     * все сохраненные локально нотификации
     *
     * @return массив локальных нотификаций
     */
    @Override
    public MRGSList getAllLocalPushes() {
        // Returns freshly parsed objects, so changing them leaves the stored JSON as it was; null
        // entries are skipped.
        MRGSList result = new MRGSList();
        for (int i = 0; i < localNotifications.size(); i++) {
            Object item = localNotifications.get(i);
            if (item != null) {
                result.add(MRGSPushNotification.create(item.toString()));
            }
        }
        return result;
    }

    /**
     * Делегат для обработки нажатий на локальные и пуш нотификации
     *
     * @return делегат для обработки нотификаций
     */
    @Override
    public MRGSPushNotificationHandler.MRGSPushNotificationExDelegate getLocalDelegate() {
        return singleDelegate;
    }

    /**
     * Делегат для обработки нажатий на локальные и пуш нотификации, объединенные в группу
     *
     * @return делегат для обработки нажатий на нотификации в группе
     */
    @Override
    public MRGSPushNotificationHandler.MRGSPushNotificationExGroupDelegate getLocalGroupDelegate() {
        return groupDelegate;
    }

    /**
     * нотификация с указанным идентификатором
     *
     * @param localPushId идентификатор нотификации
     * @return локальная нотификация
     */
    @Override
    public MRGSPushNotification getLocalPush(int localPushId) {
        MRGSPushNotification result = null;

        // Scans the whole list without stopping, so with duplicate ids the last-added match is
        // returned; null when the id is absent.
        for (int i = 0; i < localNotifications.size(); i++) {
            String json = localNotifications.get(i).toString();
            MRGSPushNotification localPush = MRGSPushNotification.create(json);

            if (localPush.getId() == localPushId) {
                result = localPush;
            }
        }
        return result;
    }

    /**
     * Return array of {@link MRGSPushNotification.MRGSPushNotificationChannelsGroup} for Android 8.0+
     * an empty list for Android up to 8.0
     */
    @Override
    public List<MRGSPushNotification.MRGSPushNotificationChannelsGroup>
            getNotificationChannelGroups(Context context) {
        MRGSLog.function();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            List<NotificationChannelGroup> groups = NotificationManagerCompat.from(context).getNotificationChannelGroups();

            List<MRGSPushNotification.MRGSPushNotificationChannelsGroup> result
                    = new ArrayList<>(groups.size());

            // Copies only the id and name into each result.
            for (NotificationChannelGroup group : groups) {
                MRGSPushNotification.MRGSPushNotificationChannelsGroup localGroup
                        = new MRGSPushNotification.MRGSPushNotificationChannelsGroup();
                localGroup.Id = group.getId();
                localGroup.Name = group.getName().toString();
                result.add(localGroup);
            }

            return result;


        } else {
            // A new empty list, so callers can iterate without checking the platform version.
            return new ArrayList<>();
        }
    }

    /**
     * Return array of {@link MRGSPushNotification.MRGSPushNotificationChannel} for Android 8.0+
     * an empty list for Android up to 8.0
     */
    @Override
    public List<MRGSPushNotification.MRGSPushNotificationChannel>
            getNotificationChannels(Context context) {

        MRGSLog.function();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            List<NotificationChannel> channels = NotificationManagerCompat.from(context).getNotificationChannels();

            List<MRGSPushNotification.MRGSPushNotificationChannel> result
                    = new ArrayList<>(channels.size());

            for (NotificationChannel channel : channels) {
                MRGSPushNotification.MRGSPushNotificationChannel localChannel
                        = new MRGSPushNotification.MRGSPushNotificationChannel();

                localChannel.Id = channel.getId();
                localChannel.Description = channel.getDescription();
                localChannel.Group = channel.getGroup();
                localChannel.Name = channel.getName().toString();
                localChannel.ShouldVibrate = channel.shouldVibrate();
                localChannel.ShowLights = channel.shouldShowLights();
                localChannel.Importance = channel.getImportance();
                // A channel without a sound yields "" rather than null. Otherwise this is the full
                // URI string, not the raw resource name that createNotificationChannel takes.
                if (channel.getSound() != null)
                    localChannel.Sound = channel.getSound().toString();
                else
                    localChannel.Sound = "";

                result.add(localChannel);
            }

            return result;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * иконка нотификации, установленная в настройках
     *
     * @return иконка нотификации
     */
    @Override
    public String getPushIcon() {
        return pushIcon;
    }

    /**
     * иконка нотификации, установленная в настройках
     *
     * @return иконка нотификации
     */
    @Override
    public String getPushLargeIcon() {
        return pushLargeIcon;
    }

    /**
     * Делегат для обработки нажатий на пуш нотификации
     *
     * @return делегат для обработки нажатий на пуш нотификаций
     */
    @Override
    @SuppressWarnings("deprecation")
    public MRGSPushNotificationHandler.MRGSPushNotificationExDelegate getRemoteDelegate() {
        return MRGSPushNotificationHandler.getDelegate();
    }

    /**
     * Check is there a notification channel with id
     */
    @Override
    public boolean isNotificationChannelExists(Context context, String channelId)
    {
        // On platforms before 8.0 the list is empty, so this returns false.
        List<MRGSPushNotification.MRGSPushNotificationChannel> channels = getNotificationChannels(context);
        for (MRGSPushNotification.MRGSPushNotificationChannel channel : channels) {
            if (channel.Id.equals(channelId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check is there a notification group with id
     */
    @Override
    public boolean isNotificationGroupExists(Context context, String groupId)
    {
        // Works the same way as isNotificationChannelExists, over the channel groups.
        List<MRGSPushNotification.MRGSPushNotificationChannelsGroup> channelsGroups = getNotificationChannelGroups(context);

        for (MRGSPushNotification.MRGSPushNotificationChannelsGroup group : channelsGroups) {
            if (group.Id.equals(groupId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * включены ли нотификации
     *
     * @param notificationsType тип нотификаций (2 - локальные, 3 - удалённые, иначе - все)
     * @return включены ли нотификации
     */
    @Override
    public boolean isNotificationsEnabled(int notificationsType) {
        return state.isNotificationsEnabled(notificationsType);
    }

    /**
     * удаление нотификации
     *
     * @param localPushId идентификатор нотификации
     */
    @Override
    public void removeLocalPush(int localPushId) {
        synchronized (localNotifications) {
            Context appContext = MRGService.getAppContext();

            initPath(appContext);

            for (int i = 0; i < localNotifications.size(); i++) {
                try {
                    final MRGSPushNotification localPush = MRGSPushNotification.create(localNotifications.get(i).toString());

                    if (localPush != null) {
                        if (localPush.getId() == localPushId) {
                            AlarmManager mgr = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);

                            // Same component and request code as in addLocalPush; extras play no
                            // part in PendingIntent matching, so this finds the scheduled alarm
                            // and cancels it.
                            Intent intent = new Intent(appContext, MRGSLocalPushBroadcastReceiver.class);
                            PendingIntent pi = PendingIntent.getBroadcast(appContext, localPushId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                            mgr.cancel(pi);

                            // Every entry with this id is removed, and the file is re-saved after
                            // each removal.
                            localNotifications.remove(i);
                            localNotifications.save(savePath);

                            MRGSLog.v("MRGSNotification Local Notification Manager removed notification by id " + localPushId);
                            // the next element has shifted into this index, check it again
                            i--;
                        }
                    }
                } catch (Throwable exception) {
                    // A failure on one entry is logged and the loop moves on to the next.
                    Log.e(MRGSLog.LOG_TAG, exception.getMessage(), exception);
                }
            }
        }
    }

    /**
     * Установка делегата для обработки нажатий на локальные и пуш нотификации
     *
     * @param delegate делегат для обработки нажатий на нотификации
     */
    @Override
    public void setLocalDelegate(MRGSPushNotificationHandler.MRGSPushNotificationExDelegate delegate) {
        singleDelegate.setDelegate(delegate);
    }

    /**
     * Установка делегата для обработки нажатий на локальные и пуш нотификации, объединенные в группу
     *
     * @param delegate делегат для обработки нажатий на нотнфикации в группе
     */
    @Override
    public void setLocalGroupDelegate(MRGSPushNotificationHandler.MRGSPushNotificationExGroupDelegate delegate) {
        groupDelegate.setDelegate(delegate);
    }

    /**
     * Установка делегата для обработки нажатий на пуш нотификации
     *
     * @param delegate делегат для обработки пуш нотификаций
     */
    @Override
    @SuppressWarnings("deprecation")
    public void setRemoteDelegate(final MRGSPushNotificationHandler.MRGSPushNotificationExDelegate delegate) {
        // A null delegate is ignored and the current remote delegate stays in place.
        if (delegate != null) {
            MRGSLog.v(TAG + ".setRemoteDelegate");
            MRGSPushNotificationHandler.setDelegate(delegate);
        }
    }

}
