/*
 * Makes kotlinx Json pretty-print its output and accept lenient input such as unquoted strings.
 */
package liveness.ui

import kotlinx.serialization.json.JsonBuilder

internal object JsonConfigurer : (JsonBuilder) -> Unit {
    override fun invoke(config: JsonBuilder) {
        config.apply {
            prettyPrint = true
            isLenient = true
        }
    }
}
