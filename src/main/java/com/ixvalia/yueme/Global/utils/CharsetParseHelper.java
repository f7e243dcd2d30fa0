package com.ixvalia.yueme.Global.utils;

/**
 * 字符集转换的工具类
 *
 */
public class CharsetParseHelper {
    private final static String TAG = CharsetParseHelper.class.getSimpleName();
    /**Chinese to UTF8*/
    public static String Chinese2UTF8(String target){
        StringBuffer buffer = new StringBuffer();
        for(int i = 0 ; i<target.length();i++){
            // Each UTF-16 char becomes an uppercase hex entity, e.g. 'A' gives &#x41; and a
            // surrogate pair gives two entities.
            buffer.append("&#x"+Integer.toString(target.charAt(i),16).toUpperCase()+";");
        }
        JWLog.e(TAG, buffer.toString().trim());
        return buffer.toString().trim();
    }

    /**UTF8 to Chinese*/
    public static String UTF82Chinese(String target){
        String[] strs = target.split("&#x");
        StringBuilder sb = new StringBuilder();
        // Index 0 holds text before the first &#x and is skipped; each later piece must end with
        // exactly one trailing char, the ';'.
        for(int i = 1 ; i<strs.length;i++){
            int temp = Integer.parseInt((strs[i].substring(0,strs[i].length()-1)),16);
            sb.append((char)temp);
        }
        JWLog.e(TAG, sb.toString().trim());
        return sb.toString().trim();
    }
}
