/*
 * Converts SignAndExecute.CoinBalanceChange to and from a JSON object with the keys owner,
 * coin_type and amount. Reading gathers each known key into a nullable local and builds the object
 * once the closing brace is consumed. Writing emits all three keys in a fixed order, including
 * null values. Two adapters obtained from the Moshi instance convert the individual strings and
 * numbers.
 */
package com.valtatix.sign.engine.model.tvf

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SignAndExecute_CoinBalanceChangeJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SignAndExecute.CoinBalanceChange>() {
  /**
   * selectName returns a key's position in this list, so the order must match the branches 0, 1
   * and 2 below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("owner", "coin_type",
      "amount")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "owner")

  /**
   * javaObjectType requests the boxed Long, so a JSON null can be read as a null amount.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "amount")

  override fun toString(): String = buildString(54) {
      append("GeneratedJsonAdapter(").append("SignAndExecute.CoinBalanceChange").append(')') }

  override fun fromJson(reader: JsonReader): SignAndExecute.CoinBalanceChange {
    var owner: String? = null
    var coin_type: String? = null
    var amount: Long? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key overwrites the earlier value, and a key that never appears leaves its field
      // null.
      when (reader.selectName(options)) {
        0 -> owner = nullableStringAdapter.fromJson(reader)
        1 -> coin_type = nullableStringAdapter.fromJson(reader)
        2 -> amount = nullableLongAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return SignAndExecute.CoinBalanceChange(
        owner = owner,
        coin_type = coin_type,
        amount = amount
    )
  }

  override fun toJson(writer: JsonWriter, value_: SignAndExecute.CoinBalanceChange?) {
    // A null object cannot be written here; wrapping the adapter with nullSafe handles null
    // instead.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("owner")
    nullableStringAdapter.toJson(writer, value_.owner)
    writer.name("coin_type")
    nullableStringAdapter.toJson(writer, value_.coin_type)
    writer.name("amount")
    nullableLongAdapter.toJson(writer, value_.amount)
    writer.endObject()
  }
}
