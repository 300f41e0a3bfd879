// Stand-in for the core SDK's processing hub client (com.brisatra.core.api.processingHub), which is
// not served. It speaks to the hub at the address in the system property brisatra.processingHub.url
// (stubs/hub holds a working stand-in of that server).
package com.brisatra.core.api.processingHub

import android.graphics.Bitmap
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.headers
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import java.io.ByteArrayOutputStream
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

@Serializable
class ProcessingHubSession(val id: String, val token: String)

@Serializable
private class SessionRequest(val uuid: String, val token: String)

open class ProcessingHubApi(val client: HttpClient) {
    val apiUrl: String = System.getProperty(API_URL_PROPERTY) ?: "http://localhost:8080"

    /**
     * Opens a session for the licence's uuid and token; later calls carry the session's own token.
     */
    suspend fun openSession(uuid: String, token: String): ProcessingHubSession =
        client.post("$apiUrl/session") {
            contentType(ContentType.Application.Json)
            setBody(SessionRequest(uuid, token))
        }.body()

    /**
     * Uploads the image as PNG and returns the id the hub stores it under.
     */
    suspend fun uploadImage(session: ProcessingHubSession, image: Bitmap): String {
        val png = ByteArrayOutputStream().also { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val response = client.post("$apiUrl/session/${session.id}/image") {
            headers {
                append("Authorization", "Bearer ${session.token}")
            }
            contentType(ContentType.Image.PNG)
            setBody(png.toByteArray())
        }
        return Json.parseToJsonElement(response.body()).jsonObject["resource_id"]?.jsonPrimitive?.content!!
    }

    companion object {
        const val API_URL_PROPERTY = "brisatra.processingHub.url"
    }
}
