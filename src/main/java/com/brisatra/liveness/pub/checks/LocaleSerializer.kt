/*
 * Stores a Locale as a single string, so a check such as Speech can be serialized, and rebuilds
 * the Locale from that string.
 */
package com.brisatra.liveness.pub.checks

import java.util.Locale
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object LocaleSerializer : KSerializer<Locale> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("Locale", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: Locale) {
        encoder.encodeString(value.toString())
    }

    override fun deserialize(decoder: Decoder): Locale {
        // toString joins language, country and variant with "_", so they are split the same way.
        val parts = decoder.decodeString().split("_", limit = 3)
        // A missing country or variant becomes empty, so "en" decodes to Locale("en", "", ""); the
        // limit of 3 keeps any further underscores inside the variant.
        return Locale(parts[0], parts.getOrElse(1) { "" }, parts.getOrElse(2) { "" })
    }
}
