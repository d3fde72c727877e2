/*
 * Reads and writes StacksTransactionData as a JSON object with two optional string keys, txid and
 * transaction. No key is enforced: an absent or null key simply leaves that field null.
 */
package com.valtatix.sign.engine.model.tvf

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class StacksTransactionDataJsonAdapter(moshi: Moshi) : JsonAdapter<StacksTransactionData>() {
    private val options = JsonReader.Options.of("txid", "transaction")
    /**
     * One nullable delegate serves both fields, so a JSON null is accepted for either key.
     */
    private val nullableStringAdapter =
        moshi.adapter<String?>(String::class.java, emptySet(), "txid")

    @OptIn(ExperimentalStdlibApi::class)
    public override fun toString(): String =
        buildString(43) { append("GeneratedJsonAdapter(").append("StacksTransactionData").append(')') }

    public override fun fromJson(reader: JsonReader): StacksTransactionData {
        var txid: String? = null
        var transaction: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys give -1 and are skipped. A repeated key overwrites the earlier value,
            // so the last occurrence wins.
            when (reader.selectName(options)) {
                0 -> txid = nullableStringAdapter.fromJson(reader)
                1 -> transaction = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return StacksTransactionData(
            txid = txid,
            transaction = transaction,
        )
    }

    public override fun toJson(writer: JsonWriter, `value`: StacksTransactionData?) {
        // A null top-level value is rejected here rather than being written as JSON null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("txid")
        nullableStringAdapter.toJson(writer, value.txid)
        writer.name("transaction")
        nullableStringAdapter.toJson(writer, value.transaction)
        writer.endObject()
    }
}
