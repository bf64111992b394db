/*
 * Pairs a guide step's code with its status, where 0 means matched.
 */
package app.wellevel

data class CommandStatus(
    val operation: Int = -1,
    val operationStatus: Int = 1,
)
