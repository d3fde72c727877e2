/*
 * Converts SignAndExecute.ObjectChange to and from a JSON object with Moshi's streaming API. One
 * nullable String adapter serves type, object_id and owner, and a nullable Long adapter serves
 * version. fromJson fills local variables key by key and builds the object after the closing
 * brace, and toJson emits all four keys in the order of the option list.
 */
package com.valtatix.sign.engine.model.tvf

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SignAndExecute_ObjectChangeJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SignAndExecute.ObjectChange>() {
    /**
     * Positions here give the branch numbers in fromJson, from type at 0 to version at 3, so both
     * lists must change together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "object_id", "owner",
 "version")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "type")
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
        emptySet(), "version")

    /**
     * Capacity 49 equals 21 prefix characters, 27 for the type name and 1 for the parenthesis.
     */
    override fun toString(): String = buildString(49) {
        append("GeneratedJsonAdapter(").append("SignAndExecute.ObjectChange").append(')')
    }

    override fun fromJson(reader: JsonReader): SignAndExecute.ObjectChange {
        // Every field is optional: an absent key leaves it null, and a key seen twice keeps the
        // later value.
        var type: String? = null
        var object_id: String? = null
        var owner: String? = null
        var version: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> type = nullableStringAdapter.fromJson(reader)
                1 -> object_id = nullableStringAdapter.fromJson(reader)
                2 -> owner = nullableStringAdapter.fromJson(reader)
                3 -> version = nullableLongAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return SignAndExecute.ObjectChange(
            type = type,
            object_id = object_id,
            owner = owner,
            version = version
        )
    }

    override fun toJson(writer: JsonWriter, value_: SignAndExecute.ObjectChange?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        nullableStringAdapter.toJson(writer, value_.type)
        writer.name("object_id")
        nullableStringAdapter.toJson(writer, value_.object_id)
        writer.name("owner")
        nullableStringAdapter.toJson(writer, value_.owner)
        writer.name("version")
        nullableLongAdapter.toJson(writer, value_.version)
        writer.endObject()
    }
}
