/*
 * Groups entities into per-address lists after converting their stored fields in place. It is
 * meant to be passed to a forEach-style iteration. Each call to accept uses kind to pick the
 * entity type: 0 means DeviceInfoEntity and any other value means HearingEnhancementEntity. It
 * converts that entity's fields with DeviceAddressCrypto.decrypt, then appends the entity to the
 * list stored under its converted address in the shared map. The list is created the first time an
 * address appears.
 */
package com.oplus.melody.model.db;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public final class AddressGroupingConsumer implements Consumer {
    /**
     * Picks the branch in accept. An element whose runtime type does not match the chosen branch
     * fails the cast with ClassCastException.
     */
    public final int kind;
    /**
     * Caller-supplied map that every accept call mutates, so it builds up over a whole iteration.
     * Values are List instances created here.
     */
    public final Map groups;

    public AddressGroupingConsumer(Map map, int kind) {
        this.kind = kind;
        this.groups = map;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                Map map = this.groups;
                DeviceInfoEntity deviceInfoEntity = (DeviceInfoEntity) obj;
                // The entity is rewritten in place with the output of DeviceAddressCrypto.decrypt before
                // grouping. Map keys are the converted values, not the ones the entity arrived
                // with.
                deviceInfoEntity.setMacAddress(DeviceAddressCrypto.decrypt(deviceInfoEntity.getMacAddress()));
                // The name is converted too but plays no part in the grouping key.
                deviceInfoEntity.setName(DeviceAddressCrypto.decrypt(deviceInfoEntity.getName()));
                // Two entities whose addresses convert to the same string share one list. For
                // example, two such calls leave one key whose list holds 2 entries.
                List list = (List) map.get(deviceInfoEntity.getMacAddress());
                if (list == null) {
                    list = new ArrayList();
                    map.put(deviceInfoEntity.getMacAddress(), list);
                }
                list.add(deviceInfoEntity);
                return;
            default:
                Map map2 = this.groups;
                HearingEnhancementEntity hearingEnhancementEntity = (HearingEnhancementEntity) obj;
                // Only the address is converted for this type, and the converted value becomes the
                // key.
                hearingEnhancementEntity.setAddress(DeviceAddressCrypto.decrypt(hearingEnhancementEntity.getAddress()));
                List list2 = (List) map2.get(hearingEnhancementEntity.getAddress());
                if (list2 == null) {
                    list2 = new ArrayList();
                    map2.put(hearingEnhancementEntity.getAddress(), list2);
                }
                list2.add(hearingEnhancementEntity);
                return;
        }
    }
}
