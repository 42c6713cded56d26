/*
 * Writes a map as one flags byte set to 0, an int size, then that many key and value objects in
 * turn; reading rejects any other flags value or a negative size. Externalizable deserialization
 * creates the object through the no-argument constructor, then readResolve hands back the rebuilt
 * map in its place.
 */
package collections

import java.io.Externalizable
import java.io.InvalidObjectException
import java.io.ObjectInput
import java.io.ObjectOutput

internal class MapSerializer(private var map: Map<*, *>) : Externalizable {

    constructor() : this(emptyMap<Any?, Any?>())

    private fun readResolve(): Any = map

    override fun readExternal(input: ObjectInput) {
        val flags = input.readByte().toInt()
        if (flags != 0) throw InvalidObjectException("Unsupported flags value: $flags")

        val size = input.readInt()
        if (size < 0) throw InvalidObjectException("Illegal size value: $size.")

        map = buildMap<Any?, Any?>(size) {
            repeat(size) {
                // A repeated key keeps its last value, so the rebuilt map can hold fewer entries
                // than size.
                put(input.readObject(), input.readObject())
            }
        }
    }

    override fun writeExternal(output: ObjectOutput) {
        output.writeByte(0) // flags
        output.writeInt(map.size)
        for ((key, value) in map) {
            output.writeObject(key)
            output.writeObject(value)
        }
    }

    companion object {
        private const val serialVersionUID: Long = 0L
    }
}
