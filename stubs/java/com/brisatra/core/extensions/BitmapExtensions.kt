// Stand-in for the core SDK's Bitmap extension (com.brisatra.core.extensions), which is not served.
package com.brisatra.core.extensions

import android.graphics.Bitmap
import android.graphics.Matrix

/**
 * A copy of the bitmap turned clockwise by the given degrees.
 */
fun Bitmap.rotate(degrees: Number, filter: Boolean = true): Bitmap {
    val matrix = Matrix().apply { postRotate(degrees.toFloat()) }
    return Bitmap.createBitmap(this, 0, 0, width, height, matrix, filter)
}
