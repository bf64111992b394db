package app.device.control;

import app.process.ProcessUtils;
import app.repository.base.BaseRepository;

import livedata.EarphoneLiveData;

import util.AppContext;

public abstract class DeviceStore extends BaseRepository {
    public static volatile DeviceStore sInstance;

    public abstract EarphoneLiveData<DeviceGroup> observeDevices();

    /**
     * 设置多连接控制的设备地址
     */
    public abstract void saveAddress(String address);

    /**
     * Double-checked lazy singleton. The volatile sInstance lets other threads see the finished
     * instance. The main process gets ObveToDeviceStore, and every other process gets
     * DeviceController.
     */
    public static DeviceStore getInstance() {
        if (sInstance == null) {
            synchronized (DeviceStore.class) {
                if (sInstance == null) {
                    if (ProcessUtils.isMainProcess(AppContext.context)) {
                        sInstance = new ObveToDeviceStore();
                    } else {
                        sInstance = new DeviceController();
                    }
                }
            }
        }
        return sInstance;
    }

    public DeviceStore() {
        super(12000);
    }
}
