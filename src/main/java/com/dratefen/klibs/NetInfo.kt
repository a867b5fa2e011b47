package com.dratefen.klibs

import java.net.InetAddress

/** The device's LAN address and the broadcast address of its subnet. */
data class NetInfo(val address: InetAddress, val castAddress: InetAddress)
