/*
 * Callback reporting an upload's result as an integer error code and a URL string.
 */
package com.obtalin.template;

//监听 上传结果
public interface OnUploadListener {
    void onUploadResult(int errorCode, String url);
}
