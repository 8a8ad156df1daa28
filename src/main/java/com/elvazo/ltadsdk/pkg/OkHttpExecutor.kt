/*
 * Sends one HTTP request through OkHttp and returns an AdPair of a flag and an SdkResponse.
 * execute copies the SdkRequest's headers, URL and method into an OkHttp Request, and gets POST
 * and PUT bodies from buildRequestBody, which uses createBody, createBytesBody and parseMediaType.
 * It then picks a client, runs the call synchronously, reads the status, body and headers through
 * reflection, and decodes the body to text. Failures go to handleFailure, which reads the
 * startTime and requestBuilt values that execute set earlier, so one instance should serve one
 * request at a time.
 */
package com.elvazo.ltadsdk.pkg

import android.os.SystemClock
import android.text.TextUtils

import com.elvazo.ltadsdk.api.ad.AdPair

import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

import kotlin.io.NoSuchFileException
import kotlin.text.Charsets

import okhttp3.ConnectionPool
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody

import org.json.JSONObject

/**
 * OkHttp 单次请求执行器。
 * 承载 startTime / requestBuilt 等请求期可变状态。
 */
class OkHttpExecutor {

    /**
     * Elapsed realtime taken when execute starts; every SdkResponse carries it, and the logs use
     * it to compute durations.
     */
    @JvmField
    var startTime: Long = 0
    /**
     * When true, the client comes from HttpClientHolder.monitorFactory with the request's
     * timeouts, and this flag takes precedence over bypassPool.
     */
    @JvmField
    var useMonitorClient = false
    /**
     * When true and useMonitorClient is false, a client is derived from the shared client with the
     * request's timeouts; OkHttp's newBuilder keeps the parent's connection pool and dispatcher.
     */
    @JvmField
    var bypassPool = false
    /**
     * Becomes true once the OkHttp Request is built; handleFailure returns it as the flag, so
     * errors before that point report false and errors after it report true.
     */
    @JvmField
    var requestBuilt = false

