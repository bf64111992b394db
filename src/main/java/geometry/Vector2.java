/*
 * Mutable 2D float vector: add, scale, set and subtract change this instance in place and return
 * it for chaining, reset zeroes both components, and toString gives "(x,y)".
 */
package geometry;

import logging.LogBuilder;

public class Vector2 {

    public float x;
    public float y;

    public Vector2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Changes this vector, not a copy: a=(1,2) plus (3,4) leaves a=(4,6).
     */
    public final Vector2 add(Vector2 vector2) {
        x += vector2.x;
        y = vector2.y + y;
        return this;
    }

    public final Vector2 scale(float f) {
        x *= f;
        y *= f;
        return this;
    }

    public final Vector2 set(Vector2 vector2) {
        x = vector2.x;
        y = vector2.y;
        return this;
    }

    public final void reset() {
        x = 0.0f;
        y = 0.0f;
    }

    public final Vector2 subtract(Vector2 vector2) {
        x -= vector2.x;
        y -= vector2.y;
        return this;
    }

    @Override
    public final String toString() {
        return LogBuilder.of("(").append(x).append(",").append(y).append(")").toString();
    }
}
