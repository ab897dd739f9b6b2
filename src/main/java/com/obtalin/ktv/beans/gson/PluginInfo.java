/*
 * Plain data holder for a plugin's id, name, url and extra text.
 */
package com.obtalin.ktv.beans.gson;

import com.utils.IKeepClazz;

public class PluginInfo implements IKeepClazz {
    public int id;
    public String name;
    public String url;
    public String extra;
}
