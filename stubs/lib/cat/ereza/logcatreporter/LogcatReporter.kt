// Stand-in for LogcatReporter (cat.ereza.logcatreporter), not served by any registry: a crash-log
// helper for a reporting service that is not rebuilt, so installing it does nothing.
package cat.ereza.logcatreporter

object LogcatReporter {
    fun install() = Unit
}
