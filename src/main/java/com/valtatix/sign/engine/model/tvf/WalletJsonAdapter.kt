/*
 * Converts Wallet to and from a JSON object with Moshi's streaming reader and writer. Keys are
 * matched through a prebuilt Options table, and each value is handed to a sub-adapter fetched from
 * Moshi at construction. Reading requires a non-null id and treats capabilities as optional.
 */
package com.valtatix.sign.engine.model.tvf

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class WalletJsonAdapter(moshi: Moshi) : JsonAdapter<Wallet>() {

    /**
     * Order matters here: selectName returns 0 for id and 1 for capabilities, which are the
     * branches fromJson handles.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "capabilities"
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "id"
    )

    private val nullableWalletCapabilitiesAdapter: JsonAdapter<WalletCapabilities?> =
        moshi.adapter<WalletCapabilities?>(
            WalletCapabilities::class.java,
            emptySet(),
            "capabilities"
        )

    override fun toString(): String = buildString(28) {
        append("GeneratedJsonAdapter(").append("Wallet").append(')')
    }

    override fun fromJson(reader: JsonReader): Wallet {
        var id: String? = null
        var capabilities: WalletCapabilities? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for id fails right away instead of waiting for the missing-property
                // check.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> capabilities = nullableWalletCapabilitiesAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // If id never appeared, missingProperty throws here, while an absent capabilities key
        // leaves null.
        return Wallet(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            capabilities = capabilities
        )
    }

    override fun toJson(writer: JsonWriter, value_: Wallet?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.apply {
            beginObject()
            name("id")
            stringAdapter.toJson(this, value_.id)
            name("capabilities")
            nullableWalletCapabilitiesAdapter.toJson(this, value_.capabilities)
            endObject()
        }
    }
}
