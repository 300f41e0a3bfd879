// Stand-in for the maker's processing hub server, which can't be had. Tests and tries start it on this
// machine (loopback, a free port) and point the setting brisatra.processingHub.url at `url`. It opens a
// session for a uuid and token, keeps uploaded images under resource ids, and answers a face match of
// two kept images with a confidence and a verdict from a plain comparison of the two pictures (their
// grey levels on a grid). Every session call needs the session's bearer token.
package hub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO
import kotlin.math.abs
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class ProcessingHubServer private constructor(private val server: HttpServer) : AutoCloseable {
    private class Session(val token: String) {
        val images = ConcurrentHashMap<String, ByteArray>()
        val matches = ConcurrentHashMap<String, String>()
    }

    private val sessions = ConcurrentHashMap<String, Session>()

    val url: String
        get() = "http://localhost:${server.address.port}"

    init {
        server.createContext("/session") { exchange -> exchange.use { handle(it) } }
        server.start()
    }

    override fun close() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        // /session, /session/{id}/image, /session/{id}/facematch, /session/{id}/facematch/{resource id}
        val path = exchange.requestURI.path.split('/').filter { it.isNotEmpty() }
        val post = exchange.requestMethod == "POST"
        if (path.size == 1 && post) {
            return openSession(exchange)
        }
        val session = sessions[path.getOrNull(1)] ?: return exchange.reply(404, message("No such session"))
        if (exchange.requestHeaders.getFirst("Authorization") != "Bearer ${session.token}") {
            return exchange.reply(401, message("Not authorized"))
        }
        when {
            path.size == 3 && path[2] == "image" && post -> {
                val id = UUID.randomUUID().toString()
                session.images[id] = exchange.requestBody.readBytes()
                exchange.reply(200, """{"resource_id":"$id"}""")
            }
            path.size == 3 && path[2] == "facematch" && post -> {
                val request = Json.parseToJsonElement(exchange.requestBody.reader().readText()).jsonObject
                val first = session.images[request["image_id_1"]?.jsonPrimitive?.content]
                val second = session.images[request["image_id_2"]?.jsonPrimitive?.content]
                if (first == null || second == null) {
                    return exchange.reply(404, message("No such image"))
                }
                val id = UUID.randomUUID().toString()
                session.matches[id] = faceMatch(first, second)
                exchange.reply(200, """{"resource_id":"$id"}""")
            }
            path.size == 4 && path[2] == "facematch" && !post -> {
                val match = session.matches[path[3]] ?: return exchange.reply(404, message("No such face match"))
                exchange.reply(200, match)
            }
            else -> exchange.reply(404, message("Not found"))
        }
    }

    private fun openSession(exchange: HttpExchange) {
        val request = Json.parseToJsonElement(exchange.requestBody.reader().readText()).jsonObject
        val uuid = request["uuid"]?.jsonPrimitive?.content
        val token = request["token"]?.jsonPrimitive?.content
        if (uuid.isNullOrBlank() || token.isNullOrBlank()) {
            return exchange.reply(401, message("A uuid and a token are needed"))
        }
        val id = UUID.randomUUID().toString()
        val session = Session(UUID.randomUUID().toString())
        sessions[id] = session
        exchange.reply(200, """{"id":"$id","token":"${session.token}"}""")
    }

    private fun faceMatch(first: ByteArray, second: ByteArray): String {
        val a = ImageIO.read(first.inputStream())
        val b = ImageIO.read(second.inputStream())
        if (a == null || b == null) {
            return """{"status":"failed","message":"An image could not be read"}"""
        }
        val cells = GRID * GRID
        val difference = (0 until cells).sumOf { abs(grey(a, it) - grey(b, it)) }.toDouble() / (cells * 255)
        val confidence = 1 - difference
        return """{"status":"success","result":{"confidence":$confidence,"matches":${confidence >= MATCH_CONFIDENCE}}}"""
    }

    /**
     * The grey level at the centre of one cell of a GRID x GRID grid over the image.
     */
    private fun grey(image: BufferedImage, cell: Int): Int {
        val x = (cell % GRID * 2 + 1) * image.width / (GRID * 2)
        val y = (cell / GRID * 2 + 1) * image.height / (GRID * 2)
        val rgb = image.getRGB(x, y)
        return ((rgb shr 16 and 0xFF) + (rgb shr 8 and 0xFF) + (rgb and 0xFF)) / 3
    }

    private fun message(text: String) = """{"status":"failed","message":"$text"}"""

    private fun HttpExchange.reply(code: Int, json: String) {
        val bytes = json.toByteArray()
        responseHeaders.add("Content-Type", "application/json")
        sendResponseHeaders(code, bytes.size.toLong())
        responseBody.write(bytes)
    }

    companion object {
        private const val GRID = 16
        private const val MATCH_CONFIDENCE = 0.9

        /**
         * Starts a hub on loopback, on a free port unless one is given.
         */
        fun start(port: Int = 0): ProcessingHubServer =
            ProcessingHubServer(HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0))
    }
}
