/*
 * LiveData observer that hands each download progress value straight to the fragment's
 * showDownloadProgress.
 */
package app.ui.firmware

import androidx.lifecycle.Observer

/**
 * 下载进度处理器
 */
class DownloadProgressHandler(
    private val fragment: FirmwareUpgradeFragment
) : Observer<Int> {
    override fun onChanged(progress: Int) {
        fragment.showDownloadProgress(progress)
    }
}
