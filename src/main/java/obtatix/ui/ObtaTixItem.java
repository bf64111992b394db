package obtatix.ui;

import com.oplus.melody.model.repository.obtatix.ObtaTixDTO;

/**
 * A server theme in the list, with what it offers and whether it is the one in use.
 */
public class ObtaTixItem extends DressItem {
    public final ObtaTixDTO.ObtaTixData data;
    private final boolean supportTone;
    public boolean popApplied;

    public ObtaTixItem(ObtaTixDTO.ObtaTixData data, boolean toneCapable) {
        this.data = data;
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
