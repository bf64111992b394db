/*
 * Holds a tone file's check values, which only the four-argument constructor sets and the getters
 * read; the empty constructor leaves id, size and crc32 at zero and name null.
 */
package com.oplus.melody.model.repository.obtatix;

import diagnosis.BeanCopier;

/**
 * What the earphone checks before it takes a tone file: tone id, file size, CRC32 and name.
 * Tone id 1 with size and CRC 0 restores the default tone.
 */
public class ToneFileVerifyInformationDTO extends BeanCopier {
    private int id;
    private int size;
    /**
     * A long holds every unsigned 32-bit CRC value, where an int would show values above 2^31-1 as
     * negative.
     */
    private long crc32;
    private String name;

    public ToneFileVerifyInformationDTO() {
    }

    public ToneFileVerifyInformationDTO(int id, int size, long crc32, String name) {
        this.id = id;
        this.size = size;
        this.crc32 = crc32;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public int getSize() {
        return size;
    }

    public long getCRC32() {
        return crc32;
    }

    public String getName() {
        return name;
    }
}
