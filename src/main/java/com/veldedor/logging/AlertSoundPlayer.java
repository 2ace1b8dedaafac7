/*
 * Plays a looping alert beep through a single SoundPool shared by the whole process via a lazily
 * created singleton. Building the instance creates the pool and queues the beep and pickup sounds
 * for loading. startPlaying starts the beep only after a load-complete callback has fired and
 * while nothing is playing. stopAndReload stops that stream and loads the beep again.
 */
package com.veldedor.logging;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.faras.deliveryman.R;

public class AlertSoundPlayer  {
    /**
     * Created on the first getInstance call, so only that first Context is used to load sounds.
     */
    private static AlertSoundPlayer instance;
    /**
     * Set on the first load-complete callback for any sample, whatever its status.
     */
    private boolean soundLoaded;
    private boolean isPlaying;
    private int beepSoundId;
    private int pickupSoundId;
    /**
     * Stream ID returned by play, kept so stopAndReload can stop that exact stream.
     */
    private int playingStreamId;
    private SoundPool soundPool;

    private AlertSoundPlayer(){
    }

    private AlertSoundPlayer(Context context){
        initSoundPool(context);
    }

    public static AlertSoundPlayer getInstance(Context context){
        if (instance == null){
            instance= new AlertSoundPlayer(context);
        }
        return instance;
    }

    private void initSoundPool(Context context) {
        if (soundPool == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AudioAttributes attributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                        .build();
                soundPool = new SoundPool.Builder()
                        .setMaxStreams(1)
                        .setAudioAttributes(attributes)
                        .build();
                soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                        soundLoaded = true;
                    }
                });
            } else {
                //noinspection deprecation
                soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 1);
                soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                        soundLoaded = true;
                    }
                });
            }
            beepSoundId = soundPool.load(context, R.raw.beep, 1);
            pickupSoundId = soundPool.load(context, R.raw.driver_notify_before_pickup, 1);
        }
    }


    public void startPlaying(){
        if(soundLoaded && !isPlaying)
        {
            // Loop count -1 repeats the beep until stopped; rate 0.5 plays it at half speed, at
            // full left and right volume.
            playingStreamId = soundPool.play(beepSoundId, 1, 1, 1, -1, 0.5f);
            isPlaying = true;
        }
    }

    public void stopAndReload(Context context){
        if(isPlaying)
        {
            soundPool.stop(playingStreamId);
            // Loads the beep as a new sample, so beepSoundId changes; the next startPlaying uses
            // that new ID.
            beepSoundId = soundPool.load(context, R.raw.beep, 1);
            isPlaying = false;
        }
    }
}
