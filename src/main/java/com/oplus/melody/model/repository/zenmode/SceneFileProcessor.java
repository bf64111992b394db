/*
 * Two file steps picked by variant: 0 moves the incoming file to the target path and returns the
 * target, throwing if the move fails; any other variant ignores its input and returns the target
 * file's bytes decoded as UTF-8.
 */
package com.oplus.melody.model.repository.zenmode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.Function;

import app.helper.FileJsonReader;
import app.livedata.MelodyException;
import util.FileUtils;

public final class SceneFileProcessor implements Function {

    public final int variant;
    public final File file;

    public SceneFileProcessor(File file, int variant) {
        this.variant = variant;
        this.file = file;
    }

    @Override // java.util.function.Function
    public final Object apply(Object input) {
        switch (this.variant) {
            case 0: {
                File file = this.file;
                // The input must be a File; a failed move throws, which completes a surrounding
                // future exceptionally.
                if (FileUtils.moveFile((File) input, file)) {
                    return file;
                }
                throw MelodyException.create("Failed to download file " + file);
            }
            default: {
                File file2 = this.file;
                String name = (String) input;
                Map<String, String> cache = FileJsonReader.cache;
                // The whole file is read into memory before decoding.
                return new String(FileUtils.readBytes(file2), StandardCharsets.UTF_8);
            }
        }
    }
}
