package app.ui.firmware

/**
 * 下载进度处理器
 */
class DownloadProgressHandler(
    private val fragment: FirmwareUpgradeFragment
) : (Int) -> Unit {
    /**
     * Forwards progress unchanged, with no range check here.
     */
    override operator fun invoke(progress: Int) {
        fragment.onDownloadProgress(progress)
    }
}