    /**
     * The outer try covers building the request, and the inner try covers the call and reading the
     * body; any response whose status code was read returns true, with or without a body.
     */
    fun execute(request: SdkRequest): AdPair<Boolean, SdkResponse> {
        try {
            startTime = SystemClock.elapsedRealtime()
            requestBuilt = false
            val requestBuilder = Request.Builder()
            val headersBuilder = Headers.Builder()
            for ((key, value) in request.headers) {
                headersBuilder.add(key, value)
            }
            requestBuilder.headers(headersBuilder.build())
            requestBuilder.url(request.url())
            // Methods other than these three, or a POST/PUT whose body builder returned null,
            // leave OkHttp's default GET in place.
            when (request.method) {
                "POST" -> {
                    buildRequestBody(request)?.let { requestBuilder.post(it) }
                }
                "PUT" -> {
                    buildRequestBody(request)?.let { requestBuilder.put(it) }
                }
                "GET" -> {
                    requestBuilder.get()
                }
            }
            val okRequest = requestBuilder.build()
            requestBuilt = true
            // Declared outside the inner try so that the failure path can close whatever was
            // opened before the error.
            var response: Response? = null
            var inputStream: InputStream? = null
            var inputStreamReader: InputStreamReader? = null
            var bufferedReader: BufferedReader? = null
            try {
                val httpClient: OkHttpClient
                if (useMonitorClient || bypassPool) {
                    httpClient = if (useMonitorClient) {
                        HttpClientHolder.monitorFactory.create(
                            request.connectTimeout(),
                            request.readTimeout(),
                        )
                    } else {
                        val connectTimeout = request.connectTimeout()
                        val readTimeout = request.readTimeout()
                        // Creates the shared client lazily: 5 s connect, 20 s read and write, up
                        // to 10 idle connections kept for 5 minutes, and no retry on connection
                        // failure.
                        if (HttpClientHolder.sharedClient == null) {
                            val builder = OkHttpClient.Builder()
                                .connectTimeout(5L, TimeUnit.SECONDS)
                                .readTimeout(20L, TimeUnit.SECONDS)
                                .writeTimeout(20L, TimeUnit.SECONDS)
                                .hostnameVerifier(HttpClientHolder.SdkHostnameVerifier)
                            builder.connectionPool(ConnectionPool(10, 5L, TimeUnit.MINUTES))
                            builder.retryOnConnectionFailure(false)
                            HttpClientHolder.sharedClient = builder.build()
                        }
                        val newBuilder = HttpClientHolder.sharedClient!!.newBuilder()
                        // Request timeouts are in milliseconds, and the write timeout reuses the
                        // read timeout.
                        newBuilder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                        newBuilder.readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                        newBuilder.writeTimeout(readTimeout, TimeUnit.MILLISECONDS)
                        newBuilder.build()
                    }
                } else {
                    // Same lazy setup as above, but the shared client is then used as it is, so
                    // the request's own timeouts are not applied on this path.
                    if (HttpClientHolder.sharedClient == null) {
                        val builder = OkHttpClient.Builder()
                            .connectTimeout(5L, TimeUnit.SECONDS)
                            .readTimeout(20L, TimeUnit.SECONDS)
                            .writeTimeout(20L, TimeUnit.SECONDS)
                            .hostnameVerifier(HttpClientHolder.SdkHostnameVerifier)
                        builder.connectionPool(ConnectionPool(10, 5L, TimeUnit.MINUTES))
                        builder.retryOnConnectionFailure(false)
                        HttpClientHolder.sharedClient = builder.build()
                    }
                    httpClient = HttpClientHolder.sharedClient!!
                }

                if (Logger.enabled) {
                    Logger.log("okreq use monitor client=${useMonitorClient}，nokc=${bypassPool}, connectTimeout=${request.connectTimeout()}, readTimeout=${request.readTimeout()}，" +
                            " final client ctimeout=${httpClient.connectTimeoutMillis()}, rtimeout=${httpClient.readTimeoutMillis()}, wtimeout=${httpClient.writeTimeoutMillis()}")
                }
                val okResponse = httpClient.newCall(okRequest).execute()
                response = okResponse
                // 通过反射读取响应
                val responseClass = okResponse.javaClass
                // Status and body are looked up by method name on the response's runtime class; if
                // a method is missing, the exception reaches handleFailure, which marks OkHttp
                // unavailable.
                val code = responseClass.getDeclaredMethod("code").invoke(okResponse) as Int
                val body = responseClass.getDeclaredMethod("body").invoke(okResponse) as ResponseBody?
                val finishTime = SystemClock.elapsedRealtime()
                try {
                    // The listener is told about the response before the body is read; a missing
                    // body reports length 0, and OkHttp reports -1 when the length is unknown. A
                    // throwing listener is only logged.
                    request.listener?.onResponseStart(code, body?.contentLength() ?: 0L)
                } catch (t: Throwable) {
                    Logger.log(t)
                }
                if (body != null) {
                    val headerMethod = responseClass.getDeclaredMethod("header", String::class.java)
                    // A missing header becomes an empty string, so both the gzip comparison and
                    // the log check work without null handling.
                    val contentEncoding: Any = headerMethod.invoke(okResponse, "content-encoding") ?: ""
                    val byteStreamMethod = ReflectionHelper.findMethod(body.javaClass, "byteStream")
                    var stream = byteStreamMethod.invoke(body) as InputStream
                    // Decompresses only when the header is exactly "gzip" and the status is 2xx,
                    // so error bodies are read raw. OkHttp removes this header when it has already
                    // decompressed transparently.
                    if (("gzip" == contentEncoding) && okResponse.isSuccessful) {
                        stream = GZIPInputStream(stream)
                    }
                    inputStream = stream
                    val reader = InputStreamReader(stream)
                    inputStreamReader = reader
                    val buffered = BufferedReader(reader)
                    bufferedReader = buffered
                    // Reads the whole body into memory as one string, using the platform default
                    // charset from the reader above.
                    val bodyString = buffered.readText()
                    if (Logger.enabled) {
                        Logger.log("SYOkHttpRequestV3x", "<-- " + code + ' ' + request.url() + " (" + (finishTime - startTime) + "ms)")
                        if (TextUtils.isEmpty(contentEncoding.toString())) {
                            Logger.log("SYOkHttpRequestV3x", "response data no compression")
                        } else {
                            Logger.log("SYOkHttpRequestV3x", "response data use " + contentEncoding + " compression")
                        }
                        Logger.log("SYOkHttpRequestV3x", bodyString)
                        Logger.log("SYOkHttpRequestV3x", "<-- END HTTP (" + bodyString.toByteArray(Charsets.UTF_8).size + "-byte body)")
                    }
                    // isEnc is true only for the exact value "1"; a missing header gives false.
                    val encHeader = headerMethod.invoke(okResponse, "X-Ads-Enc") as String?
                    val isEnc = TextUtils.equals(encHeader ?: "", "1")
                    // The result is built before closing, so a failure while closing is only
                    // logged and does not change what is returned.
                    val pair = AdPair(true, SdkResponse(code, bodyString, null, null, isEnc, startTime, finishTime))
                    try {
                        stream.close()
                    } catch (t: Throwable) {
                        Logger.log(t)
                    }
                    try {
                        reader.close()
                    } catch (t: Throwable) {
                        Logger.log(t)
                    }
                    try {
                        buffered.close()
                    } catch (t: Throwable) {
                        Logger.log(t)
                    }
                    try {
                        okResponse.close()
                    } catch (t: Throwable) {
                        Logger.log(t)
                    }
                    return pair
                }
                // Without a body, the text is null and isEnc is false.
                val pair = AdPair(true, SdkResponse(code, null, null, null, false, startTime, finishTime))
                try {
                    okResponse.close()
                } catch (t: Throwable) {
                    Logger.log(t)
                }
                return pair
            } catch (e: Throwable) {
                // On failure, the result of handleFailure is computed first, and then the finally
                // block closes whichever of the four resources were assigned.
                return try {
                    handleFailure(request, e)
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close()
                        } catch (t: Throwable) {
                            Logger.log(t)
                        }
                    }
                    if (inputStreamReader != null) {
                        try {
                            inputStreamReader.close()
                        } catch (t: Throwable) {
                            Logger.log(t)
                        }
                    }
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close()
                        } catch (t: Throwable) {
                            Logger.log(t)
                        }
                    }
                    if (response != null) {
                        try {
                            response.close()
                        } catch (t: Throwable) {
                            Logger.log(t)
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            // Reached mainly by errors while building the request, when requestBuilt is still
            // false.
            return handleFailure(request, e)
        }
    }

