/*
 * Converts SignAndExecute.Status, a wrapper around a single optional status string, to and from a
 * one-key JSON object with Moshi's streaming API; other keys in the input are skipped.
 */
package com.valtatix.sign.engine.model.tvf

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SignAndExecute_StatusJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SignAndExecute.Status>() {
    /**
     * Only one name is known, so selectName yields 0 for status and -1 for anything else.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("status")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "status")

    /**
     * Capacity 43 is 21 prefix characters, 21 for the type name and 1 for the parenthesis.
     */
    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("SignAndExecute.Status").append(')')
    }

    override fun fromJson(reader: JsonReader): SignAndExecute.Status {
        // Stays null when the object has no status key, so an empty object {} gives Status(status
        // = null).
        var status: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> status = nullableStringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return SignAndExecute.Status(
            status = status
        )
    }

    override fun toJson(writer: JsonWriter, value_: SignAndExecute.Status?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("status")
        nullableStringAdapter.toJson(writer, value_.status)
        writer.endObject()
    }
}
