/*
 * Shows SRT subtitles over a MediaPlayer. loadSubtitles parses a content URI into cues keyed by
 * start time, and while the view is attached it polls the player every 300 ms and shows the cue
 * that covers the current position. setPlayer and loadSubtitles can be called in any order,
 * because the poll keeps rescheduling itself and changes nothing until both are set.
 */
package com.renlario.adblocker.web.browser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Map;
import java.util.TreeMap;

public class SubtitleView extends AppCompatTextView implements Runnable {

    public MediaPlayer mp;
    public TreeMap<Long, SubtitleCue> cues;

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Converts an "HH:MM:SS,mmm" timestamp to milliseconds, trimming each field so that
     * surrounding spaces are ignored. For example, "01:02:03,450" gives 3,600,000 + 120,000 +
     * 3,000 + 450 = 3,723,450.
     */
    public static long parseTimestamp(String inputString) {

        long hours = Long.parseLong(inputString.split(":")[0].trim());
        long minutes = Long.parseLong(inputString.split(":")[1].trim());

        long seconds = Long.parseLong(inputString.split(":")[2].split(",")[0].trim());
        long miliseconds = Long.parseLong(inputString.split(":")[2].
                split(",")[1].trim());

        hours *= 60 * 60 * 1000;
        minutes *= 60 * 1000;
        seconds *= 1000;

        long totalTime = hours + minutes + seconds + miliseconds;

        return totalTime;
    }

    @SuppressLint("BinaryOperationInTimber")
    public static TreeMap<Long, SubtitleCue> parseSrt(InputStream subStream) throws IOException {

        LineNumberReader r = new LineNumberReader(new InputStreamReader(subStream, "UTF-8"));

        TreeMap<Long, SubtitleCue> subtitles = new TreeMap<>();

        // Each pass consumes one block: the index line, which the loop test reads and discards,
        // then the time line, then text lines up to a blank line or the end of the file, each
        // followed by "\n".
        while (r.readLine() != null) {
            String timeString = r.readLine();
            String lineString = "";
            String s;

            while ((s = r.readLine()) != null && !s.trim().equals("")) {
                lineString = lineString + s + "\n";
            }

            // Blocks whose time line has no ':' are skipped, and so is a missing time line at the
            // end of the file (trailing blank lines).
            if (timeString != null && !timeString.equals("") && timeString.contains(":")) {
                // Splitting "00:00:01,000 --> 00:00:04,000" on "-->" leaves spaces, which
                // parseTimestamp trims. A later cue with the same start time replaces the earlier
                // one.
                long startTime = parseTimestamp(timeString.split("-->")[0]);
                long endTime = parseTimestamp(timeString.split("-->")[1]);
                SubtitleCue captions = new SubtitleCue(startTime, endTime, lineString);

                subtitles.put(startTime, captions);
            }
        }

        return subtitles;
    }

    public void loadSubtitles(Uri uri, String mimeType) {
        TreeMap<Long, SubtitleCue> parsedCaptions = null;
        // Only SubRip is accepted. Any I/O or parse failure is printed and leaves cues null, which
        // makes run skip its text updates.
        if (mimeType.equals("application/x-subrip")) {
            InputStream inputStream = null;
            try {
                inputStream = getContext().getContentResolver().openInputStream(uri);
                parsedCaptions = parseSrt(inputStream);
            } catch (Exception exception) {
                exception.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            throw new UnsupportedOperationException("Parser only built for SRT subs");
        }
        cues = parsedCaptions;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the polling loop when the view is attached; onDetachedFromWindow removes it, so
        // no callbacks run on a detached view.
        postDelayed(this, 300);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(this);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void run() {

        if (mp != null && cues != null) {
            String s = "";
            long seconds = mp.getCurrentPosition() / 1000;
            long milis = mp.getCurrentPosition();
            // Walks the cues in start order and stops at the first one that begins after the
            // position. Of the cues already begun, the last whose end is still ahead is shown.
            // With cues at 1000–4000 and 5000–7000, position 4500 shows empty text and position
            // 6000 shows the second cue.
            for (Map.Entry<Long, SubtitleCue> entry : cues.entrySet()) {
                if (milis < entry.getKey()) {
                    break;
                }

                if (milis < entry.getValue().endTime) {
                    s = entry.getValue().text;
                }
            }
            setText("" + s);
        }
        postDelayed(this, 300);
    }

    public void setPlayer(MediaPlayer mp) {
        this.mp = mp;
    }

    /**
     * The start time is not stored here; it is the cue's key in the map.
     */
    public static class SubtitleCue {
        public long endTime;
        public String text;

        public SubtitleCue(long startTime, long endTime, String text) {
            super();
            this.endTime = endTime;
            this.text = text;
        }

    }
}
