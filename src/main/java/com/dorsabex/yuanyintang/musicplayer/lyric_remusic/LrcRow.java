package com.dorsabex.yuanyintang.musicplayer.lyric_remusic;

/**
 * One lyric line: its start and length in ms and its text.
 */
public class LrcRow {

    private int time;
    private String content;
    private int totalTime;

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }
}
