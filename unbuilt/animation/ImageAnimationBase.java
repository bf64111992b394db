/*
 * Empty subclass of d_2 that adds no members of its own.
 */
package animation;

import app.glide.d_2;

public class ImageAnimationBase extends d_2 {
}
