/*
 * Holds a FaceList created empty at construction and never replaced.
 */
package com.obtalin.model;

import com.obtalin.im.model.FaceList;

public class ClientDataInfo {
    // 表情
    public final FaceList faces;

    public ClientDataInfo() {
        this.faces = new FaceList();
    }
}
