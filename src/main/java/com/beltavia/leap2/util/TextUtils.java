/*
 * Strips web scheme prefixes from a URL for display and returns an empty string for null, empty,
 * or the literal text "null".
 */
package com.beltavia.leap2.util;

public class TextUtils {

    public static String getUrlNoHttp(String mUrl)
    {
        if(mUrl == null){
            return "";
        }else {
            if (mUrl.length() < 1) {
                return "";
            }else {
                if (mUrl.equals("null")) {
                    return "";
                } else {
                    return (mUrl.replace("http://", "").replace("https://", "").replace("about:blank", ""));
                }
            }
        }
    }
	
}
