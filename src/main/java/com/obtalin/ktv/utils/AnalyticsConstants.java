/*
 * Holds string constants for the KTV analytics: one category and, in the nested Events interface,
 * the event names. As interface fields they are implicitly public, static and final, so callers
 * read them as AnalyticsConstants.category or AnalyticsConstants.Events.play.
 */
package com.obtalin.ktv.utils;

/**
 * Category and event names the KTV analytics are counted under.
 */
public interface AnalyticsConstants {
    String category = "ktv";

    interface Events {
        String copyLink = "share_copy_link";
        String wechat = "share_wechat";
        String wechatMoment = "share_wechat_moment";
        String facebook = "share_facebook";
        String line = "share_line";
        String rcFriend = "share_rc_friend";
        String rcMoment = "share_rc_moment";
        String twitter = "share_twitter";
        String home = "home";
        String toggleOn = "toggle_on";
        String toggleOff = "toggle_off";
        String duration = "duration";
        String play = "play";
        String pause = "pause";
        String stop = "stop";
        String search = "search";
        String score = "score";
        String exit = "exit";
        String back = "back";
        String replay = "replay";
        /**
         * Unlike the other events this is a format pattern and must go through String.format
         * first: String.format(formatted, "a") gives "message_a".
         */
        String formatted = "message_%s";
    }
}
