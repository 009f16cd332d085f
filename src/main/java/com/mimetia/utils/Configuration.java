/*
 * Holds app-wide settings as static fields: a dialog title, a connection timeout, preference key
 * names, navigation markers, store links, an email subject, integer REST request codes and
 * endpoint URLs named to match them. Every URL is built by joining one server base, resolved when
 * the class initializes, with a path. Apart from the dialog title, the timeout and the base, the
 * fields are public and non-final, so any code can reassign them at runtime.
 */
package com.mimetia.utils;

public class Configuration {

    public static final String DIALOG_HEADER = "Notice";

    // Connection timeout time to server
    public static final int TIMEOUT = 8 * 1000;

    public static int DEBUG = 9000;

    // Shared Preference Managers
    public static String ISFIRST_DOWNLOAD_PREFERNCE = "APP_PREFERENCES";
    public static String APP_PREFERNCE = "APP_PREFERNCE";
    public static String HEADER_PREFERNCE = "HEADER_PREFERNCE";

    public static String ANDROID_URL_PREFERNCE = "ANDROID_URL_PREFERNCE";
    public static String IOS_URL_PREFERNCE = "IOS_URL_PREFERNCE";

    public static String FROM_HISTORY = "FROM_HISTORY";
    public static String FROM_RESULT = "FROM_RESULT";
    public static String WHERE_FROM = "WHERE_FROM";

    // Store link
    public static String GOOGLE_STORE_LINK = "https://play.google.com/store/apps/details?id=com.mimetia";
    public static String IPHONE_STORE_LINK = "https://itunes.apple.com/us/app/drugid/idAPP_STORE_ID?ls=1&mt=8";

    public static String EMAIL_SUBJECT = "DrugID Pill Search Results";

    // Rest methods
    public static int REST_DRUG_LIST = 0;
    public static int REST_DRUG_LIST_BY_DETAIL = 1;
    public static int REST_DRUG_HISTORY_LIST = 2;
    public static int REST_DRUG_LOGIN = 3;
    public static int REST_DRUG_EXCEPTION = 4;
    public static int REST_DRUG_SINGLE_INFO = 5;
    public static int REST_DRUG_HISTORY_LIST_CLEAR = 6;
    public static int REST_DRUG_CREATE_HISTORY = 7;
    public static int REST_DRUG_DETAIL = 8;

    // Urls, on the server at the system property drugid.server (read once)
    private static final String SERVER = System.getProperty("drugid.server", "http://203.0.113.10:3000");
    public static String DRUG_LIST = SERVER + "/api/files/upload";
    public static String DRUG_SINGLE_INFO = SERVER + "/api/files/upload";
    public static String DRUG_LIST_BY_DETAILS = SERVER + "/api/PilRecognisers/getMyPill";
    public static String DRUG_HISTORY_LIST = SERVER + "/api/histories/getHistory";
    public static String DRUG_LOGIN = SERVER + "/api/People/login";
    public static String DRUG_EXCEPTION = SERVER + "/api/exceptions";
    public static String DRUG_HISTORY_LIST_CLEAR = SERVER + "/api/histories/clearHistory";
    public static String DRUG_CREATE_HISTORY = SERVER + "/api/histories/createHistory";
    public static String DRUG_DETAIL = SERVER + "/api/histories/getPillHistory";

    public static String ACCESS_KEY = "";
}
