package com.lorvatix.business.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.text.TextUtils;

/**
 * Plays the voice clip whose URL comes in the "voiceUrl" extra. A new URL stops the clip that is
 * playing; the service stops itself once the last clip is done.
 */
public class PlayerService extends Service {

    private MediaPlayer mediaPlayer;
    private int lastStartId;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastStartId = startId;
        String url = intent == null ? null : intent.getStringExtra("voiceUrl");
        if (TextUtils.isEmpty(url)) {
            if (mediaPlayer == null) stopSelf(startId);
            return START_NOT_STICKY;
        }
        play(url);
        return START_NOT_STICKY;
    }

    private void play(String url) {
        release();
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build());
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finished(mp);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                finished(mp);
                return true;
            }
        });
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            finished(player);
        }
    }

    /** Releases a player that is done; stops the service when it was the current one. */
    private void finished(MediaPlayer mp) {
        if (mp == mediaPlayer) {
            release();
            stopSelf(lastStartId);
        } else {
            mp.release();
        }
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }
}
