/*
 * Ktor ContentNegotiation setup that registers a kotlinx JSON converter whose Json instance is
 * built by JsonConfigurer.
 */
package liveness.ui

import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

internal object ContentNegotiationConfigurer : (ContentNegotiation.Config) -> Unit {
    override fun invoke(config: ContentNegotiation.Config) {
        config.apply {
            json(
                Json(builderAction = JsonConfigurer)
            )
        }
    }
}
