/*
 * Collects app-wide constants: request codes for activity results, UI timing delays, customer-care
 * contacts, the REST base and test-endpoint keys, permission request codes, REST result flags and
 * a streaming URL template.
 */
package com.elvinor.scar;

public class Constants {
    /**
     * The four request codes run from 9001 to 9004 and are all distinct, so comparing a code
     * against each one tells them apart.
     */
    public static final int PURCHASE_INTENT_RETCODE = 9001;
    public static final int FROM_GALLERY = 9002;
    public static final int CROP_IMAGE = 9003;
    public static final int CAMERA_CAPTURE = 9004;
    public static final String APP_NAME = "Scar";

    public static long FRAGMENT_POSTPONED_RENDERING = 10;//fragment change render delay;
    public static long HIDEKEYBOARD_DELAY_ON_SEARCH = 1500;//long for hiding keyboard after few foundItems

    /* Customer Care */
    public static final String CC_EMAIL = "customercare@vendor.example";
    public static final String CC_PHONE_NUMBER = "+39 01000000000";
    public static final String HUDL_SUPPORT_PAGE = "https://support.vendor.example/contact";

    public final static String APPLICATION_ID = "scar_android";

    // REST
    public final static String REST_BASE = "https://rest.vendor.example/";

    public final static String TEST_REST_ENDPOINT_PREF = "com.elvinor.test.endpoint_pref";
    public final static String TEST_REST_ENDPOINT_KEY  = "endpoint";

    // Permissions
    public static int PERMISSION_WRITE_EXTERNAL_STORAGE = 600;
    public static int PERMISSION_READ_EXTERNAL_STORAGE = 601;
    public static int PERMISSION_EXTERNAL_STORAGE = 602;//This permissions means "read and write"

    public final static int REST_FAILED = 0;
    public final static int REST_SUCCESS = 1;

    /**
     * Format template with one %s followed by two %d; String.format fills them in that order, and
     * each %d needs an integral argument such as an int or long, or formatting throws.
     */
    public final static String PLAYLIST_TITLE_URL = "https://cdn.vendor.example/streaming/tools/1%s.mp4?vbegin=%d&vend=%d";

    public final static String MMIX_ERROR = "ERROR";
}
