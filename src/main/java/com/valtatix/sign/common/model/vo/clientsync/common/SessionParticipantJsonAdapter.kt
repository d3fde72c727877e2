/*
 * Maps SessionParticipant to and from a JSON object that must carry a "publicKey" string and a
 * "metadata" object. The reader loop fills nullable locals as keys arrive, in any order, and
 * ignores names not in the options list. It raises a JsonDataException for a null or absent value
 * before constructing the participant. Writing emits publicKey first, then metadata.
 */
package com.valtatix.sign.common.model.vo.clientsync.common

import com.valtatix.android.internal.common.model.AppMetaData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class SessionParticipantJsonAdapter(moshi: Moshi) : JsonAdapter<SessionParticipant>() {
  private val options: JsonReader.Options = JsonReader.Options.of("publicKey", "metadata")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "publicKey")

  private val appMetaDataAdapter: JsonAdapter<AppMetaData> = moshi.adapter(AppMetaData::class.java,
      emptySet(), "metadata")

  override fun toString(): String = "GeneratedJsonAdapter(" + "SessionParticipant" + ")"

  override fun fromJson(reader: JsonReader): SessionParticipant {
    var publicKey: String? = null
    var metadata: AppMetaData? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // selectName gives 0 for "publicKey", 1 for "metadata" and -1 for any other name.
      when (reader.selectName(options)) {
        0 -> {
          publicKey = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("publicKey", "publicKey", reader)
        }
        1 -> {
          metadata = appMetaDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("metadata",
              "metadata", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping the whole value keeps the reader aligned on the next key, even when the
          // unknown value is a nested object or array.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, {"metadata":{...}} sets metadata, leaves publicKey null and throws
    // missingProperty("publicKey") here. A duplicate key simply overwrites the earlier value.
    return SessionParticipant(
        publicKey = publicKey ?: throw Util.missingProperty("publicKey", "publicKey", reader),
        metadata = metadata ?: throw Util.missingProperty("metadata", "metadata", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: SessionParticipant?) {
    // Null input is rejected here; wrap the adapter with nullSafe() to write JSON null instead.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("publicKey")
    stringAdapter.toJson(writer, value_.publicKey)
    writer.name("metadata")
    appMetaDataAdapter.toJson(writer, value_.metadata)
    writer.endObject()
  }
}
