// Stand-in for Facebook Audience Network's AdSettings (the served 5.8.0 lacks setDataProcessingOptions).
package com.facebook.ads;

public class AdSettings {
    private static String[] dataProcessingOptions = {};

    public static void setDataProcessingOptions(String[] options) {
        dataProcessingOptions = options;
    }
}
