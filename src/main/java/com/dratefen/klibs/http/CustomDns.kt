package com.dratefen.klibs.http

import okhttp3.Dns

/** Names are resolved by the system resolver. */
object CustomDns {
    val dns: Dns = Dns.SYSTEM
}
