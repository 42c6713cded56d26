/*
 * Base for mutable map entry sets: contains always forwards to containsEntry, which takes a
 * read-only Map.Entry, and subclasses must supply remove.
 */
package collections

import kotlin.collections.AbstractMutableSet

abstract class AbstractEntrySet<K, V> : AbstractMutableSet<MutableMap.MutableEntry<K, V>>() {

    final override fun contains(element: MutableMap.MutableEntry<K, V>): Boolean {
        return containsEntry(element)
    }

    abstract fun containsEntry(element: Map.Entry<K, V>): Boolean

    abstract override fun remove(element: MutableMap.MutableEntry<K, V>): Boolean

}
