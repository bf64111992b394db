/*
 * Lists the display forms a capsule can take.
 */
package capsule

/**
 * How a capsule is shown; the agent sends ordinal 0 as 1, ordinal 1 as 2 and any other as 0.
 */
enum class CapsuleShowType {
    CAPSULE,
    CARD,
    NONE
}
