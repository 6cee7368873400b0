package com.ma.chatbot.core.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;

import com.ma.chatbot.core.callback.IBotAudioRecorderCallback;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * This class will be responsible for recording audio from the device microphone
 * and after 40 seconds it will send the audio data to a callback function in bunch
 * and restart the recording in loop.
 */

public class BotAudioRecorder {
    private final static String TAG = BotAudioRecorder.class.getSimpleName();

    /**
     * Length of each recorded chunk: 40000 ms is 40 seconds.
     */
    private static final int DELAY = 40000;   //In ms

    private Context mContext;
    private Handler mHandler;
    private Runnable mRunnable;
    private MediaRecorder mRecorder;
    private String mRecordingFilePath;
    private IBotAudioRecorderCallback mCallback;

    private boolean active;

    /**
     * The Handler binds to the looper of the thread that constructs this object, so that thread
     * needs a Looper. Every chunk callback runs on it.
     */
    public BotAudioRecorder(Context context, IBotAudioRecorderCallback ICallback) {
        mContext = context;
        mCallback = ICallback;
        mHandler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                CLog.d(TAG, "run() active: " + active);
                // Guards against a tick that runs after stop() has set active to false.
                if (active)
                    processRecording();
            }
        };
    }

    // Method to start recording audio
    public void start() {
        active = true;
        CLog.d(TAG, "start()");
        recreateRecordingFile();
        startRecorder();
        // The first chunk is delivered DELAY ms after start. Each later tick is scheduled by
        // processRecording.
        mHandler.postDelayed(mRunnable, DELAY);
    }

    // Method to stop recording audio
    public void stop() {
        CLog.d(TAG, "stop()");
        active = false;
        mHandler.removeCallbacks(mRunnable);
        stopRecorder();
    }

    /**
     * The file is deleted and recreated so each chunk starts empty. It lives in a folder named
     * after the package on external storage.
     */
    private void recreateRecordingFile() {
        CLog.d(TAG, "recreateRecordingFile()");
        try {
            File sdCard = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + mContext.getPackageName());
            if (!sdCard.exists())
                sdCard.mkdir();

            // Storing the audio file in a folder named after the package on external storage
            mRecordingFilePath = sdCard.getAbsolutePath() + "/BotSpeechRecording";
            File filename = new File(mRecordingFilePath);
            if (filename.exists())
                filename.delete();

            filename = new File(mRecordingFilePath);
            filename.createNewFile();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The recorder must be stopped before the file is read, so the file is complete. After that
     * the file is recreated, recording restarts and the next tick is posted. If the file is
     * missing, recording restarts on the same path.
     */
    private void processRecording() {
        CLog.d(TAG, "processRecording()");
        try {
            stopRecorder();

            File file = new File(mRecordingFilePath);
            if (file.exists()) {
                try {
                    // The length is cast to int. A 40-second AMR-WB chunk is far below that limit.
                    byte[] fileContent = new byte[(int) file.length()];

                    // Reading back the saved audio
                    BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
                    buf.read(fileContent, 0, fileContent.length);
                    buf.close();

                    CLog.d(TAG, "processRecording() Size: " + MemoryUtil.bytes2String(fileContent.length));
                    // Sending the buffer to the callback method
                    if (mCallback != null)
                        mCallback.onAudioReceived(fileContent);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                recreateRecordingFile();
            }
            startRecorder();
            mHandler.postDelayed(mRunnable, DELAY);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Initializes a media recorder, set the audio source
     * as mic and sampling to 16k and audio type to amr
     * and starts recording with the recording file for the bot.
     */
    private void startRecorder() {
        CLog.d(TAG, "startRecorder()");
        try {
            // The UNPROCESSED source is used when the device reports support for it
            int audioSource = (AppUtil.isNullOrEmpty(((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE)).getProperty(AudioManager.PROPERTY_SUPPORT_AUDIO_SOURCE_UNPROCESSED))) ? MediaRecorder.AudioSource.VOICE_RECOGNITION : MediaRecorder.AudioSource.UNPROCESSED;

            // Defining media recorder.
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(audioSource);
            // AMR_NB sampling rate should be 8000 AMR_WB 16000
            mRecorder.setAudioSamplingRate(16000);
            // MediaRecorder requires this order: source, then output format, then file and
            // encoder, and all of them before prepare.
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_WB);
            mRecorder.setOutputFile(mRecordingFilePath);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);

            try {
                mRecorder.prepare();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // If prepare failed, start throws, and the outer catch logs it and releases the
            // recorder.
            mRecorder.start();
        } catch (Exception ex) {
            ex.printStackTrace();
            if (mRecorder != null) {
                mRecorder.release();
                mRecorder = null;
            }
        }
    }

    /**
     * Stops the recording of the user voice.
     */
    private void stopRecorder() {
        CLog.d(TAG, "stopRecorder()");
        try {
            if (mRecorder != null) {
                try {
                    mRecorder.stop();
                } finally {
                    // Released even when stop throws (nothing recorded yet). Clearing the field
                    // makes a later stopRecorder call do nothing.
                    mRecorder.release();
                    mRecorder = null;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
