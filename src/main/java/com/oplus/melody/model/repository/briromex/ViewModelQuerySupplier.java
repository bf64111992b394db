/*
 * Runs one lookup for an address against an owner object and returns its result unchanged. Case 0
 * asks a HearingDetectionHelper for usage data. The other two cases both get an earphone from a
 * DetailMainViewModel, and differ only in how the item exposes its view model.
 */
package com.oplus.melody.model.repository.briromex;

import com.oplus.melody.ui.component.detail.collectlogs.CollectLogsItem;
import com.oplus.melody.ui.component.detail.voiceassist.VoiceAssistItem;

import app.detail.DetailMainViewModel;
import btsdk.util.BtsdkUtils;

import java.util.function.Supplier;

/**
 * caseIndex picks which owner type is queried: 0 a HearingDetectionHelper (the record in use is asked for), 1 a
 * CollectLogsItem, any other a VoiceAssistItem. address is passed through unchanged.
 */
public final class ViewModelQuerySupplier implements Supplier {
    public final int caseIndex;
    public final Object owner;
    public final String address;

    public ViewModelQuerySupplier(Object owner, String address, int caseIndex) {
        this.caseIndex = caseIndex;
        this.owner = owner;
        this.address = address;
    }

    @Override // java.util.function.Supplier
    public final Object get() {
        // If the owner's type does not match caseIndex, the cast in that branch throws
        // ClassCastException.
        switch (this.caseIndex) {
            case 0:
                HearingDetectionHelper repository = (HearingDetectionHelper) this.owner;
                String str = this.address;
                // The result of requestUsageData is returned as it is, with no wrapping or
                // waiting.
                return repository.requestUsageData(str);
            case 1:
                CollectLogsItem collectLogsItem = (CollectLogsItem) this.owner;
                String str2 = this.address;
                // The owner and the address are both checked with BtsdkUtils helpers before the
                // view model is read.
                BtsdkUtils.requireNonNullArg(collectLogsItem, "this$0");
                DetailMainViewModel viewModel = collectLogsItem.mViewModel;
                BtsdkUtils.checkNotNull(str2);
                return viewModel.getEarphone(str2);
            default:
                VoiceAssistItem voiceAssistItem = (VoiceAssistItem) this.owner;
                String str3 = this.address;
                BtsdkUtils.requireNonNullArg(voiceAssistItem, "this$0");
                // This branch reads the view model through getMViewModel, while case 1 reads the
                // mViewModel field directly.
                DetailMainViewModel viewModel2 = voiceAssistItem.getMViewModel();
                BtsdkUtils.checkNotNull(str3);
                return viewModel2.getEarphone(str3);
        }
    }
}
