/*
 * Implements AbstractParcel's read and write operations on an android.os.Parcel, storing fields as
 * keyed blocks. When writing, beginBlock reserves a size slot and records the key, and the next
 * beginBlock or closeBlock back-fills the size. When reading, skipToKey hops from header to header
 * using those sizes until it finds the wanted key. beginNested creates a child buffer over the
 * same Parcel and method maps for a nested object, ending where the parent's next block starts.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import java.lang.reflect.Method;

import app.ui.PreferenceUtils;
import maps.PreferenceMap;

public class ParcelBuffer extends AbstractParcel {
    public final int endPos;
    public final String prefix;
    public final Parcel parcel;
    public final int startPos;
    /**
     * Maps each opened key to the data position of its block header, so closeBlock knows where to
     * write the size.
     */
    public final SparseIntArray positionMap = new SparseIntArray();
    /**
     * Read offset of the next block header to visit; it starts at startPos.
     */
    public int position = 0;
    /**
     * openKey is the block being written, or -1 when none is open; currentKey is the last key read
     * by skipToKey, or -1 before the first read.
     */
    public int openKey = -1;
    public int currentKey = -1;

    public ParcelBuffer(Parcel parcel) {
        // Spans from the Parcel's current position to the end of its data, with an empty prefix
        // and fresh maps.
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new PreferenceMap<String, Method>(), new PreferenceMap<String, Method>(), new PreferenceMap<String, Class>());
    }

    @Override // app.parcel.AbstractParcel
    public AbstractParcel beginNested() {
        Parcel parcel = this.parcel;
        int dataPosition = parcel.dataPosition();
        // The child ends where this buffer's next unread block begins. If no block has been
        // stepped over yet (position still at startPos), it inherits this buffer's end. Its prefix
        // is built from this prefix and two spaces.
        int end = this.position;
        if (end == this.startPos) {
            end = this.endPos;
        }
        return new ParcelBuffer(parcel, dataPosition, end, PreferenceUtils.appendAndGet(new StringBuilder(), this.prefix, "  "), this.readMethods, this.writeMethods, this.parcelizerClasses);
    }

    @Override // app.parcel.AbstractParcel
    public void beginBlock(int key) {
        closeBlock();
        this.openKey = key;
        this.positionMap.put(key, this.parcel.dataPosition());
        // The header is two ints: a size placeholder of 0, then the key.
        this.parcel.writeInt(0);
        this.parcel.writeInt(key);
    }

    @Override // app.parcel.AbstractParcel
    public void closeBlock() {
        int key = this.openKey;
        if (key >= 0) {
            int blockStart = this.positionMap.get(key);
            int dataPosition = this.parcel.dataPosition();
            this.parcel.setDataPosition(blockStart);
            // The size counts from the header start, so it includes the 8 header bytes. A block
            // begun at 100 with 12 data bytes closes at 120 and gets size 20.
            this.parcel.writeInt(dataPosition - blockStart);
            this.parcel.setDataPosition(dataPosition);
        }
    }

    @Override // app.parcel.AbstractParcel
    public boolean readBoolean() {
        return this.parcel.readInt() != 0;
    }

    @Override // app.parcel.AbstractParcel
    public byte[] readBytes() {
        int length = this.parcel.readInt();
        // A length of -1, which writeBytes stores for null, reads back as null.
        if (length < 0) {
            return null;
        }
        byte[] bytes = new byte[length];
        this.parcel.readByteArray(bytes);
        return bytes;
    }

    @Override // app.parcel.AbstractParcel
    public CharSequence readCharSequence() {
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(this.parcel);
    }

    @Override // app.parcel.AbstractParcel
    public int readInt() {
        return this.parcel.readInt();
    }

    @Override // app.parcel.AbstractParcel
    public String readString() {
        return this.parcel.readString();
    }

    @Override // app.parcel.AbstractParcel
    public <T extends Parcelable> T readParcelable() {
        return (T) this.parcel.readParcelable(ParcelBuffer.class.getClassLoader());
    }

    @Override // app.parcel.AbstractParcel
    public boolean skipToKey(int key) {
        // Each step seeks to the next header, reads its size and key, and advances position by
        // that size. This leaves the Parcel just after the header, so the field's value can be
        // read next. The search stops early when the current key's decimal text sorts after the
        // wanted key's text: current 3 with key 12 stops, since "3" sorts after "12".
        while (this.position < this.endPos && this.currentKey != key) {
            if (String.valueOf(this.currentKey).compareTo(String.valueOf(key)) > 0) {
                return false;
            }
            this.parcel.setDataPosition(this.position);
            int blockSize = this.parcel.readInt();
            this.currentKey = this.parcel.readInt();
            this.position += blockSize;
        }
        // Reaching endPos without a match returns false; a key that is already current returns
        // true without seeking.
        return this.currentKey == key;
    }

    @Override // app.parcel.AbstractParcel
    public void writeBoolean(boolean b) {
        // Booleans take a full int, 1 or 0; readBoolean treats any nonzero value as true.
        this.parcel.writeInt(b ? 1 : 0);
    }

    @Override // app.parcel.AbstractParcel
    public void writeBytes(byte[] bytes) {
        if (bytes != null) {
            this.parcel.writeInt(bytes.length);
            this.parcel.writeByteArray(bytes);
        } else {
            this.parcel.writeInt(-1);
        }
    }

    @Override // app.parcel.AbstractParcel
    public void writeCharSequence(CharSequence cs) {
        TextUtils.writeToParcel(cs, this.parcel, 0);
    }

    @Override // app.parcel.AbstractParcel
    public void writeInt(int value) {
        this.parcel.writeInt(value);
    }

    @Override // app.parcel.AbstractParcel
    public void writeString(String str) {
        this.parcel.writeString(str);
    }

    @Override // app.parcel.AbstractParcel
    public void writeParcelable(Parcelable parcelable) {
        this.parcel.writeParcelable(parcelable, 0);
    }

    public ParcelBuffer(Parcel parcel, int startPos, int endPos, String prefix, PreferenceMap<String, Method> readMethods, PreferenceMap<String, Method> writeMethods, PreferenceMap<String, Class> parcelizerClasses) {
        super(readMethods, writeMethods, parcelizerClasses);
        this.parcel = parcel;
        this.startPos = startPos;
        this.endPos = endPos;
        this.position = startPos;
        this.prefix = prefix;
    }
}
