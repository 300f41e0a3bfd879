/*
 * Runs FaceMatchCoroutine's execute inside coroutineScope, which suspends until all its child
 * coroutines finish.
 */
package liveness.ui

import android.graphics.Bitmap
import kotlinx.coroutines.coroutineScope

internal suspend fun faceMatchSuspendTask(viewModel: FaceMatchViewModel, image: Bitmap){
    coroutineScope {
        FaceMatchCoroutine(viewModel, image).run { execute() }
    }
}
