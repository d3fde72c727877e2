/*
 * Converts SignAndExecute.GasUsed to and from a JSON object with Moshi's streaming API. fromJson
 * matches keys against a fixed option list, reads all three values through one shared nullable
 * Long adapter and builds the object after the closing brace; toJson writes the same three keys in
 * the same order.
 */
package com.valtatix.sign.engine.model.tvf

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SignAndExecute_GasUsedJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SignAndExecute.GasUsed>() {
    /**
     * Branch numbers in fromJson follow this order: computation_cost 0, storage_cost 1,
     * storage_rebate 2.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("computation_cost",
 "storage_cost", "storage_rebate")
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
        emptySet(), "computation_cost")

    /**
     * Capacity 44 is the exact length: 21 for the prefix, 22 for the type name, 1 for the
     * parenthesis.
     */
    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("SignAndExecute.GasUsed").append(')')
    }

    override fun fromJson(reader: JsonReader): SignAndExecute.GasUsed {
        // Absent keys leave their field null rather than failing; a repeated key keeps its last
        // value.
        var computation_cost: Long? = null
        var storage_cost: Long? = null
        var storage_rebate: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the value as well keeps the reader aligned on the next name.
                    reader.skipValue()
                }
                0 -> computation_cost = nullableLongAdapter.fromJson(reader)
                1 -> storage_cost = nullableLongAdapter.fromJson(reader)
                2 -> storage_rebate = nullableLongAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return SignAndExecute.GasUsed(
            computation_cost = computation_cost,
            storage_cost = storage_cost,
            storage_rebate = storage_rebate
        )
    }

    override fun toJson(writer: JsonWriter, value_: SignAndExecute.GasUsed?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("computation_cost")
        nullableLongAdapter.toJson(writer, value_.computation_cost)
        writer.name("storage_cost")
        nullableLongAdapter.toJson(writer, value_.storage_cost)
        writer.name("storage_rebate")
        nullableLongAdapter.toJson(writer, value_.storage_rebate)
        writer.endObject()
    }
}
