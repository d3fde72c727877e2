/*
 * Reads and writes RelayDTO.Subscribe.Request as a JSON object with keys id, jsonrpc, method and
 * params, delegating values to Moshi adapters. fromJson accepts keys in any order and clears a bit
 * in mask0 for each of id, jsonrpc and method it reads. When all three were read it builds the
 * object directly; otherwise it calls a reflectively found defaults constructor, cached in
 * constructorRef. params is required on both paths, and toJson writes all four keys in a fixed
 * order.
 */
package com.valtatix.foundation.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@OptIn(ExperimentalStdlibApi::class)
class RelayDTO_Subscribe_RequestJsonAdapter(moshi: Moshi) :
    JsonAdapter<RelayDTO.Subscribe.Request>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
            "id",
            "jsonrpc",
            "method",
        "params")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.javaPrimitiveType,
        emptySet(), "id")
    /**
     * A single String adapter serves both jsonrpc and method.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
        emptySet(), "jsonrpc")
    private val paramsAdapter: JsonAdapter<RelayDTO.Subscribe.Request.Params> =
        moshi.adapter<RelayDTO.Subscribe.Request.Params>(
            RelayDTO.Subscribe.Request.Params::class.java, emptySet(), "params")

    @Volatile
    private var constructorRef: Constructor<RelayDTO.Subscribe.Request>? = null

    override fun toString(): String = buildString(48) {
        append("GeneratedJsonAdapter(").append("RelayDTO.Subscribe.Request").append(')')
    }
    override fun fromJson(reader: JsonReader) : RelayDTO.Subscribe.Request {
        // id starts at 0L rather than null so the primitive long slot of the defaults constructor
        // always gets a value; when id is absent its set bit makes the constructor use its own
        // default instead.
        var id: Long? = 0L
        var jsonrpc: String? = null
        var method: String? = null
        var params: RelayDTO.Subscribe.Request.Params? = null
        // Bits 0, 1 and 2 stand for id, jsonrpc and method; params has no bit because it has no
        // default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // JSON null for a present key throws rather than falling back to the default.
                    id = this.longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("id", "id", reader)
                    mask0 = mask0 and (0x1).inv()
                }
                1 -> {
                    jsonrpc =
                        this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("jsonrpc",
                            "jsonrpc", reader)
                    mask0 = mask0 and (0x2).inv()
                }
                2 -> {
                    method = this.stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("method", "method", reader)
                    mask0 = mask0 and (0x4).inv()
                }
                3 -> {
                    params = this.paramsAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("params", "params", reader)
                }
            }
        }
        reader.endObject()
        // 0xfffffff8 is -1 with the low three bits cleared, so this branch runs only when id,
        // jsonrpc and method were all read, which is why the !! operators cannot throw.
        if (mask0 == 0xfffffff8.toInt()) {
            return RelayDTO.Subscribe.Request(
                id = id!!,
                jsonrpc = jsonrpc!!,
                method = method!!,
                params =
                    params ?: throw Util.missingProperty("params", "params", reader)
            )
        } else {
            // Example: with only method and params present, mask0 is 0xfffffffb, so bits 0 and 1
            // stay set and the constructor supplies defaults for id and jsonrpc; a repeated key
            // just overwrites the earlier value.
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?:
                    RelayDTO.Subscribe.Request::class.java.getDeclaredConstructor(
                        Long::class.javaPrimitiveType,
                        String::class.java,
                        String::class.java,
                        RelayDTO.Subscribe.Request.Params::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER,
                    ).also { this.constructorRef = it }
            return localConstructor.newInstance(
                id,
                jsonrpc,
                method,
                params ?: throw Util.missingProperty("params", "params", reader),
                mask0,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: RelayDTO.Subscribe.Request?) {
        // Null is rejected here; nullable properties need this adapter wrapped with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        this.longAdapter.toJson(writer, value_.id)
        writer.name("jsonrpc")
        this.stringAdapter.toJson(writer, value_.jsonrpc)
        writer.name("method")
        this.stringAdapter.toJson(writer, value_.method)
        writer.name("params")
        this.paramsAdapter.toJson(writer, value_.params)
        writer.endObject()
    }
}
