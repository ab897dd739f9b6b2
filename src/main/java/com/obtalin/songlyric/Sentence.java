/*
 * A serializable lyric line made of its text and a time span from fromTime to toTime, with
 * getDuring giving the span length and isInTime checking a time against it.
 */
package com.obtalin.songlyric;

import java.io.Serializable;

public class Sentence implements Serializable {
    private static final long serialVersionUID = 20071125L;
    private String content;
    private long fromTime = 0;
    private long toTime = 0;

    /**
     * Both times default to 0, so a sentence built with only a start time has toTime 0 and a
     * negative getDuring until setToTime is called.
     */
    public Sentence(String content) {
        this(content, 0, 0);
    }

    public Sentence(String content, long fromTime) {
        this(content, fromTime, 0);
    }

    public Sentence(String content, long fromTime, long toTime) {
        this.content = content;
        this.fromTime = fromTime;
        this.toTime = toTime;
    }

    public long getDuring() {
        return toTime - fromTime;
    }

    public long getFromTime() {
        return fromTime;
    }

    public long getToTime() {
        return toTime;
    }

    public void setFromTime(long fromTime) {
        this.fromTime = fromTime;
    }

    public void setToTime(long toTime) {
        this.toTime = toTime;
    }

    public String getContent() {
        return content;
    }

    /**
     * Both ends are inclusive: with fromTime 1000 and toTime 2000, both 1000 and 2000 match, and
     * 2001 does not.
     */
    public boolean isInTime(long time) {
        return time >= fromTime && time <= toTime;
    }

    /**
     * Produces the start time, the text in parentheses and the end time in braces, e.g.
     * {1000(hello)2000}.
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("{").append(fromTime);
        result.append("(").append(content).append(")");
        result.append(toTime).append("}");

        return result.toString();
    }
}
