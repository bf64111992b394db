/*
 * Models a firmware file as a header plus an ordered, fixed list of sections, with resumePoint as
 * its only mutable state. The constructor copies the caller's list, so later changes to that list
 * don't change indices here. getSection, getFileCount and size read that copy, and version is
 * built lazily from section 0 the first time it is read.
 */
package ota.device;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * One firmware file to write to an earphone: the file on the phone, the firmware type the device
 * reports in its sync confirm, the product it is built for, the package header and its sections
 * (each sent with its own start request). HeadSetUpgradeProcessor queues these; UpgradeStateMachine
 * sends the sections of one of them.
 */
public class UpgradeFileInfo {
    public final File file;
    /** Firmware type (one byte on the wire); type 3 uses a fixed transfer size. */
    public final int type;
    public final int productId;
    public final Header header;
    /**
     * Never null, because the constructor puts an empty list in place of null.
     */
    private final List<Section> sections;
    /** Extra files after the sections; with extras the device needs an explicit commit. */
    private final int extraCount;
    /** Where an interrupted transfer resumes (0 = from the start). */
    private int resumePoint;
    /** Version bytes of the firmware: the soft version of its first section. */
    public final Lazy<byte[]> version = LazyKt.lazy(() -> {
        // Runs only on the first read of version. With no sections getSection(0) returns null, so
        // version becomes an empty array instead of throwing.
        Section first = getSection(0);
        return first == null ? new byte[0] : first.getSoftVersion();
    });

    public UpgradeFileInfo(File file, int type, int productId, Header header, List<Section> sections, int extraCount) {
        this.file = file;
        this.type = type;
        this.productId = productId;
        this.header = header;
        // The copy fixes the section order and count for getSection, getFileCount and size. The
        // empty list used for null is immutable, which is fine because nothing here adds to it.
        this.sections = sections == null ? Collections.emptyList() : new ArrayList<>(sections);
        this.extraCount = extraCount;
    }

    /** The section at index, or null past the end. */
    public Section getSection(int index) {
        // Any index out of range, negative ones included, gives null, so a caller can walk
        // sections until null. With 3 sections, indices 0 to 2 return a section and 3 returns
        // null.
        return index >= 0 && index < sections.size() ? sections.get(index) : null;
    }

    /**
     * Counts sections only, so 2 sections and an extraCount of 1 still give 2.
     */
    public int getFileCount() {
        return sections.size();
    }

    public int getExtraCount() {
        return extraCount;
    }

    public int getResumePoint() {
        return resumePoint;
    }

    /**
     * No range check is made; the value is kept as given for getResumePoint and toString.
     */
    public void setResumePoint(int resumePoint) {
        this.resumePoint = resumePoint;
    }

    /** Bytes sent for this file: the compressed sizes of all sections. */
    public long size() {
        // The total is a long so that many int sizes don't overflow. Two sections of 1,500,000,000
        // bytes give 3,000,000,000, which is past Integer.MAX_VALUE.
        long total = 0;
        for (Section section : sections) {
            total += section.getSizeCompress();
        }
        return total;
    }

    @Override
    public String toString() {
        // Logs only the number of sections, not their contents.
        return "UpgradeFileInfo{type=" + type + ", productId=" + productId + ", file=" + file
                + ", sections=" + sections.size() + ", extras=" + extraCount + ", resume=" + resumePoint + "}";
    }

    /** Package header: product, package type and the id of the hash algorithm. */
    public static class Header {
        private final int productId;
        private final int pkgType;
        /**
         * Only the numeric id is kept; nothing in this class maps it to an algorithm.
         */
        private final int hashId;

        public Header(int productId, int pkgType, int hashId) {
            this.productId = productId;
            this.pkgType = pkgType;
            this.hashId = hashId;
        }

        public int getProductId() {
            return productId;
        }

        public int getPkgType() {
            return pkgType;
        }

        public int getHashId() {
            return hashId;
        }

        @Override
        public String toString() {
            return "Header{productId=" + productId + ", pkgType=" + pkgType + ", hashId=" + hashId + "}";
        }
    }

    /**
     * One image inside the file: where it starts, its compressed (sent) and raw sizes and the fixed
     * width byte fields of the long start request (hash, soft version, build time, zero-padded
     * name, hash of the compressed bytes).
     */
    public static class Section {
        private final int id;
        private final int offset;
        private final int sizeCompress;
        private final int sizeRaw;
        /**
         * The byte arrays are stored and returned as the same references, so writing into an array
         * a getter returned changes this section.
         */
        private final byte[] name;
        private final byte[] hash;
        private final byte[] softVersion;
        private final byte[] buildTime;
        private final byte[] hashCompress;

        public Section(int id, int offset, int sizeCompress, int sizeRaw, byte[] name, byte[] hash, byte[] softVersion,
                byte[] buildTime, byte[] hashCompress) {
            this.id = id;
            this.offset = offset;
            this.sizeCompress = sizeCompress;
            this.sizeRaw = sizeRaw;
            this.name = name;
            this.hash = hash;
            this.softVersion = softVersion;
            this.buildTime = buildTime;
            this.hashCompress = hashCompress;
        }

        public int getId() {
            return id;
        }

        /** Start of the section in the file. */
        public int getOffset() {
            return offset;
        }

        public int getSizeCompress() {
            return sizeCompress;
        }

        public int getSizeRaw() {
            return sizeRaw;
        }

        public byte[] getName() {
            return name;
        }

        public byte[] getHash() {
            return hash;
        }

        public byte[] getSoftVersion() {
            return softVersion;
        }

        public byte[] getBuildTime() {
            return buildTime;
        }

        public byte[] getHashCompress() {
            return hashCompress;
        }

        @Override
        public String toString() {
            // Leaves out the byte fields. A section with 1024 compressed and 4096 raw bytes prints
            // size=1024/4096.
            return "Section{id=" + id + ", offset=" + offset + ", size=" + sizeCompress + "/" + sizeRaw + "}";
        }
    }
}
