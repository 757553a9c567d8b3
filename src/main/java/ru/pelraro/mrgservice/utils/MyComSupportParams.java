/*
 * Holds the caller-supplied options for the support screen and carries them between components as
 * a Parcelable. The options are an auth code or secret, a category, a localization language, texts
 * for the permission rationale and settings dialogs, their themes and activity class names, the
 * error dialog strings and a fullscreen flag. Values go in through plain setters before the object
 * is passed on and come back out through getters; no setter validates its input. writeToParcel and
 * the private Parcel constructor walk the same fields in the same order, and that order is all
 * that ties the two together.
 */
package ru.pelraro.mrgservice.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class MyComSupportParams implements Parcelable {
    /**
     * The static CREATOR field is what Android looks up to rebuild instances from a Parcel; it
     * delegates to the private Parcel constructor.
     */
    public static final Creator<MyComSupportParams> CREATOR = new Creator<MyComSupportParams>() {
        @Override
        public MyComSupportParams createFromParcel(Parcel in) {
            return new MyComSupportParams(in);
        }

        @Override
        public MyComSupportParams[] newArray(int size) {
            // Only allocates the array; every element starts as null.
            return new MyComSupportParams[size];
        }
    };
    /**
     * Defaults for objects made with the public constructor. A copy rebuilt from a parcel takes
     * whatever was written instead, even null.
     */
    private static final String ERROR_BUTTON_DEFAULT = "OK";
    private static final String ERROR_MESSAGE_DEFAULT = "Fail to load page";
    private static final String ERROR_TITLE_DEFAULT = "Connection error";
    private String secret;
    /**
     * When non-empty, the v2 presenter uses this directly as the login code and skips the
     * repository auth request.
     */
    private String code;
    private String requestRationalDialogText;
    private String requestRationalDialogHeader;
    private String requestSettingsDialogText;
    private String requestSettingsDialogHeader;
    private String requestSettingsPositiveButton;
    private String requestSettingsNegativeButton;
    private String requestSettingsToastMessage;
    /**
     * Activity class names are kept as strings so they can travel in the parcel.
     */
    private String requestRationalActivityClassName;
    private String requestSettingClassName;

    private String writePermissionRationaleTitle;
    private String writePermissionRationaleMessage;
    private String writePermissionRationaleOkButton;
    private String writePermissionRationaleCancelButton;

    private String writePermissionSettingsTitle;
    private String writePermissionSettingsMessage;
    private String writePermissionSettingsSettingsButton;
    private String writePermissionSettingsCancelButton;
    /**
     * Theme ids stay 0 when never set and travel as ints, not strings.
     */
    private int requestRationalDialogTheme;
    private int requestSettingsDialogTheme;
    /**
     * These initializers run for both constructors, but the Parcel constructor then overwrites
     * them with the parcel's values.
     */
    private String errorMessage = ERROR_MESSAGE_DEFAULT;
    private String errorTitle = ERROR_TITLE_DEFAULT;
    private String errorButton = ERROR_BUTTON_DEFAULT;
    /**
     * A non-empty category makes the presenter open the category page instead of home.
     */
    private String category;
    private String text;
    private String extraParam;
    /**
     * Parceled as one byte because Parcel is written here with writeByte rather than a boolean
     * method.
     */
    private boolean fullscreen;
    /**
     * Passed by the presenter as the locale argument of the repository auth request; it is the
     * last value in the parcel.
     */
    private String localizationLanguage;

    /**
     * Leaves every string null except the three error strings, and leaves both themes at 0 and
     * fullscreen false.
     */
    public MyComSupportParams() {
    }

    /**
     * Must read in exactly writeToParcel's order: the nineteen strings from secret through
     * writePermissionSettingsCancelButton, the two theme ints, the three error strings, category,
     * text, extraParam, the fullscreen byte, then localizationLanguage. A new field has to go at
     * the same position in both methods, or every later value shifts into the wrong field.
     */
    private MyComSupportParams(Parcel in) {
        secret = in.readString();
        code = in.readString();
        requestRationalDialogText = in.readString();
        requestRationalDialogHeader = in.readString();
        requestSettingsDialogText = in.readString();
        requestSettingsDialogHeader = in.readString();
        requestSettingsPositiveButton = in.readString();
        requestSettingsNegativeButton = in.readString();
        requestSettingsToastMessage = in.readString();
        requestRationalActivityClassName = in.readString();
        requestSettingClassName = in.readString();
        writePermissionRationaleTitle = in.readString();
        writePermissionRationaleMessage = in.readString();
        writePermissionRationaleOkButton = in.readString();
        writePermissionRationaleCancelButton = in.readString();
        writePermissionSettingsTitle = in.readString();
        writePermissionSettingsMessage = in.readString();
        writePermissionSettingsSettingsButton = in.readString();
        writePermissionSettingsCancelButton = in.readString();
        requestRationalDialogTheme = in.readInt();
        requestSettingsDialogTheme = in.readInt();
        errorMessage = in.readString();
        errorTitle = in.readString();
        errorButton = in.readString();
        category = in.readString();
        text = in.readString();
        extraParam = in.readString();
        // Only byte 1 maps to true; any other byte, including 0, gives false.
        fullscreen = in.readByte() == 1;
        localizationLanguage = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no special contents such as file descriptors.
        return 0;
    }

    /**
     * The getters return fields as stored, so anything never set comes back null, except the error
     * strings, which keep their defaults, and the theme ints, which are 0.
     */
    public String getCategory() {
        return category;
    }

    public String getCode() {
        return code;
    }

    public String getErrorButton() {
        return errorButton;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorTitle() {
        return errorTitle;
    }

    public String getExtraParam() {
        return extraParam;
    }

    public String getLocalizationLanguage() {
        return localizationLanguage;
    }

    public String getRequestRationalActivityClassName() {
        return requestRationalActivityClassName;
    }

    public String getRequestRationalDialogHeader() {
        return requestRationalDialogHeader;
    }

    public String getRequestRationalDialogText() {
        return requestRationalDialogText;
    }

    public int getRequestRationalDialogTheme() {
        return requestRationalDialogTheme;
    }

    public String getRequestSettingClassName() {
        return requestSettingClassName;
    }

    public String getRequestSettingsDialogHeader() {
        return requestSettingsDialogHeader;
    }

    public String getRequestSettingsDialogText() {
        return requestSettingsDialogText;
    }

    public int getRequestSettingsDialogTheme() {
        return requestSettingsDialogTheme;
    }

    public String getRequestSettingsNegativeButton() {
        return requestSettingsNegativeButton;
    }

    public String getRequestSettingsPositiveButton() {
        return requestSettingsPositiveButton;
    }

    public String getRequestSettingsToastMessage() {
        return requestSettingsToastMessage;
    }

    public String getSecret() {
        return secret;
    }

    public String getText() {
        return text;
    }

    public String getWritePermissionRationaleCancelButton() {
        return writePermissionRationaleCancelButton;
    }

    public String getWritePermissionRationaleMessage() {
        return writePermissionRationaleMessage;
    }

    public String getWritePermissionRationaleOkButton() {
        return writePermissionRationaleOkButton;
    }

    public String getWritePermissionRationaleTitle() {
        return writePermissionRationaleTitle;
    }

    public String getWritePermissionSettingsCancelButton() {
        return writePermissionSettingsCancelButton;
    }

    public String getWritePermissionSettingsMessage() {
        return writePermissionSettingsMessage;
    }

    public String getWritePermissionSettingsSettingsButton() {
        return writePermissionSettingsSettingsButton;
    }

    public String getWritePermissionSettingsTitle() {
        return writePermissionSettingsTitle;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Setting a non-empty code here is enough to bypass the network sign-in in the presenter.
     */
    public void setCode(String code) {
        this.code = code;
    }

    public void setErrorButton(String errorButton) {
        this.errorButton = errorButton;
    }

    /**
     * Accepts null, which replaces the default text instead of restoring it.
     */
    public void setErrorMessage(String error) {
        errorMessage = error;
    }

    public void setErrorTitle(String title) {
        errorTitle = title;
    }

    public void setExtraParam(String extraParam) {
        this.extraParam = extraParam;
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    public void setLocalizationLanguage(String localizationLanguage) {
        this.localizationLanguage = localizationLanguage;
    }

    public void setRequestRationalActivityClassName(String requestRationalActivityClassName) {
        this.requestRationalActivityClassName = requestRationalActivityClassName;
    }

    public void setRequestRationalDialogHeader(String requestRationalDialogHeader) {
        this.requestRationalDialogHeader = requestRationalDialogHeader;
    }

    public void setRequestRationalDialogText(String requestRationalDialogText) {
        this.requestRationalDialogText = requestRationalDialogText;
    }

    public void setRequestRationalDialogTheme(int requestRationalDialogTheme) {
        this.requestRationalDialogTheme = requestRationalDialogTheme;
    }

    public void setRequestSettingClassName(String requestSettingClassName) {
        this.requestSettingClassName = requestSettingClassName;
    }

    public void setRequestSettingsDialogHeader(String requestSettingsDialogHeader) {
        this.requestSettingsDialogHeader = requestSettingsDialogHeader;
    }

    public void setRequestSettingsDialogText(String requestSettingsDialogText) {
        this.requestSettingsDialogText = requestSettingsDialogText;
    }

    public void setRequestSettingsDialogTheme(int requestSettingsDialogTheme) {
        this.requestSettingsDialogTheme = requestSettingsDialogTheme;
    }

    public void setRequestSettingsNegativeButton(String requestSettingsNegativeButton) {
        this.requestSettingsNegativeButton = requestSettingsNegativeButton;
    }

    public void setRequestSettingsPositiveButton(String requestSettingsPositiveButton) {
        this.requestSettingsPositiveButton = requestSettingsPositiveButton;
    }

    public void setRequestSettingsToastMessage(String requestSettingsToastMessage) {
        this.requestSettingsToastMessage = requestSettingsToastMessage;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Sets all four rationale dialog strings in one call; there are no individual setters for
     * them.
     */
    public void setWritePermissionRationaleDialogParams(String title, String message, String ok, String cancel) {
        writePermissionRationaleTitle = title;
        writePermissionRationaleMessage = message;
        writePermissionRationaleOkButton = ok;
        writePermissionRationaleCancelButton = cancel;
    }

    /**
     * The ok argument is stored as the settings button text, so callers pass the label of the
     * button that leads to settings.
     */
    public void setWritePermissionSettingsDialogParams(String title, String message, String ok, String cancel) {
        writePermissionSettingsTitle = title;
        writePermissionSettingsMessage = message;
        writePermissionSettingsSettingsButton = ok;
        writePermissionSettingsCancelButton = cancel;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(secret);
        dest.writeString(code);
        dest.writeString(requestRationalDialogText);
        dest.writeString(requestRationalDialogHeader);
        dest.writeString(requestSettingsDialogText);
        dest.writeString(requestSettingsDialogHeader);
        dest.writeString(requestSettingsPositiveButton);
        dest.writeString(requestSettingsNegativeButton);
        dest.writeString(requestSettingsToastMessage);
        dest.writeString(requestRationalActivityClassName);
        dest.writeString(requestSettingClassName);
        dest.writeString(writePermissionRationaleTitle);
        dest.writeString(writePermissionRationaleMessage);
        dest.writeString(writePermissionRationaleOkButton);
        dest.writeString(writePermissionRationaleCancelButton);
        dest.writeString(writePermissionSettingsTitle);
        dest.writeString(writePermissionSettingsMessage);
        dest.writeString(writePermissionSettingsSettingsButton);
        dest.writeString(writePermissionSettingsCancelButton);
        dest.writeInt(requestRationalDialogTheme);
        dest.writeInt(requestSettingsDialogTheme);
        dest.writeString(errorMessage);
        dest.writeString(errorTitle);
        dest.writeString(errorButton);
        dest.writeString(category);
        dest.writeString(text);
        dest.writeString(extraParam);
        dest.writeByte((byte) (fullscreen ? 1 : 0));
        dest.writeString(localizationLanguage);
    }
}
