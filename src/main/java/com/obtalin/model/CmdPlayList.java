/*
 * Immutable pair of a name and a URL, both set once in the constructor.
 */
package com.obtalin.model;

public class CmdPlayList {

    public final String name;
    public final String url;

    public CmdPlayList(String name, String url) {
        this.name = name;
        this.url = url;
    }
}
