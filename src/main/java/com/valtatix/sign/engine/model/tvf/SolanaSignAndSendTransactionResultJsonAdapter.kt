/*
 * Converts SolanaSignAndSendTransactionResult to and from a JSON object with one required string
 * key, signature. Reading matches each name against a fixed options table and skips unknown keys.
 * Writing emits the single key through the same delegate string adapter.
 */
package com.valtatix.sign.engine.model.tvf

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SolanaSignAndSendTransactionResultJsonAdapter(moshi: Moshi) :
    JsonAdapter<SolanaSignAndSendTransactionResult>() {
    /**
     * Index 0 in this table is what selectName returns for the signature key; any unknown name
     * returns -1.
     */
    private val options = JsonReader.Options.of("signature")
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "signature")

    @OptIn(ExperimentalStdlibApi::class)
    public override fun toString(): String =
        buildString(56) {
            append("GeneratedJsonAdapter(").append("SolanaSignAndSendTransactionResult")
                .append(')')
        }

    public override fun fromJson(reader: JsonReader): SolanaSignAndSendTransactionResult {
        var signature: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for signature fails here at once, while a missing key
                // fails only after the object is closed.
                0 -> signature =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "signature",
                        "signature",
                        reader
                    )

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If signature never appeared, Util.missingProperty raises an exception instead of the
        // result being built.
        return SolanaSignAndSendTransactionResult(
            signature = signature ?: throw Util.missingProperty(
                "signature",
                "signature",
                reader
            )
        )
    }

    public override fun toJson(writer: JsonWriter, `value`: SolanaSignAndSendTransactionResult?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("signature")
        stringAdapter.toJson(writer, value.signature)
        writer.endObject()
    }
}
