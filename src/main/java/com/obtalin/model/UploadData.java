/*
 * Mutable holder for one upload's path, hash, title, cover, progress, state and size.
 */
package com.obtalin.model;

public class UploadData{
    public String uploadPath;

    public String uploadHash;

    public String uploadTitle;
    public String uploadCover;
    public int uploadProgress;
    public int uploadState;

    public long uploadSize;//文件大小
}
