/*
 * Produces a File on demand for one of two owners, chosen by variant. Variant 0 updates the
 * repository's fileStateMap entry for a scene's audio hash and returns the resulting value. Any
 * other variant copies a picked album item into the dress directory and, for videos, tries to
 * strip the audio first. That path does file I/O inside get, and any throwable raised in either
 * branch leaves unchanged through sneakyThrow.
 */
package com.oplus.melody.model.repository.zenmode;

import android.content.Context;
import android.net.Uri;

import com.oplus.melody.model.repository.earphone.ComputeFunction;

import dress.DressViewModel;
import dress.MimeUtils;
import btsdk.util.BtsdkUtils;
import app.helper.VideoUtils;
import util.AppContext;
import util.FileUtils;
import util.Logger2;
import scene.SceneInfo;

import java.io.File;
import java.util.function.Supplier;

public final class DressFileSupplier implements Supplier {

    public final int variant;
    public final Object owner;
    public final Object input;
    public final Object source;

    public DressFileSupplier(Object owner, Object input, Object source, int variant) {
        this.variant = variant;
        this.owner = owner;
        this.input = input;
        this.source = source;
    }

    @Override // java.util.function.Supplier
    public final Object get() {
        try {
            switch (this.variant) {
                case 0: {
                    ZenModeRepository2 zenModeRepository = (ZenModeRepository2) this.owner;
                    SceneInfo sceneInfo = (SceneInfo) this.input;
                    File file = (File) this.source;
                    // compute keys the map by the audio SHA-256, so all scenes with the same audio
                    // hash update one entry. The value compute leaves in the map, or null if the
                    // function removes the entry, is what get returns.
                    return zenModeRepository.fileStateMap.compute(
                            sceneInfo.getAudioSha256(), new ComputeFunction(file, 3));
                }
                default: {
                    DressViewModel viewModel = (DressViewModel) this.owner;
                    String type = (String) this.input;
                    Uri uri = (Uri) this.source;
                    BtsdkUtils.checkParameter(viewModel, "this$0");
                    BtsdkUtils.checkParameter(type, "$type");
                    BtsdkUtils.checkParameter(uri, "$uri");
                    MimeUtils mimeUtils = MimeUtils.INSTANCE;
                    String extension = MimeUtils.getExtension(type);
                    // The name is a fixed base plus the extension for the MIME type, so every pick
                    // of the same type is written to the same path in the dress directory.
                    File file = new File(viewModel.getDressDir(), "custom_dress_album" + extension);
                    Context context = AppContext.context;
                    if (context == null) {
                        BtsdkUtils.throwUninitialized("context");
                        throw null;
                    }
                    // The content resolver's stream is handed to writeToFile; if the URI cannot be
                    // opened, the exception leaves get through the catch below.
                    FileUtils.writeToFile(file, context.getContentResolver().openInputStream(uri));
                    if (BtsdkUtils.areEqual(MimeUtils.getMediaType(type), "video")) {
                        File noAudioFile = new File(viewModel.getDressDir(), "custom_dress_no_audio.mp4");
                        // A leftover output from an earlier call is removed first, otherwise a
                        // failed conversion could still pass the exists and length checks below
                        // and return an old audio-free video.
                        if (noAudioFile.exists()) {
                            noAudioFile.delete();
                        }
                        boolean converted = VideoUtils.convertNoAudioVideo(file, noAudioFile);
                        // The audio-free copy replaces the original only when conversion reports
                        // success and produced a non-empty file; in every other case the full
                        // copied video is returned.
                        if (converted && noAudioFile.exists() && noAudioFile.length() > 0L) {
                            file = noAudioFile;
                        }
                        Logger2.i("CustomDressViewModel",
                                "saveAlbumTempFile convertNoAudioVideo result:" + converted + " exist:"
                                        + noAudioFile.exists() + " length:" + noAudioFile.length());
                    }
                    return file;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions from opening or copying the stream without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so no check happens and the original throwable,
        // checked or not, propagates as is; the RuntimeException return type only lets callers
        // write throw.
        throw (T) thrown;
    }
}
