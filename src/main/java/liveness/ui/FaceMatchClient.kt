/*
 * Calls a processing hub's face-match endpoints for one session. createFaceMatch posts the
 * document and live face image resource ids and returns the new face-match resource id.
 * getFaceMatchResult takes that id and fetches the result. Both requests build their path from
 * apiUrl and the session id and send the session token as a bearer Authorization header.
 */
package liveness.ui

import com.brisatra.core.api.processingHub.ProcessingHubApi
import com.brisatra.core.api.processingHub.ProcessingHubSession
import com.brisatra.liveness.api.FaceMatchRequestData
import com.brisatra.liveness.api.FaceMatchResult
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.headers
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class FaceMatchClient(client: HttpClient) : ProcessingHubApi(client) {

    suspend fun createFaceMatch(session: ProcessingHubSession, documentFaceImageResourceId: String, liveFaceImageResourceId: String): String {
        val response = client.post("$apiUrl/session/${session.id}/facematch") {
            headers {
                append("Authorization", "Bearer ${session.token}")
            }
            contentType(ContentType.Application.Json)
            // The document face id goes first and the live face id second, as the constructor
            // takes them.
            setBody(FaceMatchRequestData(documentFaceImageResourceId, liveFaceImageResourceId))
        }
        // The body is read as text and parsed as JSON, and the string content of "resource_id" is
        // returned; for example, {"resource_id":"abc"} yields abc.
        return Json.parseToJsonElement(response.body()).jsonObject["resource_id"]?.jsonPrimitive?.content!!
    }

    suspend fun getFaceMatchResult(session: ProcessingHubSession, faceMatchResourceId: String): FaceMatchResult {
       // The id returned by createFaceMatch goes into the path, and the response body is turned
       // straight into FaceMatchResult.
       return client.get("$apiUrl/session/${session.id}/facematch/$faceMatchResourceId") {
            headers {
                append("Authorization", "Bearer ${session.token}")
            }
        }.body()
    }
}
