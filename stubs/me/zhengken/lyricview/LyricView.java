// Stand-in for zhengken LyricView: draws a timed [mm:ss.xx] lyric file centred on the line for the current play time,
// which is highlighted; a tap on a line reports that line's time and text.
package me.zhengken.lyricview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.dorsabex.yuanyintang.musicplayer.lyric_remusic.LrcRow;
import com.dorsabex.yuanyintang.utils.app.LrcUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class LyricView extends View {
    private static final int NORMAL_COLOR = 0xff999999;
    private static final int HIGHLIGHT_COLOR = 0xfff65f6c;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float lineHeight;
    private final GestureDetector gestureDetector;
    private List<LrcRow> rows = new ArrayList<>();
    private int currentLine;
    private OnPlayerClickListener onPlayerClickListener;

    public LyricView(Context context) {
        this(context, null);
    }

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
        lineHeight = paint.getTextSize() * 2;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A single tap picks the line at the tap's height and reports it at once, and
                // dragging does nothing in this stub; in the library the user drags the lyrics and
                // presses the play indicator by the centred line to report it.
                int line = currentLine + Math.round((e.getY() - getHeight() / 2f) / lineHeight);
                if (onPlayerClickListener != null && line >= 0 && line < rows.size()) {
                    onPlayerClickListener.onPlayerClicked(rows.get(line).getTime(), rows.get(line).getContent());
                }
                return true;
            }
        });
    }

    public void setLyricFile(File file, String charsetName) {
        List<LrcRow> parsed = new ArrayList<>();
        try (InputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int offset = 0;
            int read;
            while (offset < bytes.length && (read = in.read(bytes, offset, bytes.length - offset)) != -1) {
                offset += read;
            }
            String text = new String(bytes, 0, offset, charsetName).replace("\r\n", "\n").replace('\r', '\n');
            parsed.addAll(LrcUtil.parseStrtoList(text));
        } catch (IOException e) {
            parsed.clear();
        }
        rows = parsed;
        currentLine = 0;
        invalidate();
    }

    /** Highlights the last line starting at or before the given time. */
    public void setCurrentTimeMillis(long current) {
        int line = 0;
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getTime() <= current) {
                line = i;
            }
        }
        if (line != currentLine) {
            currentLine = line;
            invalidate();
        }
    }

    public void setOnPlayerClickListener(OnPlayerClickListener onPlayerClickListener) {
        this.onPlayerClickListener = onPlayerClickListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float baseline = getHeight() / 2f - (paint.ascent() + paint.descent()) / 2f;
        for (int i = 0; i < rows.size(); i++) {
            float y = baseline + (i - currentLine) * lineHeight;
            if (y < -lineHeight || y > getHeight() + lineHeight) {
                continue;
            }
            paint.setColor(i == currentLine ? HIGHLIGHT_COLOR : NORMAL_COLOR);
            canvas.drawText(rows.get(i).getContent().trim(), centerX, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public interface OnPlayerClickListener {
        void onPlayerClicked(long progress, String content);
    }
}
