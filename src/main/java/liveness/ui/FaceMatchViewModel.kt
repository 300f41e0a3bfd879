/*
 * Runs a face match on a bitmap in the background and reports progress through the
 * livenessCheckStatus LiveData. executeFaceMatch sets STARTED and launches faceMatchSuspendTask on
 * the IO dispatcher. coroutineResult stores the FaceMatchResult and sets COMPLETED, while an
 * uncaught failure sets FAILED through the exception handler. invokeCallback turns the stored
 * result into a FaceMatchingCheckResult in the flow holder, or falls back to the callback when no
 * face matching check was given.
 */
package liveness.ui

import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.brisatra.core.pub.Brisatra
import com.brisatra.liveness.api.FaceMatchResult
import com.brisatra.liveness.pub.BrisatraLiveness
import com.brisatra.liveness.pub.checks.FaceMatching
import com.brisatra.liveness.pub.result.FaceMatchingCheckResult
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class FaceMatchViewModel(
    private val callback: (() -> Unit)? = null,
    engine: HttpClientEngine = HttpClient().engine,
    val faceMatching: FaceMatching? = null,
    val uuid: String? = null,
    val token: String? = null,
) : BaseViewModel(callback) {
    /**
     * Uses the given engine with the 1000 ms timeout and JSON setup that ClientConfigurer
     * installs.
     */
    val httpClient = HttpClient(engine, ClientConfigurer)
    var faceMatchResult: FaceMatchResult? = null
        private set
    val livenessCheckStatus: MutableLiveData<FaceMatchState> by lazy { MutableLiveData() }

    fun executeFaceMatch(bitmap: Bitmap){
        // Without a face matching check the call does nothing and no state is posted.
        if(faceMatching == null){
            return
        } else {
            // Set before launching so observers see STARTED first; assigning value requires the
            // main thread.
            livenessCheckStatus.value = FaceMatchState.STARTED
            // The job is cancelled with the view model, and uncaught exceptions from the task go
            // to the exception handler.
            viewModelScope.launch(Dispatchers.IO + exceptionHandler) {
                faceMatchSuspendTask(this@FaceMatchViewModel, bitmap)
            }
        }
    }

    internal fun coroutineResult(result: FaceMatchResult){
        faceMatchResult = result
        // Assigns value directly, so this must be called on the main thread.
        livenessCheckStatus.value = FaceMatchState.COMPLETED
    }

    private val exceptionHandler = FaceMatchExceptionHandler()

    override fun invokeCallback() {
        if(faceMatching != null){
            val holder = BrisatraLiveness.viewModelFactory.flowHolder
            val confidence = faceMatchResult?.result?.confidence
            val matches = faceMatchResult?.result?.matches
            val resultsCount = holder.getResults().resultList.size
            // The number of stored results is the index of the current check, e.g. two results
            // means checks[2] and statuses[2]; the guard stops adding once every check already has
            // a result.
            if(holder.flowController.checks.size > resultsCount){
                val check = holder.flowController.checks[resultsCount]
                val status = holder.flowController.statuses[resultsCount]
                val result = FaceMatchingCheckResult(check, status, confidence, matches)
                holder.getResults().resultList.add(result)
                holder.advance()
            }
        } else {
            // Without face matching, control goes to the callback passed in, as in BaseViewModel.
            this.callback!!.invoke()
        }
    }

    enum class FaceMatchState{
        STARTED,
        SUCCEEDED,
        COMPLETED,
        FAILED,
        NONE
    }

    private object ClientConfigurer : (HttpClientConfig<*>) -> Unit {
        override fun invoke(config: HttpClientConfig<*>) {
            config.install(HttpTimeout, TimeoutConfigurer)
            config.install(ContentNegotiation, ContentNegotiationConfigurer)
        }
    }

    // Marks the face match as failed on the main thread and reports the error
    private inner class FaceMatchExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // The handler may run on an IO thread, so the state change is posted to Main.
            viewModelScope.launch(Dispatchers.Main) {
                livenessCheckStatus.value = FaceMatchState.FAILED
            }
            Brisatra.logger?.log(Exception("Face matching failed"))
        }
    }
}
