/*
 * Converts a JSON-RPC error object to and from JSON with the keys jsonrpc, error and id, using the
 * String, Error and Long adapters obtained from the given Moshi. fromJson accepts the keys in any
 * order, skips unknown ones and clears a bit in mask0 when jsonrpc is read. A fully cleared mask
 * allows a direct constructor call; otherwise a reflective defaults constructor, cached in
 * constructorRef, is used. toJson always writes all three keys in a fixed order.
 */
package com.valtatix.foundation.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class RelayDTO_BatchSubscribe_Result_JsonRpcErrorJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RelayDTO.BatchSubscribe.Result.JsonRpcError>() {
  /**
   * The order of these names fixes the indices that selectName returns: 0 is jsonrpc, 1 is error,
   * 2 is id.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("jsonrpc", "error", "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "jsonrpc")

  private val errorAdapter: JsonAdapter<RelayDTO.Error> =
      moshi.adapter(RelayDTO.Error::class.java, emptySet(), "error")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "id")

  /**
   * Volatile makes a constructor looked up on one thread visible to the others; if two threads
   * race, the lookup simply runs twice.
   */
  @Volatile
  private var constructorRef: Constructor<RelayDTO.BatchSubscribe.Result.JsonRpcError>? = null

  override fun toString(): String = buildString(65) {
      append("GeneratedJsonAdapter(").append("RelayDTO.BatchSubscribe.Result.JsonRpcError").append(')') }

  override fun fromJson(reader: JsonReader): RelayDTO.BatchSubscribe.Result.JsonRpcError {
    var jsonrpc: String? = null
    var error: RelayDTO.Error? = null
    var id: Long? = null
    // Bit 0 stands for jsonrpc, the only parameter tracked here as defaultable; a bit left set
    // asks the synthetic constructor to use the default value.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          jsonrpc = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("jsonrpc",
              "jsonrpc", reader)
          // Clearing bit 0 turns -1 into 0xFFFFFFFE, which the check after the loop reads as
          // "jsonrpc supplied".
          mask0 = mask0 and 0x00000001.inv()
        }
        1 -> error = errorAdapter.fromJson(reader) ?: throw Util.unexpectedNull("error", "error",
              reader)
        2 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
      }
    }
    reader.endObject()
    // Equality holds only when jsonrpc was read; a missing error or id still throws
    // missingProperty on either branch.
    if (mask0 == 0xFFFFFFFE.toInt()) {
      // All parameters with defaults are non-null, actual call to the constructor is faster.
      @Suppress("UNCHECKED_CAST")
      return RelayDTO.BatchSubscribe.Result.JsonRpcError(
          jsonrpc = jsonrpc!!,
          error = error ?: throw Util.missingProperty("error", "error", reader),
          id = id ?: throw Util.missingProperty("id", "id", reader)
      )
    } else {
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<RelayDTO.BatchSubscribe.Result.JsonRpcError> =
          constructorRef ?: RelayDTO.BatchSubscribe.Result.JsonRpcError::class.java.getDeclaredConstructor(String::class.java, RelayDTO.Error::class.java, Long::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
      return localConstructor.newInstance(
          jsonrpc,
          error ?: throw Util.missingProperty("error", "error", reader),
          id ?: throw Util.missingProperty("id", "id", reader),
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: RelayDTO.BatchSubscribe.Result.JsonRpcError?) {
    // Null is rejected here; callers must wrap the adapter with nullSafe() to write null values.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("jsonrpc")
    stringAdapter.toJson(writer, value_.jsonrpc)
    writer.name("error")
    errorAdapter.toJson(writer, value_.error)
    writer.name("id")
    longAdapter.toJson(writer, value_.id)
    writer.endObject()
  }
}
