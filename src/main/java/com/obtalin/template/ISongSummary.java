package com.obtalin.template;

//歌曲详细
public interface ISongSummary {
}
