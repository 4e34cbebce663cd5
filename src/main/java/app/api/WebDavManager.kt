/*
 * Keeps one shared WebDAV client for the whole process and exposes blocking operations on it,
 * annotated for worker threads. The init block builds the OkHttp client with an error interceptor,
 * a DNS timeout, 60-second connect and read timeouts and modern TLS. setAccount hands credentials
 * to that client, and release resets it. upload, createFolder, delete and exists turn any
 * exception into false, while listPath and readFileContent let exceptions reach the caller.
 */
package app.api

import androidx.annotation.WorkerThread
import app.network.DavResource
import app.network.OkHttpDavClient
import app.network.TimeoutDns
import com.cn.telbetec.denglu.entity.WebDavAccount
import okhttp3.ConnectionSpec
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.HttpException
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.concurrent.TimeUnit

/**
 * The constructor is private, so the companion's instance is the only object, and all callers
 * share one client and one set of credentials.
 */
class WebDavManager private constructor() {
    private val sardine: OkHttpDavClient
    @WorkerThread
    fun upload(
        newFileUrl: String,
        data: ByteArray,
        isClearText: Boolean,
    ): Boolean {
        try {
            // The flag only chooses the content type. Any failure, including an HttpException from
            // ErrorInterceptor, becomes false, so the cause is lost to the caller.
            if (isClearText) {
                sardine.put(newFileUrl, data, "text/plain")
            } else {
                sardine.put(newFileUrl, data, "application/octet-stream")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        return true
    }

    @WorkerThread
    fun createFolder(newFolderUrl: String): Boolean {
        try {
            sardine.createDirectory(newFolderUrl)
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        return true
    }

    @WorkerThread
    fun delete(targetUrl: String): Boolean {
        try {
            sardine.delete(targetUrl)
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        return true
    }

    /**
     * An empty path lists baseUrl itself. Otherwise the two parts are joined with one slash, so
     * base ".../dav" and path "notes" give ".../dav/notes". Errors are not caught here.
     */
    @WorkerThread
    fun listPath(
        baseUrl: String,
        path: String,
    ): List<DavResource> = if (path == "") {
        sardine.list(baseUrl)
    } else {
        sardine.list("${baseUrl}/${path}")
    }

    @WorkerThread
    fun exists(targetUrl: String): Boolean {
        return try {
            sardine.exists(targetUrl)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    class ErrorInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val originResponse = chain.proceed(chain.request())
            // Responses with status 400 or above that have a body are thrown as HttpException.
            // Error responses without a body pass through unchanged.
            if (originResponse.code >= 400) {
                val body = originResponse.body
                if (body != null) {
                    throw HttpException(
                        retrofit2.Response.error<Any>(originResponse.code, body)
                    )
                }
            }
            return originResponse
        }
    }

    /**
     * Lines are joined with '\n' and no final newline, so "a\r\nb\n" reads as "a\nb" and an empty
     * stream gives "". A null stream throws IllegalArgumentException, and every exception is
     * printed and rethrown.
     */
    @WorkerThread
    @Throws(IOException::class)
    fun readFileContent(targetUrl: String): String? {
        var bf: BufferedReader? = null
        try {
            val inputStream = sardine.get(targetUrl)
                ?: throw IllegalArgumentException("Sardine GET-->InputStream is null!")
            bf = BufferedReader(InputStreamReader(inputStream))
            var str: String?
            val stringBuilder = StringBuilder()
            var firstLine = true
            while (bf.readLine().also { str = it } != null) {
                if (!firstLine) {
                    stringBuilder.append('\n')
                }
                firstLine = false
                stringBuilder.append(str)
            }
            return stringBuilder.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        } finally {
            // Closing the reader also closes the GET stream, on success and on failure.
            bf?.close()
        }
    }

    fun release() {
        sardine.reset()
    }

    fun setAccount(webDavAccount: WebDavAccount) {
        // The provider tag selects the authentication mode handed to the client
        var auth = 0
        // Tag 1 sends 2, tags 4 and 5 send 1, and every other tag keeps 0.
        when (webDavAccount.providerTag) {
            1 -> {
                auth = 2
            }

            4, 5 -> {
                auth = 1
            }
        }
        sardine.setCredentials(webDavAccount.username, webDavAccount.password, auth)
    }

    companion object {
        val instance = SingletonHolder.getInstance()
    }

    private object SingletonHolder {
        private val instance = WebDavManager()
        fun getInstance(): WebDavManager {
            return instance
        }
    }

    init {
        val builder = OkHttpClient.Builder()
            .addInterceptor(ErrorInterceptor())
            .retryOnConnectionFailure(true)
            .dns(TimeoutDns(10))
            .connectTimeout(60, TimeUnit.SECONDS) //设置60秒超时
            .readTimeout(60, TimeUnit.SECONDS) //读取超时
            .connectionSpecs(listOf(ConnectionSpec.MODERN_TLS))
        // When the property is unset or empty, only MODERN_TLS is allowed, so plain-HTTP URLs
        // cannot connect.
        if (!System.getProperty("denglu.server").isNullOrEmpty()) {
            // with the stub servers in use, the WebDAV stand-in speaks plain HTTP on 127.0.0.1
            builder.connectionSpecs(listOf(ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT))
        }
        sardine = OkHttpDavClient(builder.build())
    }
}
