/*
 * Builds a path for a new JPEG or MP4 file in a liveness folder under the cache directory. It
 * returns null if the folder can't be created and does not create the file itself.
 */
package liveness.ui

import android.content.Context
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal object LivenessMediaFiles {
    fun createMediaFile(context: Context, type: MediaType): File? {
        val livenessDir = File(context.cacheDir, "liveness")
        if (!livenessDir.exists()) {
            val success = livenessDir.mkdirs()
            if (!success) return null
        }

        // The stamp has one-second resolution, so two files of one type made in the same second
        // share a path.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())

        return when (type) {
            MediaType.IMAGE -> File("${livenessDir.path}${File.separator}IMG_${timeStamp}.jpg")
            MediaType.VIDEO -> File("${livenessDir.path}${File.separator}VID_${timeStamp}.mp4")
        }
    }
}
