/*
 * Immutable description of one upload; APIFactory.Builder.addFile fills it with a File, its file
 * name and a guessed content type.
 */
package com.obtalin.family.net.utils;

/**
 * One multipart file part: file is a java.io.File or a byte[].
 */
public class FileInfo {
    public final Object file;
    public final String name;
    public final String contentType;

    public FileInfo(Object file, String name, String contentType) {
        this.file = file;
        this.name = name;
        this.contentType = contentType;
    }
}
