// Stand-in for the core SDK's Bitmap serializer (com.brisatra.core.utils), which is not served:
// a Bitmap is encoded as its PNG bytes in Base64.
package com.brisatra.core.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import java.io.ByteArrayOutputStream
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object BitmapSerializer : KSerializer<Bitmap> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("Bitmap", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: Bitmap) {
        val png = ByteArrayOutputStream().also { value.compress(Bitmap.CompressFormat.PNG, 100, it) }
        encoder.encodeString(Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP))
    }

    override fun deserialize(decoder: Decoder): Bitmap {
        val png = Base64.decode(decoder.decodeString(), Base64.NO_WRAP)
        return BitmapFactory.decodeByteArray(png, 0, png.size)
    }
}
