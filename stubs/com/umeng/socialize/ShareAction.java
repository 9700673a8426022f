// Stand-in for Umeng share's ShareAction: hands the shared music (title, singer, link, cover) to Android's share sheet.
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMusic;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener listener;
    private UMusic music;
    private String text;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction withMedia(UMusic music) {
        this.music = music;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    /**
     * The platform only reaches the listener and the user picks any app from the chooser, whereas
     * Umeng shares straight to that platform.
     */
    public void share() {
        StringBuilder content = new StringBuilder();
        if (text != null) {
            content.append(text).append('\n');
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (music != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, music.getTitle());
            // title, singer, music link and cover
            content.append(music.getTitle()).append(" - ").append(music.getDescription()).append('\n').append(music.toUrl());
            if (music.getThumb() != null) {
                content.append('\n').append(music.getThumb().toUrl());
            }
        }
        send.putExtra(Intent.EXTRA_TEXT, content.toString().trim());
        listener.onStart(platform);
        try {
            activity.startActivity(Intent.createChooser(send, null));
            // onResult fires once the chooser opens, not after a finished share.
            listener.onResult(platform);
        } catch (ActivityNotFoundException e) {
            listener.onError(platform, e);
        }
    }
}
