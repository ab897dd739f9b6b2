/*
 * Sends HTTP requests asynchronously through OkHttp. When files are given it sends a multipart
 * POST; otherwise requestMethod picks a form POST, a form DELETE or a query-string GET. Each call
 * is enqueued with a callback that receives the executor, URL, params and listener.
 * deliverResponse then hands results to the listener through a main-looper handler.
 */
package com.obtalin.family.net.utils

import android.os.Handler
import android.os.Looper
import com.obtalin.activity.ActionToRunnable
import com.utils.LogUtils
import com.utils.OkHttpHelper
import java.io.File
import java.net.URLEncoder
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody

open class OkhttpExecutor : INetWorkFactory {
  val handler = Handler(Looper.getMainLooper())
  val client: OkHttpClient

  init {
    client = OkHttpHelper.getClient()
  }

  override fun request(requestMethod: Int,
                       requestUrl: String,
                       params: Map<String, String>,
                       fileMap: Map<String, FileInfo?>?,
                       listener: OnResponseListener) {
    val requestBuilder = Request.Builder()
    // A non-empty fileMap overrides requestMethod, so the request is always a multipart POST that
    // carries params as text parts.
    if (fileMap != null && fileMap.isNotEmpty()) {
      val multipartBuilder = MultipartBody.Builder()
      multipartBuilder.setType(MultipartBody.FORM)
      for ((key, value) in params) {
        multipartBuilder.addFormDataPart(key, value)
      }
      for ((key, value) in fileMap) {
        // A null entry in fileMap throws here, and a file that is neither a File nor a ByteArray
        // is left out of the body without error.
        val fileToUpload = value!!.file
        if (fileToUpload is File) {
          val mediaType = value.contentType.toMediaType()
          multipartBuilder.addFormDataPart(key, value.name, fileToUpload.asRequestBody(mediaType))
        } else if (fileToUpload is ByteArray) {
          multipartBuilder.addFormDataPart(key,
                             value.name,
                             RequestBody.create(value.contentType.toMediaType(),
                                           fileToUpload))
        }
      }
      val request = requestBuilder.url(requestUrl).method("POST", multipartBuilder.build()).build()
      // uploads go through a fresh client built from the shared one
      client.newBuilder().build().newCall(request).enqueue(RequestCallback(this, requestUrl, params, listener))
    } else {
      requestBuilder.url(requestUrl)
      // Codes other than 0, 1 and 2 match no branch, so the builder keeps OkHttp's default GET
      // with no query string.
      when (requestMethod) {
        1 -> requestBuilder.method("POST", buildFormBody(params))
        2 -> requestBuilder.method("DELETE", buildFormBody(params))
        0 -> {
          var s = ""
          val sb = StringBuffer()
          for ((key, value) in params) {
            sb.append(key).append("=").append(URLEncoder.encode(value, "UTF-8")).append("&")
          }
          // Drops the trailing ampersand, so params a="x y" and b="1" give "a=x+y&b=1" in map
          // order, and empty params give an empty string.
          if (sb.isNotEmpty()) sb.deleteCharAt(sb.length - 1)
          s = sb.toString()
          LogUtils.logDebug("OkhttpExecutor", "Ok : $sb")
          // the query string is appended to the URL as it is given
          s = requestUrl + s
          LogUtils.logDebug("OkhttpExecutor", "Ok : $s")
          requestBuilder.url(s)
          requestBuilder.method("GET", null)
        }
      }
      client.newCall(requestBuilder.build()).enqueue(RequestCallbackAlt(this, requestUrl, params, listener))
    }
  }

  companion object {
    @JvmStatic
    fun deliverResponse(executor: OkhttpExecutor, listener: OnResponseListener, response: Any?) {
      // Posting to the main-looper handler makes the listener run on the main thread, whichever
      // OkHttp thread produced the response.
      executor.handler.post(ActionToRunnable(1, listener, response))
    }

    @JvmStatic
    fun buildFormBody(params: Map<String, String>?): FormBody {
      val builder = FormBody.Builder()
      // Null or empty params produce an empty form body rather than null.
      if (null != params && params.size > 0) {
        for ((key, value) in params) {
          builder.add(key, value)
        }
      }
      return builder.build()
    }
  }
}
