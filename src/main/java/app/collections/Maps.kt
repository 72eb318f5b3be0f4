/*
 * Builds read-only maps from pairs. No pairs returns the shared EmptyMap cast to the requested
 * types; otherwise pairs go in order into a LinkedHashMap presized by mapCapacity, so a repeated
 * key keeps its last value.
 */
package app.collections

fun <K, V> emptyMap(): Map<K, V> = EmptyMap as Map<K, V>


fun <K, V> mapOf(vararg pairs: Pair<K, V>): Map<K, V> =
        if (pairs.size > 0) pairs.toMapTo(LinkedHashMap(mapCapacity(pairs.size))) else emptyMap()

fun <K, V, M : MutableMap<in K, in V>> Array<out Pair<K, V>>.toMapTo(destination: M): M {
    destination.putAllPairs(this)
    return destination
}

fun <K, V> MutableMap<in K, in V>.putAllPairs(pairs: Array<out Pair<K, V>>) {
    for ((key, value) in pairs) {
        put(key, value)
    }
}

fun mapCapacity(expectedSize: Int): Int {
    if (expectedSize < 3) {
        return expectedSize + 1
    }
    if (expectedSize < 1073741824) {
        // Adds a third, so the pairs fill about three quarters of the table: 6 pairs give capacity
        // 8.
        return expectedSize + expectedSize / 3
    }
    return Int.MAX_VALUE

}
