/*
 * Handles a tap on a DeviceModeButton: a mode with state 0 is switched to state 1, and any other
 * mode is replaced by the next one in modeList. The listener is then told the new enum value and
 * the view is refreshed.
 */
package com.oplus.iotui

import util.Logger2

class NextModeListener(private val deviceModeButton: DeviceModeButton) : IotSwitchView.OnSwitchListener {
    override fun onSwitch(isChecked: Boolean) {
        if (deviceModeButton.currentMode?.state == 0) {
            /* 点击该状态,直接切换为正常状态下的效果 */
            deviceModeButton.currentMode?.state = 1
        } else {
            /* 切换至下一档位 */
            if (deviceModeButton.modeList.size > 0) {
                val currentIndex = deviceModeButton.modeList.indexOf(deviceModeButton.currentMode)
                // With three modes, index 2 wraps to 0; a current mode not in the list gives -1
                // and so also starts at 0.
                val nextIndex = if (currentIndex + 1 >= deviceModeButton.modeList.size || currentIndex + 1 < 0) 0 else currentIndex + 1
                deviceModeButton.currentMode = deviceModeButton.modeList[nextIndex]
            }
        }
        // Without a current mode the listener receives 0.
        deviceModeButton.modeChangeListener?.onModeChanged(deviceModeButton.currentMode?.enumValue ?: 0)
        deviceModeButton.refreshViews()
        Logger2.logDebug("UDeviceEnumModeButton", "nextMode: ${deviceModeButton.currentMode}")
    }
}
