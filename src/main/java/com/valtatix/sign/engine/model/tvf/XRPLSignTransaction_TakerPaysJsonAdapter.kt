/*
 * Reads and writes XRPLSignTransaction.TakerPays as a JSON object with currency, issuer and value
 * keys, all held as nullable strings. fromJson walks the object once, fills local variables from
 * the keys it recognizes, discards the rest and then constructs the TakerPays. toJson emits all
 * three keys in the same order every time.
 */
package com.valtatix.sign.engine.model.tvf

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class XRPLSignTransaction_TakerPaysJsonAdapter(
    moshi: Moshi
) : JsonAdapter<XRPLSignTransaction.TakerPays>() {
    /**
     * The positions here give the 0, 1 and 2 cases in fromJson: currency, issuer, value.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("currency", "issuer", "value")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "currency")

    public override fun toString(): String = buildString(51) {
            append("GeneratedJsonAdapter(").append("XRPLSignTransaction.TakerPays").append(')')
        }

    public override fun fromJson(reader: JsonReader): XRPLSignTransaction.TakerPays {
        // Missing keys stay null, so a TakerPays can come back with every field null from an empty
        // object.
        var currency: String? = null
        var issuer: String? = null
        var value: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> currency = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unknown keys, such as an extra field, are consumed together with their
                    // values so parsing continues.
                    reader.skipValue()
                }
                1 -> issuer = nullableStringAdapter.fromJson(reader)
                2 -> value = nullableStringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // The object must be closed with endObject before returning, or the reader stays inside
        // it.
        return XRPLSignTransaction.TakerPays(currency, issuer, value)
    }

    public override fun toJson(writer: JsonWriter, value_: XRPLSignTransaction.TakerPays?) {
        if (value_ == null) {
            // Only the TakerPays itself must be non-null; its string fields are passed to the
            // adapter even when null.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("currency")
        nullableStringAdapter.toJson(writer, value_.currency)
        writer.name("issuer")
        nullableStringAdapter.toJson(writer, value_.issuer)
        writer.name("value")
        nullableStringAdapter.toJson(writer, value_.value)
        writer.endObject()
    }
}
