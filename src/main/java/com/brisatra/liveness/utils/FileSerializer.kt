/*
 * Maps a java.io.File to and from a single string for kotlinx.serialization: it writes the file's
 * canonical path and reads any string back as a File.
 */
package com.brisatra.liveness.utils

import java.io.File
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

public object FileSerializer : KSerializer<File> {

  override val descriptor: SerialDescriptor =
    PrimitiveSerialDescriptor("File", PrimitiveKind.STRING)

  override fun serialize(encoder: Encoder, value: File) {
      // canonicalPath resolves "." and ".." segments and can throw IOException, so a decoded File
      // holds the normalized absolute path, not the path originally given.
      encoder.encodeString(value.canonicalPath)
  }

  override fun deserialize(decoder: Decoder): File {
      return File(decoder.decodeString())
  }
}
