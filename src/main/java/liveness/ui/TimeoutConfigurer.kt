/*
 * Sets a 1000 ms limit on each whole HTTP request made by clients that install it.
 */
package liveness.ui

import io.ktor.client.plugins.HttpTimeout

internal object TimeoutConfigurer : (HttpTimeout.HttpTimeoutCapabilityConfiguration) -> Unit {
    override fun invoke(config: HttpTimeout.HttpTimeoutCapabilityConfiguration) {
        config.apply {
            requestTimeoutMillis = 1000
        }
    }
}
