/*
 * @Volatile makes a flip on one thread visible to others, and @JvmField exposes the switch to Java
 * as a static field.
 */
package logging

/**
 * Debug switch of the RPC channel to the health app: when on, every call and release is logged
 * under "RpcLog". HealthManager turns it off when it starts the channel.
 */
object LogConfig {
    @JvmField
    @Volatile
    var debug: Boolean = false
}
