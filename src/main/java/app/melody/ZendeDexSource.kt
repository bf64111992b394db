/*
 * Base view model for the headset spatial-audio sources. It holds the device address, the resource
 * set and the mode LiveData, which subclasses fill and update.
 */
package app.melody

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.io.File
import app.livedata.MelodyThreads
import ui.base.BaseViewModel

/**
 * 概述：数据隔离层
 */
abstract class ZendeDexSource : BaseViewModel() {
    lateinit var mAddress: String
    lateinit var mZipConfig: MelodyResourceSet
    var spatialTypeState: MutableLiveData<Int> = MutableLiveData<Int>()

    /**
     * Must run before the lateinit fields are read, or reading them throws. A null zipConfig keeps
     * the earlier set, if there is one.
     */
    open fun setup(context: Context?, address: String, zipConfig: MelodyResourceSet?) {
        mAddress = address
        if (zipConfig != null) {
            mZipConfig = zipConfig
        }
    }

    abstract fun observeSpatialType(address: String): LiveData<Int>
    abstract fun onItemClick(position: Int, address: String)
    abstract fun getResourceFile(spatialType: Int): File?
    abstract fun releaseZendeDex()

    /**
     * Posts value to liveData on a later main-loop turn, like the postValueSafely extension.
     */
    protected fun <T> postValueSafely(liveData: MutableLiveData<T>, value: T?) {
        // Setting the value inside the main-handler post keeps setValue on the main thread,
        // whatever thread calls this.
        MelodyThreads.SerialExecutors.mainHandler.post { liveData.value = value }
    }

    open fun onDestroy() {
    }

}
