/*
 * A single stateless map with no entries, whose every query answers as an empty map does.
 */
package app.collections

/**
 * The one read-only empty map that emptyMap() shares between all its callers.
 */
object EmptyMap : Map<Any?, Nothing> {
    override val entries: Set<Map.Entry<Any?, Nothing>> get() = emptySet()
    override val keys: Set<Any?> get() = emptySet()
    override val size: Int get() = 0
    override val values: Collection<Nothing> get() = emptyList()
    override fun containsKey(key: Any?): Boolean = false
    override fun containsValue(value: Nothing): Boolean = false
    override fun get(key: Any?): Nothing? = null
    override fun isEmpty(): Boolean = true
    /**
     * Equals any empty Map of any class; hashCode 0 matches, since an empty map's entry-hash sum
     * is 0.
     */
    override fun equals(other: Any?): Boolean = other is Map<*, *> && other.isEmpty()
    override fun hashCode(): Int = 0
    override fun toString(): String = "{}"
}
