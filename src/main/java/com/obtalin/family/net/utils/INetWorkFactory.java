/*
 * Its one method sends a request, and the listener receives the outcome through onSuccess or
 * onError.
 */
package com.obtalin.family.net.utils;

import java.util.Map;

/**
 * Sends one request. requestMethod: 0 GET, 1 POST, 2 DELETE; a non-empty fileMap makes it a
 * multipart POST.
 */
public interface INetWorkFactory {
    void request(int requestMethod, String requestUrl, Map<String, String> params, Map<String, FileInfo> fileMap,
                 OnResponseListener listener);
}
