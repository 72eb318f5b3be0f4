/*
 * Converts a KClass to its Java class. A primitive class is swapped for its boxed wrapper, so
 * Int::class yields java.lang.Integer rather than int.
 */
package app.reflect

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass

fun <T : Any> KClass<T>.javaClassOf(): Class<T> {
    // The cast throws ClassCastException if this KClass is not a ClassBasedDeclarationContainer.
    val javaType = (this as ClassBasedDeclarationContainer).jClass
    if (!javaType.isPrimitive) {
        return javaType as Class<T>
    }

    // Matches on the primitive's Java name. "void" maps to java.lang.Void, and any other name
    // keeps the original class.
    val wrapperType: Class<*> = when (javaType.name) {
        "boolean" -> Boolean::class.javaObjectType
        "char" -> Char::class.javaObjectType
        "byte" -> Byte::class.javaObjectType
        "short" -> Short::class.javaObjectType
        "int" -> Int::class.javaObjectType
        "float" -> Float::class.javaObjectType
        "long" -> Long::class.javaObjectType
        "double" -> Double::class.javaObjectType
        "void" -> Void::class.java
        else -> javaType
    }

    return wrapperType as Class<T>
}
