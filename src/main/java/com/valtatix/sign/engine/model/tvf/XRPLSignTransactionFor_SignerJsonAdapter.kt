/*
 * Converts Moshi JSON objects to and from XRPLSignTransactionFor.Signer values. fromJson matches
 * each key against a fixed option table and sends the three known keys through one shared nullable
 * string adapter. It skips any other key and builds the Signer once the object closes. toJson
 * writes the same three keys in a fixed order.
 */
package com.valtatix.sign.engine.model.tvf

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class XRPLSignTransactionFor_SignerJsonAdapter(
    moshi: Moshi
) : JsonAdapter<XRPLSignTransactionFor.Signer>() {
    /**
     * selectName returns index 0, 1 or 2 in this order, so reordering these names changes which
     * variable each when branch fills.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("Account", "SigningPubKey",
        "TxnSignature")

    /**
     * One adapter serves all three fields; the "Account" argument only names the field for the
     * adapter lookup.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "Account")

    public override fun toString(): String = buildString(51) {
            append("GeneratedJsonAdapter(").append("XRPLSignTransactionFor.Signer").append(')')
        }

    public override fun fromJson(reader: JsonReader): XRPLSignTransactionFor.Signer {
        // A key absent from the input leaves its variable null, and a repeated key keeps its last
        // value.
        var Account: String? = null
        var SigningPubKey: String? = null
        var TxnSignature: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> Account = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipName alone leaves the value pending, so skipValue must follow to keep
                    // the reader on the next name.
                    reader.skipValue()
                }
                1 -> SigningPubKey = nullableStringAdapter.fromJson(reader)
                2 -> TxnSignature = nullableStringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return XRPLSignTransactionFor.Signer(Account, SigningPubKey, TxnSignature)
    }

    public override fun toJson(writer: JsonWriter, value_: XRPLSignTransactionFor.Signer?) {
        if (value_ == null) {
            // A null Signer is rejected here rather than written, while each of its three fields
            // may still be null.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Account")
        nullableStringAdapter.toJson(writer, value_.account)
        writer.name("SigningPubKey")
        nullableStringAdapter.toJson(writer, value_.signingPubKey)
        writer.name("TxnSignature")
        nullableStringAdapter.toJson(writer, value_.txnSignature)
        writer.endObject()
    }
}
