/*
 * Holds one capsule's display data: its types, address, optional media and text, and battery
 * entries.
 */
package capsule

import com.oplus.melody.btsdk.ota.BatteryInfo
import diagnosis.BeanCopier
import java.util.concurrent.TimeUnit

data class CapsuleData(
    val capsuleType: CapsuleType2, // 胶囊类型
    val capsuleShowType: CapsuleShowType, // 胶囊展示类型
    val address: String,
    val imageUri: String?, // 图片地址
    val videoUri: String?, // 视频地址
    val title: String?, // 标题
    val subTitle: String?, // 二级标题
    val batteryList: List<BatteryInfo> = emptyList() //电量信息
) : BeanCopier() {
    /**
     * Five seconds past System.nanoTime at construction; being outside the constructor, it is left
     * out of equals and recomputed by copy.
     */
    val showNanos = System.nanoTime() + TimeUnit.SECONDS.toNanos(5)
}
