package com.brisatra.liveness.pub.checks

import android.content.Context
import android.graphics.Bitmap
import com.brisatra.core.utils.BitmapSerializer
import com.brisatra.liveness.R
import kotlinx.serialization.Serializable

/**
 * documentImage needs BitmapSerializer because kotlinx.serialization has no serializer for Bitmap.
 */
@Serializable
internal data class FaceMatching(
    /**
     * Bitmap of the document image.
     */
    @Serializable(with = BitmapSerializer::class)
    val documentImage: Bitmap,
) : LivenessCheck() {
    /**
     * Initializes the ui text for face matching
     *
     */
    override fun initializeText(context: Context) {
        // Uses a fixed selfie instruction; unlike CloseEyes, nothing is formatted into it.
        instruction = context.getString(R.string.SCREEN_L_BOTTOM_STATE_SELFIE)
    }
}
