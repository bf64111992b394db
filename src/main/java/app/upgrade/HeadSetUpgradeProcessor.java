/*
 * Runs a headset firmware upgrade one file at a time, each file driven by a new
 * UpgradeStateMachine on one shared background HandlerThread. execute keeps the files that exist,
 * sums their sizes and starts the last one. The state machine reports back through
 * upgradeCallback, whose onFinished clears the current task, then retries the file, starts the
 * next one from the end of the list, or quits the thread when none can start. Progress percentages
 * cover all files through finishedSize and totalSize. upgradeTask is read and replaced only under
 * lock, and sendPacket forwards device packets to it.
 */
package app.upgrade;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.oplus.melody.btsdk.multidevice.DeviceInfoManager;
import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;

import btsdk.util.BtsdkUtils;
import ota.device.DataCallback;
import ota.device.DeviceInfo2;
import ota.device.OtaEventListener;
import ota.device.UpgradeFileInfo;
import protocol.packet.Packet;
import statemachine.StateMachine;
import app.command.CommandSender;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 针对耳机/耳麦OTA升级的任务处理类，封装了所有耳机升级过程中会用到的数据。
 */
public class HeadSetUpgradeProcessor extends UpgradeProcessor {

    /**
     * 锁。
     */
    public final Object lock = new Object();

    /**
     * 优先级。
     */
    public int priority = 0xff;
    /**
     * 需要更新的对象列表。
     */
    public ArrayList<UpgradeFileInfo> fileInfoList;
    /**
     * 升级总数据大小。
     */
    public long totalSize = 0L;
    /**
     * 已完成升级的数据大小。
     */
    public long finishedSize = 0L;
    /**
     * 升级失败重试次数。
     */
    public int retryTime = 0;
    /**
     * 升级重试次数。
     */
    public int retryCount = 0;
    /**
     * 外部是否停止升级。
     */
    public boolean cancelled = false;

    /**
     * 升级事件的监听器。
     */
    public WeakReference<OtaEventListener> listenerRef;
    /**
     * Background thread whose looper runs every state machine. It is created on the first start,
     * reused across files and retries, and quit once no further file can be started.
     */
    public HandlerThread upgradeThread;
    /**
     * State machine of the file being written, or null when idle; isRunning, sendPacket and
     * startUpgradeFile all decide by whether it is null.
     */
    public UpgradeStateMachine upgradeTask;
    /**
     * 向该对象发送数据包。
     */
    public CommandSender transport;

    /**
     * 设备信息管理类。
     */
    public DeviceInfoManager deviceInfoManager;

    /**
     * 缓存信息。
     */
    public List<DeviceInfo2> upgradeInfo;

    /**
     * 升级事件的回调监听器。
     */
    public interface UpgradeListener {
        /**
         * 每份文件开始写之前，回调该函数。
         */
        void onStart(String deviceAddress, UpgradeFileInfo fileInfo);

        /**
         * 升级过程中，每写一次数据，回调该函数一次。
         */
        void onProgress(String deviceAddress, UpgradeFileInfo fileInfo, int offset);

        /**
         * 每份文件写完成后，回调该函数。
         */
        void onFinished(String deviceAddress, UpgradeFileInfo fileInfo, int errorCode);
    }

