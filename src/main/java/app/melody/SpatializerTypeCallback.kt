package app.melody

import util.Logger2

// Stores the spatializer type reported for a device address.
internal class SpatializerTypeCallback(private val address: String) : (Int?) -> Unit {
    override fun invoke(spatialType: Int?) {
        Logger2.d("ZendeDexHelper", "initSpatialViewModel.getSpatializerType, address: $address, spatialType: $spatialType", null)
        // A null type throws here, after the log line, so nothing is stored for this address.
        ConfirmDialogHelper.spatialTypes.put(address, spatialType!!)
    }
}
