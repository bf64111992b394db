package triangle

import diagnosis.BeanCopier

/**
 * 简单数据bean，用于中间转换
 */
data class TriangleDeviceInfo(
    var name: String,
    var address: String,
    var isMultiConnectionOpened: Boolean, //多设备连接开关是否打开
    var isAnotherDeviceAutoSwitchLinkOn: Boolean, //另一台设备是否打开智能链接自动切换
    var isInBusy: Boolean, //该设备是否处于忙碌（正在视频会议、录音或使用系统通话）状态
    var isInCalling: Boolean, //该设备是否正在系统通话
    var isScreenOn: Boolean, //这台设备屏幕是否正常亮屏
    var isSupportDistributionBleBroadcast: Boolean, //控制端是否支持蓝牙广播功能
    var isDeviceConnectedAnyWay: Boolean
) : BeanCopier() {

}
