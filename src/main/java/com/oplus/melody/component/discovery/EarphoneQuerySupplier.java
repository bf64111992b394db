/*
 * Looks up the earphone for a fixed address in EarphoneRepository on each get call, so the query
 * runs when the caller invokes it, not when the supplier is built.
 */
package com.oplus.melody.component.discovery;

import com.oplus.melody.model.repository.earphone.EarphoneRepository;

import java.util.function.Supplier;

public final class EarphoneQuerySupplier implements Supplier {
    public final String address;

    public EarphoneQuerySupplier(String address) {
        this.address = address;
    }

    @Override // java.util.function.Supplier
    public final Object get() {
        String str = this.address;
        return EarphoneRepository.getInstance().getEarphoneByAddress(str);
    }
}
