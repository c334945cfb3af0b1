package com.sydato

import java.io.Closeable
import java.net.ServerSocket
import java.util.Collections

/**
 * Runs the builder API stand-in (stubs/server) as its own process on a free port, as the README
 * starts it, and keeps the request lines it prints.
 */
class BuilderApiServerProcess : Closeable {
    val port: Int = ServerSocket(0).use { it.localPort }
    val url = "http://localhost:$port/"
    val requests: MutableList<String> = Collections.synchronizedList(ArrayList())
    private val process = ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/BuilderApiServer.java", port.toString())
        .redirectErrorStream(true).start()

    init {
        val lines = process.inputStream.bufferedReader()
        val first = lines.readLine()
        check(first != null && first.startsWith("builder API stand-in")) { "server did not start: $first" }
        Thread { lines.forEachLine { requests.add(it) } }.apply { isDaemon = true }.start()
    }

    override fun close() {
        process.destroy()
    }
}
