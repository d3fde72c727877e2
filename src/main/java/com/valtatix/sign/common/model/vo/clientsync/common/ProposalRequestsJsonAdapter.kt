/*
 * Converts ProposalRequests to and from a JSON object that has a single optional "authentication"
 * array. fromJson walks the object's keys, passes the array to a list adapter fetched from Moshi
 * when the adapter is constructed, and then builds the data class. toJson writes the same key back
 * through that adapter.
 */
package com.valtatix.sign.common.model.vo.clientsync.common

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

internal class ProposalRequestsJsonAdapter(moshi: Moshi) : JsonAdapter<ProposalRequests>() {
  /**
   * selectName returns index 0 for "authentication" and -1 for any other key; the branches in
   * fromJson depend on this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("authentication")

  private val nullableListOfPayloadParamsAdapter: JsonAdapter<List<PayloadParams>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, PayloadParams::class.java),
      emptySet(), "authentication")

  override fun toString(): String = "GeneratedJsonAdapter(" + "ProposalRequests" + ")"

  override fun fromJson(reader: JsonReader): ProposalRequests {
    var authentication: List<PayloadParams>? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // If the key appears twice, the later list overwrites the earlier one. A JSON null stores
        // null.
        0 -> authentication = nullableListOfPayloadParamsAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ProposalRequests(
        authentication = authentication
    )
  }

  override fun toJson(writer: JsonWriter, value_: ProposalRequests?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("authentication")
    nullableListOfPayloadParamsAdapter.toJson(writer, value_.authentication)
    writer.endObject()
  }
}
