/*
 * Plain holder of a stored ad entry: key, value, timestamps, a count and a state with its display
 * texts.
 */
package app.alravex.admob.beans;

public class AdmobRecord {
    public String key;
    public String value;
    public long time;
    public int count;
    public long createTime;
    public int state;
    public String rewardText;
    public String stateText;
}
