package com.oplus.melody.component.discovery;

import android.text.TextUtils;

import app.util.ByteArrays;
import download.DownloadRepository;
import logging.LogBuilder;
import util.AppContext;
import util.Logger2;

import com.oplus.melody.model.db.ObtaTixEntity;
import com.oplus.melody.model.repository.obtatix.ObtaTixRepository;

/**
 * Downloads the animation of the dress applied on the earphone at dressKey (its address) into
 * dirName. It does so only when the dress exists, its theme id is not "1", and dirName is not null.
 */
public final class DressResourceCheckRunnable implements Runnable {
    public final String dressKey;
    public final String dirName;
    public final DiscoveryDialogViewModel viewModel;

    public DressResourceCheckRunnable(DiscoveryDialogViewModel discoveryDialogViewModel, String dressKey, String dirName) {
        this.viewModel = discoveryDialogViewModel;
        this.dressKey = dressKey;
        this.dirName = dirName;
    }

    @Override // java.lang.Runnable
    public final void run() {
        DiscoveryDialogViewModel discoveryDialogViewModel = this.viewModel;
        String key = this.dressKey;
        String dir = this.dirName;
        discoveryDialogViewModel.getClass();
        ObtaTixEntity queryDress = ObtaTixRepository.getInstance().getDressEntity(key);
        Logger2.debug("DiscoveryDialogViewModel", LogBuilder.of("getAttireZipConfig dressEntity==null:").append(queryDress == null).toString());
        // Dresses with theme id "1" are skipped, and no download starts for them.
        if (queryDress == null || TextUtils.equals(queryDress.getThemeId(), "1") || dir == null) {
            return;
        }
        Logger2.debug("DiscoveryDialogViewModel", new StringBuilder().append("start checkDressResource, dirName = ").append(dir).append(";themeId = ") + queryDress.getThemeId());
        String animUrl = queryDress.getAnimUrl();
        String animSHA256 = queryDress.getAnimSHA256();
        // Prefer the dark animation when the dark theme is active
        if (ByteArrays.isNightMode(AppContext.context) && !TextUtils.isEmpty(queryDress.getDarkAnimUrl())) {
            animUrl = queryDress.getDarkAnimUrl();
            // URL and hash are switched together, so the download is checked against the hash of
            // the file it fetches.
            animSHA256 = queryDress.getDarkAnimSHA256();
        }
        DownloadRepository.getInstance().downloadDressResource(dir, animUrl, animSHA256);
    }
}
