// Stand-in for Umeng share's music media: keeps the music link, title, target page, thumbnail and description.
package com.umeng.socialize.media;

public class UMusic {
    private final String musicUrl;
    private String title;
    private String targetUrl;
    private UMImage thumb;
    private String description;

    public UMusic(String musicUrl) {
        this.musicUrl = musicUrl;
    }

    public String toUrl() {
        return musicUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setmTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public UMImage getThumb() {
        return thumb;
    }

    public String getDescription() {
        return description;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
