/*
 * Checks that mapOf keeps first-insertion order with a repeated key's last value and returns the
 * shared EmptyMap when empty, and that javaClassOf boxes primitive classes.
 */
package app

import app.collections.EmptyMap
import app.collections.mapOf
import app.reflect.javaClassOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class CollectionsAndReflectTest {

    @Test
    fun mapOfKeepsOrderAndARepeatedKeysLastValue() {
        val map = mapOf("b" to 1, "a" to 2, "b" to 3)

        // "b" keeps its first place but takes 3, the value of its later pair.
        assertEquals(listOf("b" to 3, "a" to 2), map.toList())
        assertSame(EmptyMap, mapOf<String, Int>())
    }

    @Test
    fun javaClassOfGivesTheWrapperOfAPrimitiveClass() {
        assertEquals(Integer::class.java, Int::class.javaPrimitiveType!!.kotlin.javaClassOf())
        assertEquals(Character::class.java, Char::class.javaPrimitiveType!!.kotlin.javaClassOf())
        assertEquals(String::class.java, String::class.javaClassOf())
    }
}
