/*
 * Shows the lyrics of the track held in MainApplication.bean, either as plain text in a scroll
 * view or in a timed lyric view, and keeps the timed view in step with playback. The playback
 * position arrives through a "lyricPosition" broadcast, which is registered in onCreateView and
 * unregistered in onDestroyView. Tapping a timed line sends a "seek" broadcast carrying that
 * position. Timed lyrics are written once to an .lrc file on external storage and loaded from that
 * file.
 */
package com.dorsabex.yuanyintang.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorsabex.yuanyintang.MainApplication;
import com.dorsabex.yuanyintang.R;
import com.dorsabex.yuanyintang.utils.SdUtil;

import java.io.File;
import java.io.IOException;

import me.zhengken.lyricview.LyricView;

public class LyricFragment extends Fragment {

    View view;
    private LyricView mLyricView;
    String lyric;
    private Rece lyricReceiver;
    private IntentFilter intentFilter;
    private int lyricPosition;
    TextView textView ;
    private ScrollView scroll;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        view = inflater.inflate(R.layout.view_lyric, null);
        scroll = (ScrollView) view.findViewById(R.id.scroll_notime_lyric);

        lyricReceiver = new Rece();
        intentFilter = new IntentFilter();
        intentFilter.addAction("lyricPosition");
        // Registered on the activity, so onDestroyView must unregister it from the same activity.
        getActivity().registerReceiver(lyricReceiver, intentFilter);

        textView = (TextView) view.findViewById(R.id.tv_lyric);

        if (MainApplication.bean!=null && MainApplication.bean.getLyrics()!=null){
            // Every space becomes a line break. A result shorter than three characters, such as
            // "ab", shows the no-lyrics text instead.
            String lyricsText = MainApplication.bean.getLyrics().replace(" ", "\n");
            if (lyricsText.length()<3){
                textView.setText("暂无歌词");
            }else {
                textView.setText(lyricsText);
            }

        }else {
            textView.setText("暂无歌词");
        }



        mLyricView = (LyricView) view.findViewById(R.id.custom_lyric_view);
        if (MainApplication.bean != null && MainApplication.bean.getLyrics() != null && MainApplication.bean.getTitle() != null) {

            String lyrics = MainApplication.bean.getLyrics();
            // Puts a line break before each '[' and also turns any '{' into one, so
            // "[00:01]a[00:02]b" becomes "\r\n[00:01]a\r\n[00:02]b".
            String lrcText = lyrics.replace('[', '{').replace("{", "\r\n[");

            File lyricsDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/yyt_music/lyrics");
            File file = new File(lyricsDir, MainApplication.bean.getTitle() + ".lrc");

            // The file name comes from the track title, so the path is checked to stay inside
            // lyricsDir; a title that resolves elsewhere loads nothing. An existing file is
            // reused, not rewritten.
            if (isInsideFolder(lyricsDir, file)) {
                if (!file.exists()) {
                    SdUtil.writeToSd("/yyt_music/lyrics", MainApplication.bean.getTitle() + ".lrc", lrcText.getBytes());
                }
                mLyricView.setLyricFile(file, "UTF-8");
            }

            mLyricView.setOnPlayerClickListener(new LyricView.OnPlayerClickListener() {
                @Override
                public void onPlayerClicked(long progress, String content) {
                    // 同步歌词部分和音频播放部分
                    Log.e("TAG", "onPlayerClicked: " + content);
                    Log.e("TAG", "onPlayerClicked: " + progress);

                    Intent seekIntent = new Intent("seek");
                    seekIntent.putExtra("seek", progress);
                    getActivity().sendBroadcast(seekIntent);
                }
            });

            // A ']' marks timed lyrics and selects the timed view. Otherwise the plain text stays
            // visible.
            if (lyrics.contains("]")) {
                scroll.setVisibility(View.GONE);
                mLyricView.setVisibility(View.VISIBLE);
            } else {
                scroll.setVisibility(View.VISIBLE);
                mLyricView.setVisibility(View.GONE);
            }

        }

        return view;
    }
    /**
     * Compares canonical paths with a trailing separator, so "/a/lyrics/x.lrc" passes for the
     * folder "/a/lyrics" but "/a/lyricsX/x.lrc" does not. Any IOException counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(lyricReceiver);
    }
    public class Rece extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("lyricPosition")) {
                // The position is read as an int number of milliseconds, and as 0 when the extra
                // is missing.
                mLyricView.setCurrentTimeMillis(intent.getIntExtra("lyricPosition", 0));
            }
        }
    }
}
