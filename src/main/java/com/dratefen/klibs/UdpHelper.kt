/*
 * Announces this device's model name by UDP broadcast on two fixed ports and listens on the same
 * sockets for replies. startBroadcastingDeviceInfo stops earlier work, sets the running flag and
 * launches four IO coroutines: a sender per port that binds the socket and stores it in a shared
 * map, and a receiver per port that retries each second until the map holds that socket. Senders
 * repeat at broadcastDuration, which receivers raise from 1 to 5 seconds on a response message.
 * stopAllUdp clears the flag and closes every mapped socket, which ends any receive blocked on it.
 * The broadcast target is derived from the first non-loopback IPv4 address and its prefix length.
 */
package com.dratefen.klibs

import android.os.Build
import androidx.annotation.RequiresApi
import java.net.BindException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.Inet4Address
import java.net.InetAddress
import java.net.InterfaceAddress
import java.net.NetworkInterface
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@RequiresApi(Build.VERSION_CODES.N)
object UdpHelper {
    /**
     * Keyed by port: senders put, receivers and broadcastDeviceInfo read, stopAllUdp closes and
     * empties, so a receiver can only start once its sender has bound.
     */
    private val broadcastSocketMap = ConcurrentHashMap<Int, DatagramSocket>()
    /**
     * Every send and receive loop checks this flag to end; stopAllUdp clears it and
     * startBroadcastingDeviceInfo sets it again.
     */
    private var isRunning = true
    const val SOCKET_PORT = 45716
    const val SOCKET_PORT_Backup = 5613
    const val SOCKET_Message_Prefix = ""
    const val SOCKET_Responsed = ""
    const val SOCKET_Broadcast_Prefix = ""
    const val SOCKET_MSG_Separator = "||"

    // 广播间隔（毫秒），默认使用快速间隔
    private const val fast_broadcastDuration: Long = 1_000
    private const val slow_broadcastDuration: Long = 5_000
    /**
     * Shared by both senders: each sender's start resets it to fast, and any receiver can raise it
     * to slow.
     */
    private var broadcastDuration = fast_broadcastDuration

