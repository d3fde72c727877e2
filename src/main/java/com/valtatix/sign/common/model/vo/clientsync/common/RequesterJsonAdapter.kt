/*
 * Reads and writes Requester as a JSON object with a required "publicKey" string and a required
 * "metadata" object. fromJson stores each key's value in a nullable local and skips unknown keys.
 * Only after endObject does it check that both keys were seen, so an absent key is reported only
 * once the whole object has been consumed. toJson writes both keys in a fixed order through the
 * same two adapters.
 */
package com.valtatix.sign.common.model.vo.clientsync.common

import com.valtatix.android.internal.common.model.AppMetaData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class RequesterJsonAdapter(moshi: Moshi) : JsonAdapter<Requester>() {
  /**
   * The indices 0 and 1 in fromJson follow the order of the names given here.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("publicKey", "metadata")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "publicKey")

  private val appMetaDataAdapter: JsonAdapter<AppMetaData> = moshi.adapter(AppMetaData::class.java,
      emptySet(), "metadata")

  override fun toString(): String = "GeneratedJsonAdapter(" + "Requester" + ")"

  override fun fromJson(reader: JsonReader): Requester {
    var publicKey: String? = null
    var metadata: AppMetaData? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          publicKey = stringAdapter.fromJson(reader) ?: throw
              // An explicit JSON null fails here at once with unexpectedNull. An absent key fails
              // later with missingProperty.
              Util.unexpectedNull("publicKey", "publicKey", reader)
        }
        1 -> {
          metadata = appMetaDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("metadata",
              "metadata", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, {"publicKey":"k","x":1} skips "x" and then throws missingProperty for
    // "metadata".
    return Requester(
        publicKey = publicKey ?: throw Util.missingProperty("publicKey", "publicKey", reader),
        metadata = metadata ?: throw Util.missingProperty("metadata", "metadata", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: Requester?) {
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
