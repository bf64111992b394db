/*
 * Recycler view holder that shows one discovered device's image, choosing a placeholder drawable
 * from the item type and loading a downloaded resource when one is supplied.
 */
package com.oplus.melody.component.discovery;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.model.card.EarDeviceInfo;
import com.coloros.oppopods.R;
import com.oplus.melody.model.zipdata.MelodyResourceDO;
import com.oplus.melody.ui.widget.MelodyCompatImageView;

public final class DiscoveryRecycleViewHolder extends RecyclerView.ViewHolder {
    public final MelodyCompatImageView image;
    public static final int viewType = 0;

    public DiscoveryRecycleViewHolder(View view) {
        super(view);
        this.image = (MelodyCompatImageView) view.findViewById(R.id.melody_app_discovery_recycle_image);
    }

    public final void bindResource(MelodyResourceDO melodyResourceDO, EarDeviceInfo earDeviceInfo, DiscoveryRecycleItemVO discoveryRecycleItemVO) {
        int n10;
        // Type N picks the neck drawable, S the speaker drawable and any other value the TWS
        // drawable; a null type throws on equals.
        String string2 = discoveryRecycleItemVO.getType();
        if (!string2.equals("N")) {
            if (!string2.equals("S")) {
                n10 = R.drawable.melody_app_discovery_unpair_tws_default;
            } else {
                n10 = R.drawable.melody_app_discovery_unpair_speaker_default;
            }
        } else {
            n10 = R.drawable.melody_app_discovery_unpair_neck_default;
        }
        // With no resource the placeholder is set directly; otherwise it is handed to loadResource
        // together with the device info.
        if (melodyResourceDO != null) {
            this.image.loadResource(melodyResourceDO, earDeviceInfo, n10);
        } else {
            this.image.setImageResource(n10);
        }
    }
}
