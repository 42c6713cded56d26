/*
 * Declares an abstract, covariant read-only Collection base that adds no members.
 */
package app.collection

internal abstract class ReadOnlyCollectionBase<out E> : Collection<E>
