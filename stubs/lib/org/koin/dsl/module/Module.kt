// Stand-in for Koin 0.9 (org.koin), not served by any registry: only the members this app calls.
package org.koin.dsl.module

import kotlin.reflect.KClass

/**
 * A module of definitions, built by [applicationContext].
 */
class Module {
    internal val definitions = mutableListOf<Definition<*>>()

    /**
     * Defines [T], made anew by [create] at each lookup.
     */
    inline fun <reified T : Any> factory(noinline create: () -> T): Definition<T> = add(Definition(T::class, create))

    @PublishedApi
    internal fun <T : Any> add(definition: Definition<T>): Definition<T> = definition.also { definitions += it }
}

/**
 * How to make one type; [bind] makes it answer for another type too.
 */
class Definition<T : Any>(private val type: KClass<T>, internal val create: () -> T) {
    private val boundTypes = mutableListOf<KClass<*>>()

    infix fun bind(type: KClass<*>): Definition<T> = apply { boundTypes += type }

    internal fun answers(type: KClass<*>) = type == this.type || type in boundTypes
}

fun applicationContext(init: Module.() -> Unit): Module = Module().apply(init)

/**
 * The modules given to startKoin.
 */
object KoinContext {
    internal val modules = mutableListOf<Module>()

    /**
     * Makes a [type] from the first definition that answers for it.
     */
    fun <T : Any> get(type: KClass<T>): T {
        val definition = modules.flatMap { it.definitions }.firstOrNull { it.answers(type) }
                ?: throw IllegalStateException("No definition for $type")
        return type.java.cast(definition.create())
    }
}
