package com.brisatra.liveness.pub.checks

import java.util.Locale
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object LocaleSerializer : KSerializer<Locale> {
    /**
     * Encoded as one plain string value, so a Locale serializes like "en_US" from toString.
     */
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("Locale", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: Locale) {
        encoder.encodeString(value.toString())
    }

    override fun deserialize(decoder: Decoder): Locale {
        // The whole decoded string is passed as the language argument.
        return Locale(decoder.decodeString())
    }
}
