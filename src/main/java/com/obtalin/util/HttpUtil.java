/*
 * Static helpers that build and check HTTP URL strings, plus one form POST. appendParam and
 * removeParam work on raw query text and never encode or decode values. removeParam changes only
 * URLs that isHttpUrl accepts. requestAlraVex sends text to the address from URLConst.api() and
 * returns the reply body.
 */
package com.obtalin.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpUtil
{
    
    public static String appendParam(String url, String paramName, String paramValue)
    {
        //if already contain the param, do not append again.
        if(url.indexOf("?" + paramName + "=") >= 0 || url.indexOf("&" + paramName + "=") >= 0) return url;
        
        //if already has query, start with '&', otherwise start with '?'.
        url += (url.indexOf("?") >= 0 ? "&" : "?");
        return url + paramName + "=" + paramValue;
    }
    
    public static String removeParam(String url, String paramName)
    {
        // Returns the URL unchanged when it is empty, is not http(s), has no query, or has no
        // name= after a ? or &.
        if(Util.isEmptyString(url) || !HttpUtil.isHttpUrl(url) || url.indexOf("?") <= 0 
                || (url.indexOf("?" + paramName + "=") <= 0 && url.indexOf("&" + paramName + "=") <= 0)) return url;
        
        String result = url.substring(0, url.indexOf("?") + 1);
        String query = url.substring(url.indexOf("?") + 1);
        String[] keyVals = query.split("&");
        
        if(keyVals.length <= 0) return result;
        boolean first = true;
        for(int i = 0; i < keyVals.length; i++){
            if(Util.isEmptyString(keyVals[i]) || keyVals[i].length() == 0) continue;
            
            if(!first) result += "&";
            
            if(keyVals[i].startsWith(paramName + "=")) continue;
            
            result += keyVals[i];
            first = false;
        }
        
        return result;
    }
    
    public static boolean isHttpUrl(String url)
    {
        if(Util.isEmptyString(url) || url.length() <= 9) return false;
        String lowerUrl = url.toLowerCase();
        return (lowerUrl.indexOf("http://") == 0 || lowerUrl.indexOf("https://") == 0);
    }

    /**
     * Sends text as the single form field param, UTF-8 URL-encoded, and joins the reply lines with
     * no separator because readLine drops the line breaks. Network errors reach the caller as
     * IOException.
     */
    public static String requestAlraVex(String text) throws IOException {
        URL url = new URL(com.obtalin.url.URLConst.api());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestMethod("POST");
        connection.setUseCaches(false);
        connection.setInstanceFollowRedirects(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.connect();
        DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
        dos.writeBytes("param=" + URLEncoder.encode(text, "utf-8"));
        dos.flush();
        dos.close();
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        StringBuilder stringBuilder = new StringBuilder();
        String line;
        while ((line = bufferedReader.readLine()) != null) {
            stringBuilder.append(line);
        }
        bufferedReader.close();
        connection.disconnect();
        return stringBuilder.toString();
    }
}
