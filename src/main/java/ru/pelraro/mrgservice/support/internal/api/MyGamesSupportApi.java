/*
 * Holds the support service's endpoint addresses and builds the sign-in URIs that carry a code and
 * then redirect to a page. Both hosts come from system properties. Because they are static finals
 * read at class initialisation, setting support.url or support.site after this class loads has no
 * effect on any derived URL.
 */
package ru.pelraro.mrgservice.support.internal.api;

import android.net.Uri;

public abstract class MyGamesSupportApi {

    /**
     * The URLs below are made by plain concatenation, so an overriding host value with a trailing
     * slash would produce a double slash.
     */
    public static final String BASE_URL = System.getProperty("support.url", "https://mobile.helpdesk.example");
    public static final String SUPPORT_SITE = System.getProperty("support.site", "https://widget.helpdesk.example");

    public static final String AUTH_URL = BASE_URL + "/api/auth";
    public static final String COOKIES_URL = BASE_URL + "/devbar/api/get_cookies";
    public static final String SUPPORTS_URL = BASE_URL + "/api/supports";
    public static final String UNREAD_MESSAGE_URL = BASE_URL + "/api/unread";

    public static final String UPLOAD_URL = SUPPORT_SITE + "/upload.php";

    public static final String SUPPORT_URL = SUPPORT_SITE + "/?";
    public static final String SUPPORT_CHECK_URL = SUPPORT_SITE + "/notification/?";

    private static final String FEEDBACK_PAGE = "/feedback";
    private static final String HOME_PAGE = "/";

    private static final String CODE_PARAM = "code";
    private static final String OS_VERSION_PARAM = "os_version";
    private static final String OS_NAME_PARAM = "os";
    private static final String REDIRECT_PARAM = "redirect";

    /**
     * Example: category "faq" gives redirect=/faq after code. Uri.Builder percent-encodes each
     * value, and the parameter order is code, redirect, os, os_version.
     */
    public static Uri category(String code, String category, String os, String osVersion) {
        return Uri.parse(AUTH_URL).buildUpon()
                .appendQueryParameter(CODE_PARAM, code)
                .appendQueryParameter(REDIRECT_PARAM, HOME_PAGE + category)
                .appendQueryParameter(OS_NAME_PARAM, os)
                .appendQueryParameter(OS_VERSION_PARAM, osVersion)
                .build();
    }

    /**
     * Same as category, but redirects to the root page.
     */
    public static Uri home(String code, String os, String osVersion) {
        return Uri.parse(AUTH_URL).buildUpon()
                .appendQueryParameter(CODE_PARAM, code)
                .appendQueryParameter(REDIRECT_PARAM, HOME_PAGE)
                .appendQueryParameter(OS_NAME_PARAM, os)
                .appendQueryParameter(OS_VERSION_PARAM, osVersion)
                .build();
    }
}
