/*
 * Runs one face match for the owning view model. It opens a session with the owner's uuid and
 * token, uploads the document image and the selfie at the same time, and creates a match from the
 * two returned ids. It then polls for a final status and passes the result to the owner on the
 * main dispatcher.
 */
package liveness.ui

import android.graphics.Bitmap
import io.ktor.client.plugins.HttpRequestTimeoutException
import kotlin.io.use
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

internal class FaceMatchCoroutine(
    private val owner: FaceMatchViewModel,
    private val selfieBitmap: Bitmap
) {
    suspend fun CoroutineScope.execute() {
        // The client is closed by use when execute returns or throws.
        owner.httpClient.use { httpClient ->
            try {
                val faceMatchClient = FaceMatchClient(client = httpClient)
                // A null uuid or token throws NullPointerException before any upload starts.
                val faceMatchSession = faceMatchClient.openSession(owner.uuid!!, owner.token!!)

                val documentImageDeferred = async {
                    faceMatchClient.uploadImage(
                        faceMatchSession,
                        owner.faceMatching?.documentImage!!
                    )
                }
                val selfieImageDeferred = async {
                    faceMatchClient.uploadImage(
                        faceMatchSession,
                        selfieBitmap
                    )
                }

                val uploadedDocumentImageId = documentImageDeferred.await()
                val uploadedSelfieImageId = selfieImageDeferred.await()

                val faceMatchId = faceMatchClient.createFaceMatch(
                    faceMatchSession, uploadedDocumentImageId, uploadedSelfieImageId
                )

                var result = faceMatchClient.getFaceMatchResult(faceMatchSession, faceMatchId)
                // Poll until the face match reaches a final status, giving up after 15 seconds
                withTimeoutOrNull(15000) {
                    while (result.status != "success" && result.status != "failed") {
                        delay(500)
                        result = faceMatchClient.getFaceMatchResult(faceMatchSession, faceMatchId)
                    }
                } ?: throw RuntimeException("Face matching result takes too long")

                withContext(Dispatchers.Main) {
                    owner.coroutineResult(result)
                }
            } catch (exception: HttpRequestTimeoutException) {
                // Only client request timeouts are rewrapped; other exceptions propagate
                // unchanged.
                throw RuntimeException("Request time out")
            }
        }
    }
}
