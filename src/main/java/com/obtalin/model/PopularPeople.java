/*
 * Plain holder of a user's uid, avatar, nickname and popularity count.
 */
package com.obtalin.model;

public class PopularPeople {
    public int uid;
    public String head;
    public String nickname;
    public int popularity;
}
