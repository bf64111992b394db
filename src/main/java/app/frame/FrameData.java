/*
 * Mutable holder for one frame's bytes, its length and three status flags.
 */
package app.frame;

public class FrameData {

    public boolean enabled = true;

    public boolean connected = false;

    public boolean ready = true;

    public byte[] data;

    public int length;
}
