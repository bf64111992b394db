/*
 * Subclass that adds nothing but its own type. getData, the getters and writeToParcel all come
 * from ToneFileVertifyInformation, so the packet layout and the Parcel layout are the same as for
 * a tone.
 */
package com.oplus.melody.btsdk.protocol.commands.zenmode;

import android.os.Parcel;

import com.oplus.melody.btsdk.protocol.commands.tone.ToneFileVertifyInformation;

/** Check data of a zen-mode audio file (command 1040); same layout as the tone check data. */
public class ZenModeFileVertifyInformation extends ToneFileVertifyInformation {
    /**
     * Arguments go straight to the parent, so a size of zero or less again makes getData return an
     * empty array.
     */
    public ZenModeFileVertifyInformation(int id, int size, long crc32, String name) {
        super(id, size, crc32, name);
    }

    protected ZenModeFileVertifyInformation(Parcel in) {
        super(in);
    }

    /**
     * This CREATOR hides the parent's, so an object rebuilt through it comes back as this subclass
     * rather than as ToneFileVertifyInformation.
     */
    public static final Creator<ZenModeFileVertifyInformation> CREATOR = new Creator<ZenModeFileVertifyInformation>() {
        @Override
        public ZenModeFileVertifyInformation createFromParcel(Parcel in) {
            return new ZenModeFileVertifyInformation(in);
        }

        @Override
        public ZenModeFileVertifyInformation[] newArray(int size) {
            return new ZenModeFileVertifyInformation[size];
        }
    };
}
