/*
 * Converts SignTransaction.SignatureResult to and from JSON with Moshi's streaming API, treating
 * signature as optional and transactionBytes as required. fromJson enforces that rule in two
 * places: an explicit JSON null for transactionBytes fails while reading, and an absent key fails
 * once the object is closed.
 */
package com.valtatix.sign.engine.model.tvf

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SignTransaction_SignatureResultJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SignTransaction.SignatureResult>() {
    /**
     * signature is branch 0 and transactionBytes branch 1 in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("signature", "transactionBytes")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "signature")
    /**
     * Declared non-null, yet a JSON null can still come back from its fromJson, which is why the
     * read below is followed by a null check.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "transactionBytes")

    /**
     * Capacity 53 is 21 prefix characters, 31 for the type name and 1 for the parenthesis.
     */
    override fun toString(): String = buildString(53) {
        append("GeneratedJsonAdapter(").append("SignTransaction.SignatureResult").append(')')
    }

    override fun fromJson(reader: JsonReader): SignTransaction.SignatureResult {
        var signature: String? = null
        var transactionBytes: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> signature = nullableStringAdapter.fromJson(reader)
                // For example {"transactionBytes": null} throws here with a JsonDataException
                // naming the property.
                1 -> transactionBytes = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("transactionBytes", "transactionBytes", reader)
            }
        }
        reader.endObject()
        // Input such as {} or {"signature": "x"} reaches this point with transactionBytes still
        // null and throws a missing-property error.
        return SignTransaction.SignatureResult(
            signature = signature,
            transactionBytes = transactionBytes ?: throw
                    Util.missingProperty("transactionBytes", "transactionBytes", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: SignTransaction.SignatureResult?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("signature")
        nullableStringAdapter.toJson(writer, value_.signature)
        writer.name("transactionBytes")
        stringAdapter.toJson(writer, value_.transactionBytes)
        writer.endObject()
    }
}
