/*
 * Plays short sounds through one lazily created SoundPool held in a static field. play() builds
 * the pool on first use and starts an asynchronous load; the shared load listener then plays each
 * sample that loaded successfully and unloads an older one. release() frees the pool and nulls the
 * field, so the next play() builds a new pool and attaches the listener again.
 */
package com.dravirix.neirushop.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

public class SoundPoolHelper {

    /**
     * Caps simultaneous playback at three streams. Sounds beyond that compete with the ones
     * already playing instead of being added.
     */
    private static final int MAX_STREAM = 3;
    private static SoundPoolHelper INSTANCE = new SoundPoolHelper();
    private static SoundPool mSoundPool;
    /**
     * Status 0 means the load succeeded; failed loads are neither played nor counted. The sound
     * plays at full left and right volume, priority 1, no loop and normal rate. For example,
     * sample id 14 triggers unload(4).
     */
    private SoundPool.OnLoadCompleteListener mListener = new SoundPool.OnLoadCompleteListener() {
        @Override
        public void onLoadComplete(final SoundPool soundPool, final int sampleId, int status) {
            if (status == 0) {
                soundPool.play(sampleId, 1, 1, 1, 0, 1);
                // 只保留最近加载的10个声音：卸载十次之前加载的那个，
                // 刚开始播放的声音和等待加载的声音不受影响
                if(sampleId>10){
                    soundPool.unload(sampleId - 10);
                }
            }
        }
    };

    private SoundPoolHelper() {
    }

    /**
     * Both branches target the notification stream, using the old constructor before Lollipop and
     * the Builder from Lollipop on. The listener must be attached here because every new pool
     * starts without one.
     */
    private void initSoundPool() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mSoundPool = new SoundPool(MAX_STREAM, AudioManager.STREAM_NOTIFICATION, 0);
        } else {
            mSoundPool = new SoundPool.Builder()
                    .setMaxStreams(MAX_STREAM)
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build())
                    .build();
        }
        if (mSoundPool != null) {
            mSoundPool.setOnLoadCompleteListener(mListener);
        }
    }

    public static SoundPoolHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Nothing plays here; the sound starts only when the listener reports the load complete. Each
     * call loads the resource again and gets a new sample id, even for the same resid.
     */
    public void play(Context context, int resid) {
        if (mSoundPool == null) {
            initSoundPool();
        }
        if (mSoundPool != null) {
            mSoundPool.load(context, resid, 1);
        }
    }

    /**
     * The finally block runs even when release throws and the catch returns, so the field is
     * always nulled and a later play() rebuilds the pool.
     */
    public void release() {
        if (mSoundPool != null) {
            try {
                mSoundPool.release();
            } catch (Exception e) {
                return;
            } finally {
                mSoundPool  = null;
            }

        }
    }

}
