/*
 * Holds one mutable offset, a Long starting at zero.
 */
package model.timing

class TimedValue {
    @JvmField var offset = 0L
}
