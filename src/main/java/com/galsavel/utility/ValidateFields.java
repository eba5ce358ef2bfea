package com.galsavel.utility;

public class ValidateFields {
    /**
     * Ten digits, optionally led by + and a country code of up to three digits.
     */
    public static boolean validMobileNumber(String number) {
        return number != null && number.matches("(\\+\\d{1,3})?\\d{10}");
    }
}
