/*
 * Builds request URLs. The simple form appends only platform and version; the signed form also
 * appends credentials from MySelfInfo, a timestamp in seconds, a random 15-character nonce and a
 * trailing MD5 sign. The sign covers the query fields of that URL plus the non-empty JSON fields,
 * written as key:value entries, sorted, joined with & and hashed to hex. The nonce draws
 * characters from pools declared in HttpConstants.
 */
package com.ixvalia.yueme.Global.presenters;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ixvalia.yueme.Global.app.YueMeApplication;
import com.ixvalia.yueme.Global.model.MySelfInfo;
import com.ixvalia.yueme.Global.utils.HttpConstants;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpHelper implements HttpConstants {
    public static final String TAG = HttpHelper.class.getSimpleName();

    private static HttpHelper helper = null;

    /**
     * Created on the first call; the instance has no fields, so results depend only on inputs, the
     * clock and MySelfInfo.
     */
    public static HttpHelper getInstance() {
        if (helper == null) {
            helper = new HttpHelper();
        }

        return helper;
    }

    private HttpHelper()
    {

    }

    public String getUrlWithoutId(String action)
    {
        return action + "&platform=android"+ "&version="+YueMeApplication.getAppVer();
    }

    /**
     * The timestamp and nonce are fresh on every call, so equal inputs still give different URLs
     * and signatures.
     */
    public String getUrl(String action, @Nullable JSONObject params) {

        String head = action + "&api_key=" + MySelfInfo.getInstance().getApi_key()
                + "&api_security=" + MySelfInfo.getInstance().getApi_security()
                + "&platform=android"+ "&timestamp=" + getTimeStamp() + "&nonce="
                + getNonce()+ "&version="+YueMeApplication.getAppVer();

        String sign = "";

        if(params == null)
        {
            sign = getSign(head, null);
        }
        else
        {
            sign = getSign(head, params);
        }


        // The sign is appended after hashing, so it is not part of its own input.
        return head + "&sign=" + sign;
    }


    public String getTimeStamp() {
        // Seconds since the epoch cast to int, e.g. 1700000000123 ms gives 1700000000.
        return "" + (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * Chooses a pool for each of 15 positions (0 digits, 1 lowercase, 2 capitals), makes sure
     * every pool occurs through checkIsValid, then draws one random character per position.
     */
    public String getNonce() {
        Random rd_type = new Random();
        List<Integer> list_type = new ArrayList<Integer>();
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < 15; i++) {
            list_type.add( rd_type.nextInt(3) );
        }

        checkIsValid(list_type);

        for ( Integer i : list_type ) {
            if( i == 0 ) {
                sb.append(number_array[rd_type.nextInt(number_array.length)]);
            } else if( i == 1 ) {
                sb.append(lowercase_array[rd_type.nextInt(lowercase_array.length)]);
            } else if( i == 2 ){
                sb.append(capital_array[rd_type.nextInt(lowercase_array.length)]);
            }
        }


        return sb.toString().trim() ;
    }

    /**
     * Writes each missing pool number into a random slot, avoiding slots already rewritten so a
     * later write cannot undo an earlier one. Example: all 1s lacks 0 and 2, so one slot becomes 0
     * and another becomes 2.
     */
    public void checkIsValid(List<Integer> list)
    {
        int position0 = -1, position1 = -1, position2;
        Random rd = new Random();
        if(!list.contains(0))
        {
            position0 = rd.nextInt(list.size());
            list.remove(position0);
            list.add(position0,0);
        }
        if(!list.contains(1))
        {
            do {
                position1 = rd.nextInt(list.size());
            }
            while (position1==position0);
            list.remove(position1);
            list.add(position1,1);
        }
        if(!list.contains(2))
        {
            do {
                position2 = rd.nextInt(list.size());
            }
            while (position2==position0||position2==position1);
            list.remove(position2);
            list.add(position2,2);
        }
    }


    public String getSign(String url, @Nullable JSONObject jsonObj) {
        // Keeps the text after the first ?, turns every = into :, and splits on &, so api_key=abc
        // becomes api_key:abc; with no ? the index is -1 and the whole URL is used.
        String[] url_array = url.substring(url.indexOf("?") + 1).replace("=", ":").split("&");
        ArrayList<String> list = stringArrayToList(url_array);

        if(jsonObj != null)
        {
            try {
                Iterator iterator = jsonObj.keys() ;
                ArrayList<String> params = new ArrayList<>();
                while (iterator.hasNext())
                {
                    String key = (String) iterator.next() ;
                    if(!TextUtils.isEmpty(jsonObj.get(key).toString()))
                        params.add(key+ ":" + jsonObj.get(key));
                }
                list.addAll(params) ;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // 排序
        Collections.sort(list);
        // The sort is plain String order over whole key:value entries, so uppercase keys come
        // before lowercase ones.
        return getMD5Str(listToString( list )) ;
    }

    public ArrayList<String> stringArrayToList(String[] array)
    {
        ArrayList<String> list = new ArrayList<String>();

        for(int i = 0 ; i < array.length ; i++)
        {
            list.add(array[i]);
        }
        return list;
    }

    /**
     * Skips entries that end in :, which come from empty values, and cuts the final &; e.g. [a:1,
     * b:, c:2] gives a:1&c:2. If every entry is skipped, lastIndexOf gives -1 and substring
     * throws.
     */
    private String listToString( ArrayList<String> list )
    {

        StringBuffer sb = new StringBuffer();
        for( String s : list )
        {
            if (!s.endsWith(":"))
                sb.append(s + "&");
        }

        String result = sb.toString().trim();

        return result.substring( 0 , result.lastIndexOf("&") );
    }

    /*
                 * 获取 MD5 摘要的大写十六进制字符串
                 */
    public String getMD5Str(String str)
    {
        MessageDigest messageDigest = null;

        try
        {
            messageDigest = MessageDigest.getInstance("MD5");

            messageDigest.reset();

            messageDigest.update(str.getBytes("UTF-8"));
        }
        catch (NoSuchAlgorithmException e)
        {
            System.out.println("NoSuchAlgorithmException caught!");
            System.exit(-1);
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        }

        // Each of the 16 digest bytes is masked to 0-255 and written as two hex digits, adding a
        // leading 0 where needed, e.g. 0x0a becomes 0a.
        byte[] byteArray = messageDigest.digest();

        StringBuffer md5StrBuff = new StringBuffer();

        for (int i = 0; i < byteArray.length; i++)
        {
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
            {md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));}
            else
            {md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));}
        }

        return md5StrBuff.toString().toUpperCase();
    }
}