    /**
     * Receives the state machine's events. Inside it, "this" is this listener, so retries and
     * later files report back to the same callback.
     */
    public UpgradeListener upgradeCallback = new UpgradeListener() {
        @Override
        public void onStart(String deviceAddress, UpgradeFileInfo fileInfo) {
            // Only the first file reports a start to the external listener. Once a file has
            // finished or been skipped, finishedSize is above zero and later starts return here.
            if (finishedSize > 0) {
                BtsdkUtils.logDebug("HeadSetProcessor", "This is not the first time we start upgrade.");
                return;
            }

            OtaEventListener listener = listenerRef.get();
            if (listener == null) {
                return;
            }
            listener.onDisconnected(deviceAddress);
        }

        @Override
        public void onProgress(String deviceAddress, UpgradeFileInfo fileInfo, int progress) {
            OtaEventListener listener = listenerRef.get();
            if (listener == null) {
                return;
            }
            // Guards the division below; while totalSize is zero, no percentage is sent.
            if (totalSize <= 0) {
                return;
            }

            // Counts bytes of earlier files plus the offset in the current one. For example,
            // finishedSize 300, progress 100 and totalSize 1000 give 400 * 100 / 1000 = 40,
            // computed in long before the int cast.
            int percentage = (int) ((finishedSize + progress) * 100 / totalSize);
            listener.onConnected(deviceAddress, percentage);
        }

        @Override
        public void onFinished(String deviceAddress, UpgradeFileInfo fileInfo, int errorCode) {
            // upgradeTask must be cleared before any restart below, because startUpgradeFile
            // refuses to start while a task is still set.
            synchronized (lock) {
                StateMachine stateMachine = upgradeTask;
                if (stateMachine != null) {
                    // 立即向状态机的处理线程发送退出消息
                    Handler handler = stateMachine.smHandler;
                    if (handler != null) {
                        // Going to the front means the message is handled before anything already
                        // queued for this machine.
                        handler.sendMessageAtFrontOfQueue(handler.obtainMessage(-1, StateMachine.SmHandler.mSmHandlerObj));
                    }
                    upgradeTask = null;
                }
            }

            BtsdkUtils.logErrorWithAddress("HeadSetProcessor", "Upgrade finished, type = " + fileInfo.type + ", status " + errorCode + ", retry time " + retryTime, deviceAddress);
            // Error code 6 marks the run as cancelled, so the loop below starts no further file
            // and the listener gets the final state at once.
            if (errorCode == 6) {
                if (!cancelled) {
                    cancelled = true;
                }
            }
            // A type 3 file that fails with code 3 is restarted up to three times, counted by
            // retryCount, unless the run was cancelled. The return keeps the file in the list and
            // skips the final notice.
            if (fileInfo.type == 3 && errorCode == 3) {
                if (!cancelled && retryCount < 3) {
                    startUpgradeFile(fileInfo, this);
                    retryCount++;
                    return;
                }
            }
            // From here the file is done either way: counters reset, its size moves into
            // finishedSize and it leaves the list.
            retryTime = 0;
            retryCount = 0;
            finishedSize += fileInfo.size();
            fileInfoList.remove(fileInfo);

            boolean isStarted = false;

            /**
             * 启动升级任务。
             */
            do {
                // do/while(false) lets a cancellation skip the start loop with a single break.
                if (cancelled) {
                    break;
                }
                // Walks from the end, matching the last-first order of execute. A file that cannot
                // start is logged, counted as finished and removed; the first one that starts
                // returns and waits for its own onFinished.
                for (int i = fileInfoList.size() - 1; i >= 0; --i) {
                    UpgradeFileInfo info = fileInfoList.get(i);
                    isStarted = startUpgradeFile(info, this);
                    if (isStarted) {
                        return;
                    }
                    BtsdkUtils.logErrorMessage("HeadSetProcessor", "Start failed for device type " + info);
                    finishedSize += info.size();
                    fileInfoList.remove(i);
                }
            } while (false);

            // Reached when cancelled or when no file is left. The thread is quit and cleared so a
            // later start creates a new one.
            BtsdkUtils.logDebug("HeadSetProcessor", "The upgrade task finished.");
            if (upgradeThread != null) {
                upgradeThread.quit();
                upgradeThread = null;
            }

            OtaEventListener listener = listenerRef.get();
            if (listener == null) {
                return;
            }
            // The listener receives the error code of the file that finished last as the final
            // state.
            listener.onStateChanged(deviceAddress, errorCode);
        }
    };

    /**
     * 构造一个新对象。
     *
     * @param transport 升级数据发送服务
     */
    public HeadSetUpgradeProcessor(String deviceAddress, CommandSender transport) {
        // transport is handed to every state machine this processor creates.
        super(deviceAddress);
        this.transport = transport;
        this.deviceInfoManager = DeviceInfoManager.getInstance();
    }

