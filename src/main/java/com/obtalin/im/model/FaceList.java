/*
 * Groups face entries into pages for display and indexes them by name and by id. It also keeps
 * recent picks and a grid of rows by columns. The collections are raw types, so callers cast the
 * elements they read.
 */
package com.obtalin.im.model;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;

public class FaceList {
    public final ArrayList pages = new ArrayList();
    public final ArrayList faces = new ArrayList();
    public final HashMap facesByName = new HashMap();
    public final SparseArray<FaceInfo> facesById = new SparseArray<>(60);
    public int pageCount;
    public final ArrayList recentFaces = new ArrayList();
    public int rows;
    public int columns;

    public static class FacePage {
        public final ArrayList faces = new ArrayList();
        public int pageIndex;
    }
}
