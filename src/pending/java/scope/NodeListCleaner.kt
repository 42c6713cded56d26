/*
 * Looks up the list head that the registry holds for a definition and, when one exists, follows
 * nextNode links from the node after the head until the walk returns to the head.
 */
package scope

import kotlinx.coroutines.internal.LockFreeLinkedListHead
import kotlinx.coroutines.internal.LockFreeLinkedListNode
import registry.ListenerMap

class NodeListCleaner {

    private val registry = ListenerMap<LockFreeLinkedListHead>()

    fun clearNodes(
        definition: Definition,
        owner: Any?,
    ) {
        val head = registry.get(definition)
        if (head != null) {
            // Walks the node list once; nothing is done with the nodes
            var cur = head.next as LockFreeLinkedListNode
            while (cur != head) {
                cur = cur.nextNode
            }
        }
    }
}
