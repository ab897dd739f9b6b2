/*
 * Hostname check for HTTPS connections that hands each verify call to the platform's default
 * HttpsURLConnection hostname verifier.
 */
package com.obtalin.util;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class DefaultHostnameVerifier implements HostnameVerifier
{  
    @Override
    public final boolean verify(String hostname, SSLSession session){  
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }  
}
