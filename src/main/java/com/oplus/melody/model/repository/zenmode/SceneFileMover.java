/*
 * Final step of a scene audio download: it moves the downloaded file to the scene's target path,
 * logs how long the load took and returns the target.
 */
package com.oplus.melody.model.repository.zenmode;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import app.livedata.MelodyException;
import logging.LogBuilder;
import scene.SceneInfo;
import util.FileUtils;
import util.Logger2;

public final class SceneFileMover implements Function {

    public final File file;
    public final SceneInfo scene;
    public final long startTime;

    public SceneFileMover(File file, SceneInfo sceneInfo, long startTime) {
        this.file = file;
        this.scene = sceneInfo;
        this.startTime = startTime;
    }

    @Override // java.util.function.Function
    public final Object apply(Object input) {
        File file = this.file;
        SceneInfo sceneInfo = this.scene;
        long startTime = this.startTime;
        File file2 = (File) input;
        if (FileUtils.moveFile(file2, file)) {
            Logger2.i(
                    "ZenModeRepository",
                    LogBuilder.of("downloadSceneV2 REMOTE ")
                            .append(sceneInfo.getResId())
                            .append(" time=")
                            .append(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startTime))
                            .toString());
            return file;
        }
        // Throwing here fails the future chain, so dependent stages see the error instead of a
        // file.
        throw MelodyException.create("Unable to move " + file2);
    }
}
