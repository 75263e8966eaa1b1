/*
 * Holds one lazily created instance with at most one MediaPlayer and one listener. playVoice
 * releases any current player first, so the earlier listener gets onMusicPlayDone before the new
 * file starts. stopVoice is the one place that releases the player and reports done.
 */
package com.ct108.tcysdk.tools;

import android.media.MediaPlayer;

import com.ct108.tcysdk.listener.OnMusicPlayListener;

/**
 * Plays one voice file at a time; a new one stops the one playing.
 */
public class VoiceHelper {

    private static VoiceHelper sInstance;
    private MediaPlayer mPlayer;
    private OnMusicPlayListener mListener;

    public static synchronized VoiceHelper getInstance() {
        if (sInstance == null) {
            sInstance = new VoiceHelper();
        }
        return sInstance;
    }

    public void playVoice(String path, OnMusicPlayListener listener) {
        stopVoice();
        mPlayer = new MediaPlayer();
        mListener = listener;
        try {
            mPlayer.setDataSource(path);
            mPlayer.prepare();
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopVoice();
                }
            });
            mPlayer.start();
            // Start is reported only after start succeeds; when setup fails, stopVoice still runs,
            // so the listener gets only onMusicPlayDone.
            listener.onMusicPlayStart();
        } catch (Exception e) {
            e.printStackTrace();
            stopVoice();
        }
    }

    public void stopVoice() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        if (mListener != null) {
            // The listener is cleared before it is called, so a callback that calls stopVoice
            // again does not report done twice.
            OnMusicPlayListener listener = mListener;
            mListener = null;
            listener.onMusicPlayDone();
        }
    }
}
