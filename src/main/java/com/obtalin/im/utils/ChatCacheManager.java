/*
 * Keeps up to 25 message lists in an LRU cache keyed by an integer.
 */
package com.obtalin.im.utils;

import androidx.collection.LruCache;

import com.obtalin.im.model.ChatInfo;

import java.util.LinkedList;

public class ChatCacheManager {

    public final LruCache<Integer,LinkedList<ChatInfo>> messageCache = new LruCache<>(25);

}
