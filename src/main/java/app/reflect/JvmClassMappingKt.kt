package app.reflect

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass

/**
 * Primitive classes are swapped for their boxed wrappers, so int gives java.lang.Integer.
 */
fun <T : Any> KClass<T>.javaClassOf(): Class<T> {
    // Throws ClassCastException if this KClass is not a ClassBasedDeclarationContainer.
    val aliasedType = (this as ClassBasedDeclarationContainer).jClass
    if (!aliasedType.isPrimitive) {
        return aliasedType as Class<T>
    }

    val kotlinType: Class<*> = when (aliasedType.name) {
        "boolean" -> java.lang.Boolean::class.java
        "char" -> java.lang.Character::class.java
        "byte" -> java.lang.Byte::class.java
        "short" -> java.lang.Short::class.java
        "int" -> java.lang.Integer::class.java
        "float" -> java.lang.Float::class.java
        "long" -> java.lang.Long::class.java
        "double" -> java.lang.Double::class.java
        "void" -> Void::class.java
        else -> aliasedType
    }

    return kotlinType as Class<T>
}
