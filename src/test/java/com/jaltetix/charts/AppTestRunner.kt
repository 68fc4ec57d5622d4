package com.jaltetix.charts

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration

/**
 * Robolectric's runner with ObjectBox kept out of the sandbox: its native library can be loaded by
 * one class loader per JVM, so every test class shares the one outside. The stand-in servers stay
 * outside too, so tests in a sandbox of their own (another graphics mode) share the one set.
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquirePackage("io.objectbox")
            .doNotAcquireClass("io.objectbox.BoxStore")
            .doNotAcquirePackage("com.jaltetix.charts.stubs")
            .build()
}
