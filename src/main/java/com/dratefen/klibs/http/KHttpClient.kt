package com.dratefen.klibs.http

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

object KHttpClient {
    private val coilClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(25, TimeUnit.SECONDS)
            .sslSocketFactory(SslSettings.sslContext.socketFactory, SslSettings.trustManager)
            .dns(CustomDns.dns)
            .build()
    }

    /** The client Coil loads posters with, sharing the TLS and DNS settings of KtorClient. */
    fun getCoilOkHttpClient(): OkHttpClient = coilClient
}
