/*
 * Mutable pair of the selected game sound type and the offered types, set through setters. Nothing
 * checks that the selected type appears in the offered list.
 */
package com.oplus.melody.btsdk.protocol.commands;

import java.io.Serializable;
import java.util.Arrays;

/** Game sound types the earphone offers and the selected one (0 = none). */
public class GameSoundInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int mSelectType;
    private int[] mSupportTypes;

    public int getSelectType() {
        return mSelectType;
    }

    public void setSelectType(int selectType) {
        this.mSelectType = selectType;
    }

    public int[] getSupportTypes() {
        return mSupportTypes;
    }

    /**
     * The array is kept by reference. toString prints "null" until it is set.
     */
    public void setSupportTypes(int[] supportTypes) {
        this.mSupportTypes = supportTypes;
    }

    @Override
    public String toString() {
        return "GameSoundInfo{select=" + mSelectType + ", support=" + Arrays.toString(mSupportTypes) + '}';
    }
}
