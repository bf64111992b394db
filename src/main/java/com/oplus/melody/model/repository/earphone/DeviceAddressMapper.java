/*
 * Maps an address string to whatever EarphoneRepositoryServerImpl.resolveDevice returns for it
 * with the stored repository. The kind field picks the branch, and every value takes that same
 * path.
 */
package com.oplus.melody.model.repository.earphone;

public final class DeviceAddressMapper implements androidx.arch.core.util.Function {

    public final int kind;

    public final EarphoneRepositoryServerImpl repository;

    public DeviceAddressMapper(EarphoneRepositoryServerImpl repository, int kind) {
        this.kind = kind;
        this.repository = repository;
    }

    @Override
    public final Object apply(Object address) {
        switch (this.kind) {
            default:
                return EarphoneRepositoryServerImpl.resolveDevice(this.repository, (String) address);
        }
    }
}
