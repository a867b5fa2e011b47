/*
 * Builds one shared OkHttp-backed Ktor client and a GET helper that decodes its responses. The
 * client is created when KtorClient is first accessed, and its cache setup reads
 * BaseApplication.instance at that moment, so the application must already be initialized. Every
 * request passes through the installed plugins: default headers are added, responses may come from
 * a file cache, failures are retried with growing delays, and redirects are followed.
 */
package com.dratefen.klibs.http

import com.google.gson.Gson
import com.dratefen.klibs.loge
import com.dratefen.klibs.base.BaseApplication
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.HttpRedirect
import io.ktor.client.plugins.HttpRequestRetry
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.cache.HttpCache
import io.ktor.client.plugins.cache.storage.FileStorage
import io.ktor.client.plugins.compression.ContentEncoding
import io.ktor.client.plugins.cookies.AcceptAllCookiesStorage
import io.ktor.client.plugins.cookies.HttpCookies
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.header
import io.ktor.client.request.prepareRequest
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import java.net.Proxy
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ConnectionPool
import okhttp3.Protocol
import timber.log.Timber

object KtorClient {
  private const val POOL_SIZE = 5
  private const val KEEP_ALIVE_MINUTES = 5L
  /**
   * Timeouts are in milliseconds: 25 s to connect, 60 s for the whole request and 60 s of socket
   * inactivity.
   */
  private const val CONNECT_TIMEOUT = 25_000L
  private const val REQUEST_TIMEOUT = 60_000L
  private const val SOCKET_TIMEOUT = 60_000L
  private const val MAX_RETRIES = 5
  private const val USER_AGENT =
    "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/131.0.0.0 Safari/537.36"

  private const val ACCEPT_HEADER =
    "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8"

  val client = HttpClient(OkHttp) {
    engine {
      proxy = Proxy.NO_PROXY
      config {
        retryOnConnectionFailure(true)
        connectionPool(
          ConnectionPool(POOL_SIZE, KEEP_ALIVE_MINUTES, TimeUnit.MINUTES)
        )
        protocols(listOf(Protocol.HTTP_2, Protocol.HTTP_1_1))
        sslSocketFactory(SslSettings.sslContext.socketFactory, SslSettings.trustManager)
        dns(CustomDns.dns)
      }
    }

    install(HttpTimeout) {
      connectTimeoutMillis = CONNECT_TIMEOUT
      requestTimeoutMillis = REQUEST_TIMEOUT
      socketTimeoutMillis = SOCKET_TIMEOUT
    }

    install(HttpCache) {
      // Prefers external cache storage and falls back to the internal cache directory when that is
      // null; entries are stored in an http_cache subfolder.
      val cacheDir = BaseApplication.instance.externalCacheDir
        ?: BaseApplication.instance.cacheDir
      privateStorage(FileStorage(cacheDir.resolve("http_cache")))
    }

    install(Logging) {
      level = LogLevel.NONE
      logger = object : Logger {
        override fun log(message: String) {
          Timber.tag("KtorClient").d(message)
        }
      }
    }

    install(ContentEncoding) {
      gzip()
      deflate()
    }

    install(HttpCookies) {
      storage = AcceptAllCookiesStorage()
    }

    install(HttpRequestRetry) {
      // Retries on 5xx responses and on thrown exceptions, with an exponentially growing wait
      // between attempts.
      retryOnServerErrors(maxRetries = MAX_RETRIES)
      retryOnException(maxRetries = MAX_RETRIES)
      exponentialDelay()
      modifyRequest {
        // Retried requests have both encoding headers removed from their builder before being sent
        // again.
        if (maxRetries > 1) {
          loge("Retrying request: ${it.url}")
          it.headers.remove(HttpHeaders.AcceptEncoding)
          it.headers.remove(HttpHeaders.ContentEncoding)
        }
      }
    }

    install(HttpRedirect) {
      // Redirects are followed for any request method, not only GET and HEAD.
      checkHttpMethod = false
      allowHttpsDowngrade = true
    }

    defaultRequest {
      header(HttpHeaders.UserAgent, USER_AGENT)
      header(
        HttpHeaders.AcceptEncoding,
        "gzip, deflate"
      )
      header(HttpHeaders.Connection, "keep-alive")
      header(HttpHeaders.Accept, ACCEPT_HEADER)
      header(HttpHeaders.AcceptLanguage, "zh-CN,zh;q=0.9")
      header(HttpHeaders.Pragma, "no-cache")
      header(HttpHeaders.CacheControl, "public, max-age=1200")
    }
  }

  suspend inline fun <reified T> getResponse(
    url: String,
    params: Map<String, String> = emptyMap()
  ): T = withContext(Dispatchers.IO) {
    try {
      val response = client.prepareRequest {
        url {
          takeFrom(url)
          // Parameters are appended after the URL is parsed, so a key already in the URL is
          // repeated rather than replaced: url a?x=1 with params x=2 gives x=1&x=2.
          params.forEach { (key, value) ->
            parameters.append(key, value)
          }
        }
        method = HttpMethod.Get
      }.execute()
      val responseString = response.bodyAsText()
      // Reified T allows a runtime type check: String returns the body unchanged, and any other
      // type is decoded from JSON by a new Gson instance into T::class.java.
      if (T::class == String::class) {
        responseString as T
      } else {
        Gson().fromJson(responseString, T::class.java)
      }
    } catch (e: Exception) {
      // Failures are logged with the URL and rethrown, so callers still receive the exception.
      loge("Request failed for $url: ${e.message}")
      throw e
    }
  }

  fun close() {
  }
}