    private suspend fun startReceiveMessage(port: Int, onReceiveMessage: (String) -> Unit) {
        withContext(Dispatchers.IO) {
            val broadcastSocket = broadcastSocketMap[port]
            // When stopped, this branch is taken even without a socket; the loop then ends at
            // once, so a stopped receiver stops retrying.
            if (broadcastSocket != null || !isRunning) {
                try {
                    // DatagramPacket discards the part of a datagram that is longer than this
                    // 1024-byte buffer.
                    val receiveData = ByteArray(1024)
                    val receivePacket = DatagramPacket(receiveData, receiveData.size)
                    // 持续监听广播数据
                    while (isRunning) {
                        broadcastSocket?.receive(receivePacket)
                        // Matches packets sent from a socket bound to the same port, as the
                        // senders here are.
                        if (receivePacket.port == port) {
                            // 处理接收到的广播数据
                            val receivedMessage = String(receivePacket.data, 0, receivePacket.length)
                            // The response check comes first, so a message matching both prefixes
                            // only slows the broadcast.
                            if (receivedMessage.startsWith(SOCKET_Responsed)){
                                // 加大广播间隔
                                broadcastDuration = slow_broadcastDuration
                            }else if (receivedMessage.startsWith(SOCKET_Message_Prefix)) {
                                if (isRunning) {
                                    onReceiveMessage(receivedMessage.trim().replaceFirst(SOCKET_Message_Prefix, ""))
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // 套接字关闭后结束监听
                }
            } else {
                // 套接字尚未创建，稍后重试
                delay(1_000)
                // Waits by recursing, one call per second, until the sender has stored the socket
                // or the flag is cleared.
                startReceiveMessage(port, onReceiveMessage)
            }

        }
    }

    /**
     * The coroutines run in new scopes not tied to the caller, so this returns right after
     * launching them.
     */
    suspend fun startBroadcastingDeviceInfo(onReceiveMessage: (String) -> Unit){
        // Closing old sockets first frees both ports before the new senders bind them.
        stopAllUdp()
        isRunning = true
        CoroutineScope(Dispatchers.IO).launch {
            startSignalBroadcastingDeviceInfo(SOCKET_PORT)
        }
        CoroutineScope(Dispatchers.IO).launch {
            startSignalBroadcastingDeviceInfo(SOCKET_PORT_Backup)
        }
        CoroutineScope(Dispatchers.IO).launch {
            startReceiveMessage(SOCKET_PORT, onReceiveMessage)
        }
        CoroutineScope(Dispatchers.IO).launch {
            startReceiveMessage(SOCKET_PORT_Backup, onReceiveMessage)
        }
    }

    fun stopAllUdp(){
        isRunning = false
        // 释放资源
        broadcastSocketMap.forEach { (_, socket) ->
            try {
                socket.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        broadcastSocketMap.clear()
    }
    private suspend fun startSignalBroadcastingDeviceInfo(port: Int) {
        broadcastDuration = fast_broadcastDuration
        // 获取设备当前局域网 IP 地址
        withContext(Dispatchers.IO) {
            // With no IPv4 address nothing is bound, and this port's receiver keeps retrying every
            // second while running.
            val netInfo = getLocalNetInfo() ?: return@withContext
            try {
                // Binding a port already in use throws BindException, handled below.
                val socket = DatagramSocket(port)
                broadcastSocketMap[port] = socket
                // SO_BROADCAST must be on to send to the subnet broadcast address.
                broadcastSocketMap[port]?.broadcast = true
                val MSG = "${android.os.Build.MODEL}"
                val sendData = MSG.toByteArray()
                if (!isRunning) return@withContext
                broadcastDeviceInfo(sendData, netInfo, port)
                // The first send goes out at once; later sends follow each wait.
                delay(broadcastDuration)

                // 持续广播设备信息
                while (true) {
                    loge("broadcasting to ${netInfo.castAddress.hostAddress}:$port $MSG")
                    // A restart closes this loop's socket while it sleeps, even though isRunning is true again.
                    if (!isRunning || socket.isClosed) return@withContext
                    broadcastDeviceInfo(sendData, netInfo, port)
                    delay(broadcastDuration)
                }
            } catch (e: Exception) {
                // After a failed bind no new socket was stored, so this closes and drops any
                // socket still mapped to the port.
                if (e is BindException) {
                    try {
                        broadcastSocketMap[port]?.close()
                        broadcastSocketMap.remove(port)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Sends through the socket held in the map rather than a passed one, so nothing is sent once
     * the port is removed; errors are printed, not rethrown, so the loop goes on.
     */
    private suspend fun broadcastDeviceInfo(
        sendData: ByteArray,
        netInfo: NetInfo,
        port: Int,
    ) {
        withContext(Dispatchers.IO) {

            try {
                // Sends to the broadcast address at the same port the socket is bound to.
                val sendPacket = DatagramPacket(sendData, sendData.size, netInfo.castAddress, port)
                broadcastSocketMap[port]?.send(sendPacket)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    private var netInfo: NetInfo? = null
    @RequiresApi(Build.VERSION_CODES.N)
    private fun getLocalNetInfo(): NetInfo? {
        val localNetInfo = netInfo
        // The cached address is kept only while an interface still holds it, so a network change reads it again.
        if (localNetInfo!=null && NetworkInterface.getByInetAddress(localNetInfo.address)!=null)return localNetInfo

        // Takes the first match in interface enumeration order, without checking whether the
        // interface is up.
        val interfaces = NetworkInterface.getNetworkInterfaces()
        while (interfaces.hasMoreElements()) {
            val networkInterface = interfaces.nextElement()
            val addresses = networkInterface.inetAddresses
            while (addresses.hasMoreElements()) {
                val address = addresses.nextElement()
                if (!address.isLoopbackAddress && address is Inet4Address) {
                    val ipAddress = address.hostAddress
                    // Uses the interface's first IPv4 prefix, which belongs to another address
                    // when the interface holds several.
                    val subnetMask = getSubnetMask(networkInterface)
                    netInfo = NetInfo(address,calculateBroadcastAddress(ipAddress, subnetMask))
                    return netInfo
                }
            }
        }
        return null
    }

    private fun calculateBroadcastAddress(ipv4: String, subnetMask: String): InetAddress {
        return if (ipv4.isNotEmpty()) {
            val ipParts = ipv4.split(".").map { it.toInt() }
            val maskParts = subnetMask.split(".").map { it.toInt() }

            val broadcastParts = ipParts.zip(maskParts) { ip, mask -> ip or (255 - mask) }
            val broadcastAddress = broadcastParts.joinToString(".")

            InetAddress.getByName(broadcastAddress)
        } else {
            InetAddress.getByName("")
        }
    }

    private fun getSubnetMask(networkInterface: NetworkInterface): String {
        val interfaceAddresses: List<InterfaceAddress> = networkInterface.interfaceAddresses

        val prefixLength = interfaceAddresses
            .filter { it.address is Inet4Address }  // 过滤出IPv4地址
            .map { it.networkPrefixLength }  // 获取子网掩码的前缀长度
            .firstOrNull() ?: 24  // 如果没有找到子网掩码，默认为24（255.255.255.0）

        // 将子网掩码长度（如24）转换为子网掩码地址（如255.255.255.0）
        val subnetMask = 0xffffffffL shl (32 - prefixLength)
        val maskParts = subnetMask and 0xffffffffL

        // Octets are emitted from the highest byte down.
        return "${(maskParts shr 24 and 0xff)}.${(maskParts shr 16 and 0xff)}.${(maskParts shr 8 and 0xff)}.${maskParts and 0xff}"
    }

}
