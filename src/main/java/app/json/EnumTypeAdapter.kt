/*
 * Copies an object into another class by writing it to JSON and reading it back with Gson. Enums
 * are written as their names and read from either an ordinal number or a loosely matched name.
 * convert builds the Gson instance and routes enum values through serialize and deserialize.
 */
package app.json

import android.os.Build
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * Converts an object to another class through Gson, writing enums by name
 * and reading them by name or ordinal.
 */
object EnumTypeAdapter {
    fun serialize(enum: Enum<*>, type: Type, context: JsonSerializationContext): JsonElement =
        JsonPrimitive(enum.name)

    fun deserialize(element: JsonElement, type: Type, context: JsonDeserializationContext): Enum<*> {
        try {
            if (element.isJsonPrimitive) {
                val name = element.asJsonPrimitive
                // The enum's class name comes from typeName on API 28 and later. Earlier it is the
                // second space-separated token of toString, so "class a.B" gives "a.B".
                val classType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                    type.typeName
                else
                    type.toString().split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]

                @Suppress("UNCHECKED_CAST")
                val enums = Class.forName(classType).enumConstants as Array<Enum<*>>

                if (name.isNumber) {
                    // A number is taken as an ordinal, so 2 gives the third constant; one out of
                    // range is caught below and ends in the IllegalArgumentException.
                    return enums[name.asInt]
                }
                if (name.isString) {
                    val nameString: String = name.asString
                    for(enum in enums) {
                        // Matching drops underscores and ignores case, so "order_type" and
                        // "ORDERTYPE" both match ORDER_TYPE; the first match in declaration order
                        // wins.
                        if (enum.name.replace("_", "").equals(nameString.replace("_", ""), ignoreCase = true)) {
                            return enum
                        }
                    }
                }
            }
        }
        catch (e: ClassNotFoundException) {
            e.printStackTrace()
        }
        catch (e: ArrayIndexOutOfBoundsException) {
            e.printStackTrace()
        }
        throw IllegalArgumentException("bad param:${element.asString}")
    }

    fun<F: Any, T: Any> convert(input: F, classOfT: Class<T>): T {
        val gson = GsonBuilder()
            .registerTypeHierarchyAdapter(Enum::class.java, JsonSerializer<Enum<*>> { src, typeOfSrc, context ->
                serialize(src, typeOfSrc, context) })
            .registerTypeHierarchyAdapter(Enum::class.java,  JsonDeserializer<Enum<*>> { json, typeOfT, context ->
                deserialize(json, typeOfT, context) })
            .create()
        // The input is serialised with the enum adapters and the resulting JSON is parsed as
        // classOfT; a new Gson is built on each call.
        return gson.fromJson(gson.toJson(input), classOfT)
    }
}
