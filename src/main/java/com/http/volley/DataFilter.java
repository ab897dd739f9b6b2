/*
 * Command names that replies are matched against. Every add method, whatever its name, appends to
 * cmds, so duplicates are kept in the order they were added.
 */
package com.http.volley;

import java.util.ArrayList;

/**
 * The commands ("melody._hot", ...) whose replies a data listener wants.
 */
public class DataFilter {
    public final ArrayList<String> cmds = new ArrayList<>();

    public DataFilter() {
    }

    public DataFilter(String cmd) {
        cmds.add(cmd);
    }

    public void add(String cmd) {
        cmds.add(cmd);
    }

    public void addCmd(String cmd) {
        cmds.add(cmd);
    }

    public void addCommand(String cmd) {
        cmds.add(cmd);
    }

    public void addAction(String cmd) {
        cmds.add(cmd);
    }

    public void addFilter(String cmd) {
        cmds.add(cmd);
    }

    public void addMethod(String cmd) {
        cmds.add(cmd);
    }
}