    @Override
    public boolean isAvailable() {
        // Stops a running upgrade: it sends the stop message to the state machine and sets
        // cancelled, so onFinished starts no further file. Returns false when nothing is running.
        BtsdkUtils.logErrorWithAddress("HeadSetProcessor", "cancelUpgrade device ", mDeviceAddress);
        synchronized (lock) {
            if (upgradeTask != null) {
                upgradeTask.sendMessage(16777218);
                cancelled = true;
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean isRunning() {
        // True from a successful startUpgradeFile until onFinished clears the task.
        synchronized (lock) {
            if (upgradeTask == null) {
                BtsdkUtils.logErrorWithAddress("HeadSetProcessor", "Upgrade is not going for device ", mDeviceAddress);
                return false;
            }
            return true;
        }
    }

    @Override
    public boolean execute(List fileInfoList, OtaEventListener listener) {
        // Only files that exist are kept, and their sizes are added to totalSize, which is the
        // base for progress percentages.
        this.fileInfoList = new ArrayList<>();
        for (UpgradeFileInfo info : (List<UpgradeFileInfo>) fileInfoList) {
            if (info.file == null || !info.file.exists()) {
                BtsdkUtils.logDebug("HeadSetProcessor", "File is not valid when start upgrade.");
                continue;
            }
            this.fileInfoList.add(info);
            totalSize += info.size();
        }
        // With no valid file, nothing starts and false is returned.
        if (this.fileInfoList.isEmpty()) {
            BtsdkUtils.logErrorWithAddress("HeadSetProcessor", "There's no valid files for device ", mDeviceAddress);
            return false;
        }
        BtsdkUtils.logDebug("HeadSetProcessor", "Start upgrade mUpgradeFileInfoList.size()" + this.fileInfoList.size());
        // Cleared so that an earlier stop does not block this run.
        cancelled = false;
        DeviceInfo deviceInfo = deviceInfoManager.getDeviceInfo(mDeviceAddress);
        if (deviceInfo != null) {
            upgradeInfo = deviceInfo.getUpgradeInfo();
        }
        // The listener is held weakly, so events are dropped once it has been collected.
        listenerRef = new WeakReference<>(listener);
        // 从最后一个开始升级
        int lastIndex = this.fileInfoList.size() - 1;
        // Returns whether the last file started; the other files are started one by one from
        // onFinished.
        return startUpgradeFile(this.fileInfoList.get(lastIndex), upgradeCallback);
    }

    /**
     * 处理外部的设备回来的数据。
     */
    @Override
    public void sendPacket(String address, Packet packet) {
        // Packets go to the state machine keyed by packet.key; with no running task they are
        // dropped.
        synchronized (lock) {
            if (upgradeTask != null) {
                upgradeTask.sendMessage(packet.key, packet);
            }
        }
    }

    /**
     * Answers type 1 with battery, 2 with version and 3 with upgrade info, through the callback on
     * the calling thread. Returns true for these types even when the device is unknown and no
     * callback is made; any other type returns false. The lookup uses this processor's address,
     * while the callback gets the address that was passed in.
     */
    public boolean queryDeviceInfo(String address, int type, DataCallback callback) {
        DeviceInfo deviceInfo;
        switch (type) {
            case 1:
                deviceInfo = deviceInfoManager.getDeviceInfo(mDeviceAddress);
                if (deviceInfo != null) {
                    callback.onResult(address, type, deviceInfo.getBatteryInfo());
                }
                break;
            case 2:
                deviceInfo = deviceInfoManager.getDeviceInfo(mDeviceAddress);
                if (deviceInfo != null) {
                    callback.onResult(address, type, deviceInfo.getVersionInfo());
                }
                break;
            case 3:
                deviceInfo = deviceInfoManager.getDeviceInfo(mDeviceAddress);
                if (deviceInfo != null) {
                    callback.onResult(address, type, deviceInfo.getUpgradeInfo());
                }
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * 为该升级处理器指定升级模式。
     *
     * @param priority 升级模式
     */
    public void setPriority(int priority) {
        // Stores the priority for later files. When the running task uses another mode, the new
        // one is pushed into it, and a file with a resume point of 1 or more gets the same message
        // that startUpgradeFile sends to resume.
        synchronized (lock) {
            this.priority = priority;
            if (upgradeTask != null && priority != upgradeTask.upgradeMode) {
                upgradeTask.upgradeMode = priority;
                UpgradeFileInfo currentFile = upgradeTask.firmware;
                if (currentFile != null && currentFile.getResumePoint() >= 1) {
                    upgradeTask.sendMessage(16777226);
                }
            }
        }
    }

    /**
     * 开始升级一个文件。
     *
     * @param fileInfo 升级文件对象
     * @param listener 监听器
     * @return 是否开始升级
     */
    public final boolean startUpgradeFile(UpgradeFileInfo fileInfo, UpgradeListener listener) {
        // Checked on every start, including retries and files started from onFinished. Returning
        // false there lets onFinished count the file as done and try the next.
        if (fileInfo.file == null || !fileInfo.file.exists()) {
            BtsdkUtils.logDebug("HeadSetProcessor", "File is not valid when start upgrade.");
            return false;
        }

        BtsdkUtils.logDebugError("HeadSetProcessor", "startUpgrade: " + fileInfo, null);
        synchronized (lock) {
            // Only one file runs at a time; a start while a task exists returns false.
            if (upgradeTask != null) {
                BtsdkUtils.logErrorWithAddress("HeadSetProcessor", "Upgrade is going for device", mDeviceAddress);
                return false;
            }

            if (upgradeThread == null) {
                upgradeThread = new HandlerThread("HeadSetProcessor", Process.THREAD_PRIORITY_BACKGROUND);
                upgradeThread.start();
            }

            // Each file gets a new state machine on the shared looper, with priority copied in as
            // its upgrade mode and the MTU taken from the device info when it is known.
            upgradeTask = new UpgradeStateMachine(upgradeThread.getLooper(), mDeviceAddress, transport, listener);
            int upgradeMode = priority;
            upgradeTask.firmware = fileInfo;
            upgradeTask.upgradeMode = upgradeMode;
            DeviceInfo deviceInfo = DeviceInfoManager.getInstance().getDeviceInfo(upgradeTask.deviceAddress);
            if (deviceInfo != null) {
                upgradeTask.mtu = deviceInfo.getMTU();
            }
            // A resume point of 1 or more sends the resume message; otherwise the message for a
            // fresh start is sent.
            if (fileInfo.getResumePoint() >= 1) {
                upgradeTask.sendMessage(16777226);
            } else {
                upgradeTask.sendMessage(16777217);
            }
        }
        return true;
    }

}
