/*
 * Reads and writes RelayDTO.Publish.Result.JsonRpcError as a JSON object with keys jsonrpc, error
 * and id, using value adapters taken from the given Moshi instance. fromJson takes keys in any
 * order and notes in mask0 whether jsonrpc was read. It then calls the constructor directly, or,
 * when jsonrpc is absent, calls a reflectively found defaults constructor, cached in
 * constructorRef. toJson writes all three keys in a fixed order.
 */
package com.valtatix.foundation.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@OptIn(ExperimentalStdlibApi::class)
class RelayDTO_Publish_Result_JsonRpcErrorJsonAdapter(moshi: Moshi) :
    JsonAdapter<RelayDTO.Publish.Result.JsonRpcError>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
      "jsonrpc",
      "error",
      "id")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
        emptySet(), "jsonrpc")
    private val errorAdapter: JsonAdapter<RelayDTO.Error> =
        moshi.adapter<RelayDTO.Error>(RelayDTO.Error::class.java, emptySet(), "error")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.javaPrimitiveType,
        emptySet(), "id")
    /**
     * Filled on the first fromJson call that needs the defaults constructor and reused afterwards;
     * Volatile makes the stored reference visible to other threads.
     */
    @Volatile
    private var constructorRef: Constructor<RelayDTO.Publish.Result.JsonRpcError>? = null
    override fun toString(): String = buildString(58) {
        append("GeneratedJsonAdapter(").append("RelayDTO.Publish.Result.JsonRpcError").append(')')
     }
    override fun fromJson(reader: JsonReader) : RelayDTO.Publish.Result.JsonRpcError {
        var jsonrpc: String? = null
        var error: RelayDTO.Error? = null
        var id: Long? = null
        // A set bit means that parameter should take its default; only bit 0, for jsonrpc, is ever
        // cleared here, since error and id have no bit.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Keys not in options are skipped together with their values, so unknown keys
                    // do not fail the parse.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A present key holding JSON null throws unexpectedNull instead of falling
                    // back to a default.
                    jsonrpc = this.stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("jsonrpc", "jsonrpc", reader)
                    mask0 = mask0 and (0x1).inv()
                }
                1 -> error = this.errorAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("error", "error", reader)
                2 -> id = this.longAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("id", "id", reader)
            }
        }
        reader.endObject()
        // Example: when jsonrpc was read, mask0 is -1 and not 1, which is 0xfffffffe, so this
        // branch runs and jsonrpc!! cannot throw; a missing error or id throws missingProperty in
        // either branch.
        if (mask0 == 0xfffffffe.toInt()) {
            return RelayDTO.Publish.Result.JsonRpcError(
                jsonrpc = jsonrpc!!,
                error =
                    error ?: throw Util.missingProperty("error", "error", reader),
                id = id ?: throw Util.missingProperty("id", "id", reader)
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?:
                    RelayDTO.Publish.Result.JsonRpcError::class.java.getDeclaredConstructor(
                        String::class.java,
                        RelayDTO.Error::class.java,
                        Long::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { this.constructorRef = it }
            // jsonrpc arrives as null here; the set bit 0 in mask0 makes the constructor use its
            // own default, and the trailing null fills the marker parameter.
            return localConstructor.newInstance(
                jsonrpc,
                error ?: throw Util.missingProperty("error", "error", reader),
                id ?: throw Util.missingProperty("id", "id", reader),
                mask0,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: RelayDTO.Publish.Result.JsonRpcError?
    ) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("jsonrpc")
        this.stringAdapter.toJson(writer, value_.jsonrpc)
        writer.name("error")
        this.errorAdapter.toJson(writer, value_.error)
        writer.name("id")
        this.longAdapter.toJson(writer, value_.id)
        writer.endObject()
    }
}
