/*
 * Reads and writes ProposalRequestsResponses as a JSON object that holds one optional
 * "authentication" array of Cacao values. The list adapter is fetched from Moshi once, in the
 * constructor, and both fromJson and toJson use it, so reading and writing map elements the same
 * way.
 */
package com.valtatix.sign.common.model.vo.clientsync.common

import com.valtatix.android.internal.common.signing.cacao.Cacao
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

internal class ProposalRequestsResponsesJsonAdapter(moshi: Moshi) :
  JsonAdapter<ProposalRequestsResponses>() {
  private val options: JsonReader.Options = JsonReader.Options.of("authentication")

  private val nullableListOfCacaoAdapter: JsonAdapter<List<Cacao>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Cacao::class.java),
      emptySet(), "authentication")

  override fun toString(): String = "GeneratedJsonAdapter(" + "ProposalRequestsResponses" + ")"

  override fun fromJson(reader: JsonReader): ProposalRequestsResponses {
    var authentication: List<Cacao>? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // There is no required check. When the key is absent or null, authentication stays null,
        // so {} yields ProposalRequestsResponses(null).
        0 -> authentication = nullableListOfCacaoAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ProposalRequestsResponses(
        authentication = authentication
    )
  }

  override fun toJson(writer: JsonWriter, value_: ProposalRequestsResponses?) {
    // A null value throws instead of writing JSON null; callers must wrap this adapter with
    // nullSafe() to allow null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("authentication")
    nullableListOfCacaoAdapter.toJson(writer, value_.authentication)
    writer.endObject()
  }
}
