/*
 * Holds two follow-up steps in one Function chosen by caseId. Case 0 reads a default-source JSON
 * file for a product colour, resolves its detail image and stores that picture path in the
 * repository's sourceCache. The other branch checks a video URI just loaded for
 * MelodyVideoAnimationView and either accepts it, rejects it as stale or starts another attempt.
 * The number field is the colour id in the first branch and the attempt count in the second.
 */
package app.detail2;

import android.net.Uri;

import app.helper.FileJsonReader;
import app.livedata.MelodyException;
import app.model.card.DetailSourceInfo;

import com.oplus.melody.ui.widget.MelodyVideoAnimationView;

import app.util.ByteArrays;

import util.AppContext;
import util.Logger2;

import java.io.File;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

public final class SourceUpdateFunction implements Function {
    public final int caseId;
    public final Object owner;
    public final Object argument;
    public final int number;

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        switch (this.caseId) {
            case 0:
                DetailRepository detailRepository = (DetailRepository) this.owner;
                String productId = (String) this.argument;
                int colorId = this.number;
                File file = (File) obj;
                Objects.requireNonNull(detailRepository);
                DetailSourceInfo detailSourceInfo = FileJsonReader.readJson(file, DetailSourceInfo.class);
                if (Logger2.DEBUG) {
                    Logger2.debug("DetailRepository", "updateDefaultSource.updateValue " + productId + " colorId=" + colorId + ", source:" + detailSourceInfo);
                }
                File resolveFile = ByteArrays.resolveFile(AppContext.context, detailSourceInfo.getDetailImageRes(), detailSourceInfo.getRootPath());
                // The lookup and the store use the same productId and colorId key, and only the
                // picture path is changed, so the other fields of an existing entry, such as the
                // model path, are kept.
                DetailSourceDTO detailSourceDTO = detailRepository.sourceCache.get(DetailRepository.buildKey(productId, colorId));
                if (detailSourceDTO == null) {
                    detailSourceDTO = new DetailSourceDTO();
                }
                detailSourceDTO.setProductId(productId);
                detailSourceDTO.setColorId(colorId);
                detailSourceDTO.setPicFilePath(resolveFile.toString());
                detailRepository.sourceCache.put(DetailRepository.buildKey(productId, colorId), detailSourceDTO);
                return detailSourceDTO;
            default:
                MelodyVideoAnimationView melodyVideoAnimationView = (MelodyVideoAnimationView) this.owner;
                Uri uri = (Uri) this.argument;
                int attempt = this.number;
                Uri resultUri = (Uri) obj;
                // If the view's videoUri no longer equals the uri this load was started for, the
                // load is stale and fails with "Uri changed".
                if (!uri.equals(melodyVideoAnimationView.videoUri)) {
                    throw MelodyException.create("Uri changed");
                } else if (resultUri != null && resultUri.equals(melodyVideoAnimationView.videoUri)) {
                    return CompletableFuture.completedFuture(resultUri);
                } else {
                    // Retry loading with the next attempt count
                    return melodyVideoAnimationView.loadVideo(uri, attempt + 1);
                }
        }
    }

    public SourceUpdateFunction(Object owner, Object obj2, int number, int caseId) {
        this.caseId = caseId;
        this.owner = owner;
        this.argument = obj2;
        this.number = number;
    }
}
