package com.daltano.app.junior.models;

import com.orm.SugarRecord;

/**
 * A meeting photo or voice file, stored by Sugar ORM until it is uploaded: the local path, its S3
 * key, a thumbnail, its mime type ("image", ...) and the meeting (mediaId) it belongs to. isSynced
 * is 1 once the file is on the server (or, for a download, on the device) and -1 while it is not.
 */
public class RecordingFile extends SugarRecord {

    private long mediaId;
    private String filePath;
    private String fileKey;
    private String thumbnailPath;
    private String mimeType;
    private int isSynced = -1;

    public RecordingFile() {
    }

    public long getMediaId() {
        return mediaId;
    }

    public void setMediaId(long mediaId) {
        this.mediaId = mediaId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileKey() {
        return fileKey;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public int getIsSynced() {
        return isSynced;
    }

    public void setIsSynced(int isSynced) {
        this.isSynced = isSynced;
    }

    public boolean getIsSyncedBoolean() {
        return isSynced == 1;
    }

    @Override
    public String toString() {
        return "RecordingFile{" +
                "mediaId=" + mediaId +
                ", filePath='" + filePath + '\'' +
                ", fileKey='" + fileKey + '\'' +
                ", thumbnailPath='" + thumbnailPath + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", isSynced=" + isSynced +
                '}';
    }
}
