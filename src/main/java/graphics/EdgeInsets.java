/*
 * Immutable left, top, right and bottom insets with conversions to and from the platform Insets
 * type. The of factory returns the shared EMPTY instance for all-zero values and a new object
 * otherwise. As a result, all-zero insets built through of, max or fromPlatform share one object.
 */
package graphics;

import android.graphics.Insets;


import logging.LogBuilder;

public final class EdgeInsets {
    public static final EdgeInsets EMPTY = new EdgeInsets(0, 0, 0, 0);
    public final int bottom;
    public final int left;
    public final int right;
    public final int top;

    public static class Api29Impl {
        public static Insets of(int left, int top, int right, int bottom) {
            return Insets.of(left, top, right, bottom);
        }
    }

    public EdgeInsets(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Takes the larger value on each side independently. Example: (1, 5, 0, 2) and (3, 2, 0, 0)
     * give (3, 5, 0, 2).
     */
    public static EdgeInsets max(EdgeInsets edgeInsets, EdgeInsets edgeInsets2) {
        return of(Math.max(edgeInsets.left, edgeInsets2.left), Math.max(edgeInsets.top, edgeInsets2.top), Math.max(edgeInsets.right, edgeInsets2.right), Math.max(edgeInsets.bottom, edgeInsets2.bottom));
    }

    public static EdgeInsets of(int left, int top, int right, int bottom) {
        return (left == 0 && top == 0 && right == 0 && bottom == 0) ? EMPTY : new EdgeInsets(left, top, right, bottom);
    }

    public static EdgeInsets fromPlatform(Insets insets) {
        return of(insets.left, insets.top, insets.right, insets.bottom);
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        EdgeInsets edgeInsets = (EdgeInsets) obj;
        // Equality needs the exact same class and all four sides equal. hashCode folds the sides
        // in left, top, right, bottom order with multiplier 31, so equal instances hash alike.
        return this.bottom == edgeInsets.bottom && this.left == edgeInsets.left && this.right == edgeInsets.right && this.top == edgeInsets.top;
    }

    @Override // java.lang.Object
    public int hashCode() {
        return (((((this.left * 31) + this.top) * 31) + this.right) * 31) + this.bottom;
    }

    @Override // java.lang.Object
    public String toString() {
        StringBuilder builder = LogBuilder.of("Insets{left=");
        builder.append(this.left);
        builder.append(", top=");
        builder.append(this.top);
        builder.append(", right=");
        builder.append(this.right);
        builder.append(", bottom=");
        return builder.append(this.bottom).append('}').toString();
    }

    /**
     * Builds the platform Insets through the API 29 helper, so it needs a platform level that
     * provides android.graphics.Insets.
     */
    public Insets toPlatform() {
        return Api29Impl.of(this.left, this.top, this.right, this.bottom);
    }
}
