/*
 * Converts LRC lyric text into LrcRow objects sorted by start time in milliseconds, each with its
 * text and its duration until the next timed row. The text is entity-decoded and split into lines,
 * each valid time tag becomes a row keyed by its time, and the sorted rows then get their
 * durations. Text with no valid tags comes back as one untimed row per line.
 */
package com.dorsabex.yuanyintang.utils.app;

import com.dorsabex.yuanyintang.musicplayer.lyric_remusic.LrcRow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LrcUtil {

    public static List<LrcRow> parseStrtoList(String lrcRows) {
        try{
            Map<Long, LrcRow> map = new HashMap<>();
            List<LrcRow> rows = new ArrayList<>();
            // 还原HTML实体编码的字符

            lrcRows = lrcRows.replaceAll("&#58;", ":")
                    .replaceAll("&#10;", "\n")
                    .replaceAll("&#46;", ".")
                    .replaceAll("&#32;", " ")
                    .replaceAll("&#45;", "-")
                    .replaceAll("&#13;", "\r")
                    .replaceAll("&#39;", "'");

            // 歌词按行分割
            String[] lines = lrcRows.split("\n");
            for (int i = 0; i < lines.length; i++) {
                String[] timeStr = lines[i].split("]");
                String content = "";
                // Content is the last "]"-piece unless it starts with "[", so
                // "[00:12.50][01:02.00]Hello" gives "Hello" to both tags, and a line of only tags
                // gives "".
                if (timeStr.length > 0 && timeStr[timeStr.length - 1].indexOf("[") != 0)
                    content = timeStr[timeStr.length - 1];
                for (String time : timeStr) {
                    // Only tags with exactly two digits each for minutes, seconds and hundredths
                    // match, so tags like [ti:...] are skipped.
                    if (time.matches("\\[[0-9]{2}\\:[0-9]{2}\\.[0-9]{2}")) {
                        try {
                            long minute = Long.valueOf(time.substring(time.indexOf("[") + 1, time.indexOf("[") + 3));
                            long second = Long.valueOf(time.substring(time.indexOf(":") + 1, time.indexOf(":") + 3));
                            long hundredths = Long.valueOf(time.substring(time.indexOf(".") + 1, time.indexOf(".") + 3));
                            // For example, [01:02.50] gives 60000 + 2000 + 500 = 62500 ms.
                            long lineTime = minute * 60L * 1000L + second * 1000L + hundredths * 10L;
                            LrcRow lrcRow = new LrcRow();
                            lrcRow.setTime((int) lineTime);
                            lrcRow.setContent(content);
                            // Rows are keyed by time, so a later tag with an equal time replaces
                            // the earlier row.
                            map.put(lineTime, lrcRow);
                        } catch (Exception e) {
                            return new ArrayList<>();
                        }
                    }
                }
            }
            Set<Long> keys = map.keySet();
            Long[] times = keys.toArray(new Long[keys.size()]);
            Arrays.sort(times);

            for (Long key : times) {
                rows.add(map.get(key));
                if (rows.size() > 1) {
                    // Each row's duration is the gap to the next start, so rows at 62500 and 65000
                    // give the first a duration of 2500.
                    rows.get(rows.size() - 2).setTotalTime((int) (key - rows.get(rows.size() - 2).getTime()));
                }
            }

            if (rows.size() > 0) {
                // 最后一句默认时长10秒
                rows.get(rows.size() - 1).setTotalTime(10000);
            } else {
                // 没有时间标签时按行原样输出
                for (String row : lines) {
                    LrcRow lrcRow = new LrcRow();
                    lrcRow.setContent(row);
                    rows.add(lrcRow);
                }
            }

            return rows;
        }catch (Exception e){
            // Any failure, including null input, yields an empty list instead of an exception.
            return new ArrayList<>();
        }
    }
}
