/*
 * Mutable bean describing an audio file by id and name, with a flag read through isFileWell.
 * Repositories deliver it as live data.
 */
package com.oplus.melody.model.repository.zenmode;

import diagnosis.BeanCopier;

public class ZenModeFileInfo extends BeanCopier {
    private int mFileId;
    private String mFileName;
    private boolean mFileWell;

    public int getFileId() {
        return mFileId;
    }

    public String getFileName() {
        return mFileName;
    }

    public boolean isFileWell() {
        return mFileWell;
    }

    public void setFileId(int fileId) {
        mFileId = fileId;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public void setFileWell(boolean fileWell) {
        mFileWell = fileWell;
    }
}