    /**
     * Picks the flag from the kind of error: missing-class, method, field or file errors and
     * failed initialisation mark OkHttp unavailable and return false, and all other errors return
     * requestBuilt. Each failure has status 0 and carries the throwable.
     */
    fun handleFailure(request: SdkRequest, e: Throwable): AdPair<Boolean, SdkResponse> {
        val finishTime: Long = SystemClock.elapsedRealtime()
        if (e is NoSuchFileException || e is NoSuchMethodException || e is NoSuchMethodError || e is NoClassDefFoundError || e is NoSuchFieldError || e is ExceptionInInitializerError) {
            HttpClientHolder.okHttpAvailable = false
            if (Logger.enabled) {
                Logger.log(e)
            }
            return AdPair(false, SdkResponse(0, null, e, null, false, startTime, finishTime))
        }
        if (Logger.enabled) {
            Logger.log("SYOkHttpRequestV3x", "<-- 请求失败 " + request.url() + " (" + (SystemClock.elapsedRealtime() - startTime) + "ms)")
            Logger.log("SYOkHttpRequestV3x", e.stackTraceToString())
            Logger.log("SYOkHttpRequestV3x", "<-- END HTTP (0-byte body)")
        }
        // Example: a timeout inside the call gives (true, code 0, e), while an invalid header
        // while building the request gives (false, code 0, e).
        return AdPair(requestBuilt, SdkResponse(0, null, e, null, false, startTime, finishTime))
    }

