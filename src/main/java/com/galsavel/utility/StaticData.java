package com.galsavel.utility;

public class StaticData {
    public static final String OOPS_STRING = "Oops! Something went wrong. Please try again.";
    public static final String REGNO = "regno";
    public static final String PATIENT_DATA = "patient_data";
    /**
     * Must match the authority of the FileProvider in the manifest.
     */
    public static final String PROVIDER_AUTHORITY = "com.galsavel.fileprovider";
    public static final String REPLY_ACTION = "com.galsavel.REPLY_ACTION";
    public static final String KEY_REPLY = "key_reply_message";
    /**
     * At least one digit, one lowercase and one uppercase letter and one special character, 8 to
     * 15 long: the rule Neuro_Utils.passwordChecker spells out.
     */
    public static final String PASSWORD_REGEX = "^(?=.*\\d)(?=.*[a-z])(?=.*[A-Z])(?=.*[^a-zA-Z0-9\\s]).{8,15}$";
}
