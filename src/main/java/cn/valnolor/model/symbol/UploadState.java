/*
 * Upload progress codes as plain ints, rising from not uploaded through uploading to completed.
 */
package cn.valnolor.model.symbol;

public class UploadState {
    public static final int STATUS_UNUPLOADED = 0;
    public static final int STATUS_UPLOADING = 1;
    public static final int STATUS_UPLOAD_COMPLETED = 2;
}
