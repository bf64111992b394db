/*
 * Wraps one theme record for the list adapters, which read its pop-up and tone flags to pick
 * labels and to filter.
 */
package obtatix.ui;

import com.oplus.melody.model.repository.obtatix.ObtaTixDTO;

/**
 * A theme in the list (a server theme or an own dress), with what it offers and whether it is the one in use.
 */
public class ObtaTixItem extends DressItem {
    public final ObtaTixDTO.ObtaTixData data;
    private final boolean supportTone;
    public boolean popApplied;
    /** An own dress: data holds only its id (themeId) and name (title). */
    public boolean custom;

    public ObtaTixItem(ObtaTixDTO.ObtaTixData data, boolean toneCapable) {
        this.data = data;
        // Both must hold: a tone theme on an earphone without tone capability gets no tone label
        // and fails the tone filter.
        this.supportTone = toneCapable && data.isToneSupported();
    }

    public boolean getSupportPop() {
        return data.isPopSupported();
    }

    public boolean getSupportTone() {
        return supportTone;
    }

    @Override
    public String getDisplayName() {
        return data.getTitle();
    }
}