    /**
     * The content type comes from the request, or else from its Content-Type header. A raw body
     * takes priority and is sent with that type. Otherwise the params are sent as JSON or as a
     * form.
     */
    fun buildRequestBody(request: SdkRequest): RequestBody? {
        var contentType: String? = request.contentType
        if (TextUtils.isEmpty(contentType)) {
            contentType = request.headers["Content-Type"]
        }
        if (Logger.enabled) {
            Logger.log("SYOkHttpRequestV3x", "contentType=$contentType")
        }
        // 优先使用原始 body 字符串，否则按 contentType 将参数编码为 JSON 或表单
        val body = request.body
        if (body != null) return createBody(parseMediaType(contentType), body, request.gzip)
        val p = request.params
        // Only the exact string "json" selects JSON; any other value, including
        // "application/json", produces a form body.
        return if (TextUtils.equals(contentType, "json")) {
            val mt = parseMediaType("application/json; charset=utf-8")
            createBody(mt, JSONObject(p).toString(), request.gzip)
        } else {
            val parts = ArrayList<String>(p.size)
            for ((k, v) in p) {
                // Keys and values are URL-encoded as UTF-8, with values converted by toString; for
                // example {a="1 2", b=3} becomes "a=1+2&b=3".
                parts.add(URLEncoder.encode(k, "UTF-8") + "=" + URLEncoder.encode(v.toString(), "UTF-8"))
            }
            createBody(
                parseMediaType("application/x-www-form-urlencoded"),
                parts.joinToString("&"),
                request.gzip,
            )
        }
    }

    /**
     * With gzip, the UTF-8 bytes are compressed and sent as a byte body. No Content-Encoding
     * header is added here. A null result leaves the caller's builder without a body.
     */
    fun createBody(contentType: MediaType?, content: String, gzip: Boolean): RequestBody? {
        if (gzip) {
            ByteArrayOutputStream().use { baos ->
                GZIPOutputStream(baos).use { it.write(content.toByteArray(Charsets.UTF_8)) }
                return createBytesBody(contentType, baos.toByteArray())
            }
        }
        try {
            // RequestBody.create(MediaType, String) is found and called reflectively, and any
            // failure is logged and turned into null.
            val clazz = Class.forName("okhttp3.RequestBody")
            val method = clazz.getMethod("create", MediaType::class.java, String::class.java)
            return method.invoke(null, contentType, content) as RequestBody
        } catch (e: Throwable) {
            Logger.log(e)
            return null
        }
    }

    /**
     * Calls MediaType.parse reflectively; an unparseable or null input fails inside parse or at
     * the non-null cast, and either way the method logs the error and returns null.
     */
    fun parseMediaType(value: String?): MediaType? {
        try {
            val mt = Class.forName("okhttp3.MediaType")
            val parse = mt.getMethod("parse", String::class.java)
            return parse.invoke(null, value) as MediaType
        } catch (e: Throwable) {
            Logger.log(e)
            return null
        }
    }

    /**
     * Byte-array counterpart of the reflective create in createBody; it sends the bytes unchanged
     * and returns null after logging any failure.
     */
    fun createBytesBody(contentType: MediaType?, content: ByteArray): RequestBody? {
        try {
            val clazz = Class.forName("okhttp3.RequestBody")
            val method = clazz.getMethod("create", MediaType::class.java, ByteArray::class.java)
            return method.invoke(null, contentType, content) as RequestBody
        } catch (e: Throwable) {
            Logger.log(e)
            return null
        }
    }

}
