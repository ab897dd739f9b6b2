/*
 * Holds one face entry: a numeric id, its text form and a resource id.
 */
package com.obtalin.im.model;

public class FaceInfo {
    public int id;
    public String text;
    public int resId;

    public FaceInfo() {

    }
}
