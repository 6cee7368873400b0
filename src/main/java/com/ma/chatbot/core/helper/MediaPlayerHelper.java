/*
 * Plays one audio url at a time and tells the caller's IProcessStatusCallback when playback starts
 * and when it ends. Each playMedia call releases any earlier player, then builds, prepares and
 * starts a new one. The player and the latest callback are held in fields shared by playMedia,
 * killMediaPlayer and onCompletion. Whether playback finishes or setup fails, the player is
 * released and the same shared status bean is reported as completed.
 */
package com.ma.chatbot.core.helper;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.ma.chatbot.core.beans.ProcessStatusBean;
import com.ma.chatbot.core.callback.IProcessStatusCallback;
import com.ma.chatbot.core.util.AppConstant.IActionCode;
import com.ma.chatbot.core.util.AppUtil;
import com.ma.chatbot.core.util.CLog;

import java.io.IOException;

/**
 * Plays media from a url and reports start and completion through {@link IProcessStatusCallback}.
 */

public class MediaPlayerHelper implements MediaPlayer.OnCompletionListener {
    private static final String TAG = MediaPlayerHelper.class.getSimpleName();
    /**
     * One static bean serves every instance, so start and completion reports always carry this
     * same object.
     */
    private static final ProcessStatusBean MP_PSB = new ProcessStatusBean(IActionCode.MEDIA_PLAYER);
    private Context mContext;
    private MediaPlayer mMediaPlayer;
    private IProcessStatusCallback mProcessStatusCallback;

    public MediaPlayerHelper(Context aContext) {
        mContext = aContext;
    }

    public void playMedia(String url, IProcessStatusCallback aProcessStatusCallback) {
        CLog.d(TAG, "playMedia() url: " + url);
        // Only the latest caller's callback is kept, so a later playMedia call replaces the one
        // onCompletion will notify.
        mProcessStatusCallback = aProcessStatusCallback;
        try {
            if (mProcessStatusCallback != null) {
                // Started is reported before setup, so a url that fails still gives started
                // followed by completed.
                mProcessStatusCallback.onProcessStarted(MP_PSB);
            }
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            AppUtil.muteAudio(audioManager, false);

            // The player of an earlier call is released before a new one is made.
            killMediaPlayer();
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setDataSource(url);
            // prepare() is synchronous and blocks the calling thread until the source is ready or
            // an exception is thrown.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            killMediaPlayer();
            if (mProcessStatusCallback != null) {
                mProcessStatusCallback.onProcessCompleted(MP_PSB);
            }
        } catch (Exception e) {
            e.printStackTrace();
            killMediaPlayer();
            if (mProcessStatusCallback != null) {
                mProcessStatusCallback.onProcessCompleted(MP_PSB);
            }
        }
    }

    /**
     * Returns without doing anything when no player is held: playMedia has never run, or its
     * player was already released.
     */
    public void killMediaPlayer() {
        try {
            if (mMediaPlayer == null)
                return;

            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }

            mMediaPlayer.release();
            // Clearing the field makes repeated kill calls return early instead of touching a
            // released player.
            mMediaPlayer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        CLog.d(TAG, "onCompletion()");
        // The player is released before the callback runs, so the callback may call playMedia
        // again at once.
        killMediaPlayer();
        if (mProcessStatusCallback != null) {
            mProcessStatusCallback.onProcessCompleted(MP_PSB);
        }
    }
}
