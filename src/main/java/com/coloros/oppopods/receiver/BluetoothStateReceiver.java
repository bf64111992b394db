package com.coloros.oppopods.receiver;

import app.bluetooth.receiver.BluetoothReceiver;

/**
 * 蓝牙状态监听广播。
 */
public final class BluetoothStateReceiver extends BluetoothReceiver {
}
