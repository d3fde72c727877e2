/*
 * Converts a propose-session request to and from JSON with the keys id, jsonrpc, method and
 * params. fromJson reads fields in any order and skips unknown keys. It clears one mask bit for
 * each of id, jsonrpc and method; params has no bit and must always be present. When all three
 * bits are cleared, the constructor is called directly. Otherwise the reflective defaults
 * constructor, cached in constructorRef, fills in the absent values. toJson writes all four keys
 * in a fixed order, sharing one String adapter between jsonrpc and method.
 */
package com.valtatix.foundation.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class RelayDTO_ProposeSession_RequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RelayDTO.ProposeSession.Request>() {
  /**
   * The list position gives the selectName index: 0 is id, 1 is jsonrpc, 2 is method, 3 is params.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "jsonrpc", "method",
      "params")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "jsonrpc")

  private val paramsAdapter: JsonAdapter<RelayDTO.ProposeSession.Request.Params> =
      moshi.adapter(RelayDTO.ProposeSession.Request.Params::class.java, emptySet(), "params")

  @Volatile
  private var constructorRef: Constructor<RelayDTO.ProposeSession.Request>? = null

  override fun toString(): String = buildString(53) {
      append("GeneratedJsonAdapter(").append("RelayDTO.ProposeSession.Request").append(')') }

  override fun fromJson(reader: JsonReader): RelayDTO.ProposeSession.Request {
    // id starts at 0L rather than null because a primitive must always be passed; when the key is
    // absent, its mask bit stays set and the constructor ignores this placeholder.
    var id: Long = 0L
    var jsonrpc: String? = null
    var method: String? = null
    var params: RelayDTO.ProposeSession.Request.Params? = null
    // Bits 0, 1 and 2 track id, jsonrpc and method; any bit still set after the loop means that
    // argument takes its default.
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
          id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          mask0 = mask0 and 0x00000001.inv()
        }
        1 -> {
          jsonrpc = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("jsonrpc",
              "jsonrpc", reader)
          mask0 = mask0 and 0x00000002.inv()
        }
        2 -> {
          method = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("method", "method",
              reader)
          mask0 = mask0 and 0x00000004.inv()
        }
        3 -> params = paramsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("params",
              "params", reader)
      }
    }
    reader.endObject()
    // 0xFFFFFFF8 means all three low bits are cleared. For example, JSON with only params leaves
    // the mask at -1, so the reflective branch is taken.
    if (mask0 == 0xFFFFFFF8.toInt()) {
      // All parameters with defaults are non-null, actual call to the constructor is faster.
      @Suppress("UNCHECKED_CAST")
      return RelayDTO.ProposeSession.Request(
          id = id,
          jsonrpc = jsonrpc!!,
          method = method!!,
          params = params ?: throw Util.missingProperty("params", "params", reader)
      )
    } else {
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<RelayDTO.ProposeSession.Request> =
          constructorRef ?: RelayDTO.ProposeSession.Request::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType, String::class.java, String::class.java, RelayDTO.ProposeSession.Request.Params::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
      // Absent strings are passed as null and an absent id as 0L; the set mask bits make the
      // constructor substitute the defaults.
      return localConstructor.newInstance(
          id,
          jsonrpc,
          method,
          params ?: throw Util.missingProperty("params", "params", reader),
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: RelayDTO.ProposeSession.Request?) {
    // Null is rejected; wrap the adapter with nullSafe() to write null values.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are written in this fixed order, whatever order they had when read.
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value_.id)
    writer.name("jsonrpc")
    stringAdapter.toJson(writer, value_.jsonrpc)
    writer.name("method")
    stringAdapter.toJson(writer, value_.method)
    writer.name("params")
    paramsAdapter.toJson(writer, value_.params)
    writer.endObject()
  }
}
