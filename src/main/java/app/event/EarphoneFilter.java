/*
 * Decides whether an item passes a filter, one rule per type code chosen in test. Most codes keep
 * only non-null values of one type, while others check bonding, message payload type, product
 * support or equalizer selection. Each rule casts the item to the type it expects, so an item of
 * another type throws ClassCastException.
 */
package app.event;

import com.oplus.melody.btsdk.protocol.commands.KeyFunctionInfo;
import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;
import com.oplus.melody.model.bluetooth.BluetoothReceiveDTO;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneListItem;
import com.oplus.melody.model.repository.earphone.EarphoneRepositoryServerImpl;
import com.oplus.melody.model.repository.earphone.EarphoneStatus;
import com.oplus.melody.model.repository.earphone.KeyFunctionInfoDTO;
import com.oplus.melody.ui.component.detail.equalizer.EqualizerItem;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import app.devicecard.EarDeviceCardRepositoryImpl;
import diagnosis.ProductConfig;
import app.earphone.CustomEqFragment;
import app.melody.eq.EqData;
import scene.SceneInfo;

public final class EarphoneFilter implements Predicate {
    public static final EarphoneFilter NON_NULL_DTO = new EarphoneFilter(0);
    public static final EarphoneFilter OPPO_FREE_OR_REALME_SUPPORTED = new EarphoneFilter(1);
    public static final EarphoneFilter NON_NULL_KEY_INFO_DTO = new EarphoneFilter(2);
    public static final EarphoneFilter BONDED_DEVICE = new EarphoneFilter(3);
    public static final EarphoneFilter NON_NULL_KEY_FUNCTION = new EarphoneFilter(4);
    public static final EarphoneFilter NON_NULL_DTO_ALT = new EarphoneFilter(5);
    public static final EarphoneFilter NON_NULL_EARPHONE_STATE = new EarphoneFilter(6);
    public static final EarphoneFilter NON_NULL_DEVICE_ITEM = new EarphoneFilter(7);
    public static final EarphoneFilter DEVICE_INFO_DATA = new EarphoneFilter(8);
    public static final EarphoneFilter SELECTED_ITEM = new EarphoneFilter(9);
    public static final EarphoneFilter SELECTED_ITEM_ALT = new EarphoneFilter(10);
    public static final EarphoneFilter EQUALIZER_HAS_ITEM = new EarphoneFilter(11);
    public static final EarphoneFilter EQUALIZER_NOT_ITEM = new EarphoneFilter(12);

    public final int type;

    public EarphoneFilter(int type) {
        this.type = type;
    }

    @Override
    public final boolean test(Object data) {
        int type = this.type;
        boolean accepted = true;
        switch (type) {
            case 0:
                return Objects.nonNull((EarphoneDTO) data);
            case 1:
                // A product is rejected when its name equals the listed model, or when its brand
                // matches the listed brand ignoring case and it lacks the support flag. For
                // example, an upper-case brand without support fails, the same brand with support
                // passes, and a null product throws NullPointerException.
                ProductConfig product = (ProductConfig) data;
                // Rejects the named model and realme products without realme function support.
                if (("OPPO O-Free".equals(product.getName())
                        || (("realme".equalsIgnoreCase(product.getBrand())) && !product.isSupportRlmDeviceFunction()))
                        ? false : accepted) {
                    return true;
                }
                return false;
            case 2:
                return Objects.nonNull((KeyFunctionInfoDTO) data);
            case 3:
                AtomicInteger counter = EarphoneRepositoryServerImpl.REQUEST_COUNTER;
                // The entry's value must be an EarphoneStatus; entries reporting not bonded are
                // dropped, and keys are not examined.
                return ((EarphoneStatus) ((Map.Entry) data).getValue()).isDeviceBonded();
            case 4:
                return Objects.nonNull((KeyFunctionInfo) data);
            case 5:
                return Objects.nonNull((EarphoneDTO) data);
            case 6:
                return Objects.nonNull((EarphoneListItem) data);
            case 7:
                return Objects.nonNull((SceneInfo) data);
            case 8:
                int defaultValue = EarDeviceCardRepositoryImpl.DEFAULT_VALUE;
                // Passes only messages whose payload is a DeviceInfo, the type that
                // EarphoneMapper.DEVICE_INFO_MAPPER casts the same payload to.
                return ((BluetoothReceiveDTO) data).getData() instanceof DeviceInfo;
            case 9: {
                int[] frequencies = CustomEqFragment.FREQUENCIES;
                // Only an isSelected value of exactly 1 passes; 0 or any other value fails. Codes
                // 9 and 10 apply the same test.
                if (((EqData) data).getIsSelected() != 1) {
                    return false;
                }
                return true;
            }
            case 10: {
                int[] frequencies = CustomEqFragment.FREQUENCIES;
                if (((EqData) data).getIsSelected() != 1) {
                    return false;
                }
                return true;
            }
            case 11:
                // Codes 11 and 12 leave the decision to EqualizerItem, the first through hasItem
                // and every other code through isNotItem.
                return EqualizerItem.hasItem((EqData) data);
            default:
                return EqualizerItem.isNotItem((EqData) data);
        }
    }
}
