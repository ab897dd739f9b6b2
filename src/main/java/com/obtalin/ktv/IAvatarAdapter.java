/*
 * Contract for mapping an avatar number to its drawable resource ID.
 */
package com.obtalin.ktv;

public interface IAvatarAdapter {
    /** 根据头像编号，获取对应的资源ID */
    int mapAvatarIndex(int index);
}
