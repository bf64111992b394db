/*
 * Only names which of a scene's two audio files is meant; the names carry no paths or extensions.
 */
package app.zenmode.resource;

/**
 * The two audio files kept for a zen scene: the primary file sent to the earphone (white noise,
 * ".bin") and the secondary preview played on the phone (music, ".mp3").
 */
public enum ZenResourceType {
    WHITE_NOISE,
    MUSIC
}
