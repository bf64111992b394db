/*
 * Lazily creates one process-wide repository instance whose concrete class depends on the calling
 * process: HostTriangleRepository in the main process, HeadsetSyncRepository elsewhere. Subclasses
 * must implement the two push-to-earphone syncs. The two host-sync methods here only call
 * ProcessUtils.assertMainProcess, so subclasses may override them.
 */
package com.oplus.melody.triangle.repository;

import app.repository.base.BaseRepository;
import app.process.ProcessUtils;
import triangle.HeadsetSyncRepository;
import triangle.HostTriangleRepository;
import util.AppContext;

public abstract class TriangleHeadsetRepository extends BaseRepository {

    public static final String TAG = "TriangleHeadsetRepository";

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile TriangleHeadsetRepository sInstance;

    public TriangleHeadsetRepository() {
        // This is the only constructor, so every subclass instance passes this same fixed value to
        // BaseRepository.
        super(23000);
    }

    public static TriangleHeadsetRepository getInstance() {
        if (sInstance == null) {
            synchronized (TriangleHeadsetRepository.class) {
                if (sInstance == null) {
                    // 按当前进程选择实现
                    if (ProcessUtils.isMainProcess(AppContext.context)) {
                        sInstance = new HostTriangleRepository();
                    } else {
                        sInstance = new HeadsetSyncRepository();
                    }
                }
            }
        }
        return sInstance;
    }

    /**
     * 同步是否已打开设备自动连接(耳机/宿主APP侧同步宿主APP侧/耳机侧)...
     */
    public void syncHostIsAutoSwitchLinkOpened() {
        ProcessUtils.assertMainProcess();
    }

    /**
     * 同步是否需要暂停自动接续...
     */
    public void syncHostIsOccupyManual(String address, boolean occupy) {
        // The base version ignores both address and occupy and only runs the process check.
        ProcessUtils.assertMainProcess();
    }

    /**
     * 同步宿主APP侧三机信息到耳机侧...
     */
    public abstract void syncHostTriangleVersionInfoToEarphone();

    /**
     * 同步关联设备信息到耳机侧...
     */
    public abstract void syncRelatedDeviceInfoToEarphone();

}
