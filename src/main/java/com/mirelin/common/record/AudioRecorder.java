/*
 * Runs a microphone check: startRecord records AAC audio into a fixed cache file, stopRecord
 * finishes it, and play plays that file back. The recorder, player and path are static, so all
 * callers share one recording at a time, and each new recording overwrites the last file.
 */
package com.mirelin.common.record;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.dianping.logan.Logan;

import java.io.File;

/**
 * 设备检测：录下麦克风声音到文件，再播放出来
 */
public class AudioRecorder {
    private static MediaRecorder recorder;
    private static MediaPlayer player;
    private static String filePath;

    public static void startRecord(Context context) {
        // Stopping any earlier recording first keeps only one MediaRecorder holding the
        // microphone.
        stopRecord();
        filePath = new File(context.getCacheDir(), "check_record.m4a").getAbsolutePath();
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // On a failed setup the half-built recorder is released and cleared, so a later
            // stopRecord returns at once.
            Logan.w("[RECORD] 录音失败: " + e.getMessage(), 1);
            recorder.release();
            recorder = null;
        }
    }

    public static void stopRecord() {
        if (recorder == null) {
            return;
        }
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid audio was captured, for
            // example right after start; release still runs after it.
            recorder.stop();
        } catch (RuntimeException e) {
            Logan.w("[RECORD] 停止录音失败: " + e.getMessage(), 1);
        }
        recorder.release();
        recorder = null;
    }

    public static void play() {
        // A second play call drops the earlier player before starting a new one.
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
                // Clears the field only when this player is still the current one, so a finishing
                // old player cannot null out a newer one.
                if (player == mp) {
                    player = null;
                }
            }
        });
        try {
            player.setDataSource(filePath);
            player.prepare();
            player.start();
        } catch (Exception e) {
            Logan.w("[RECORD] 播放录音失败: " + e.getMessage(), 1);
            player.release();
            player = null;
        }
    }
}
