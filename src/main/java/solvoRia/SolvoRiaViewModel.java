/*
 * Holds the device address and product id that SolvoRiaFragment fills from its intent.
 */
package solvoRia;

import ui.base.BaseViewModel;

public class SolvoRiaViewModel extends BaseViewModel {
    public String macAddress;
    public String productId = "";
}
