/*
 * VoiceHelper calls onMusicPlayStart when playback starts and onMusicPlayDone when it stops.
 */
package com.ct108.tcysdk.listener;

public interface OnMusicPlayListener {
    void onMusicPlayStart();

    void onMusicPlayDone();
}
