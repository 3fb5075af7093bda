/*
 * Plays sounds one after another on one background worker thread. enqueue clamps the volume and
 * puts a NamedValue on an unbounded blocking queue. The worker takes each entry, opens it from the
 * app assets or as a file, and plays it with a new MediaPlayer. It then waits on that player until
 * onCompletion sets the shared finished flag and notifies it, so the next sound starts only after
 * the current one ends or fails.
 */
package com.calvitec.twonav;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.LinkedBlockingQueue;

public class AudioPlayer implements Runnable, MediaPlayer.OnCompletionListener {

    Thread thread;
    /**
     * Set to false by the worker just before start and to true by onCompletion; the worker keeps
     * waiting until it reads true.
     */
    boolean finished;
    AssetManager assets;
    AppConfig debugConfig;

    LinkedBlockingQueue queue;

    /**
     * The AudioManager argument is not kept. The thread is started last, after the queue and
     * fields it reads are assigned.
     */
    public AudioPlayer(AssetManager assets_, AudioManager audioManager_, AppConfig debugConfig_){
        debugConfig=debugConfig_;
        assets = assets_;
        queue = new LinkedBlockingQueue();
        thread = new Thread(this);
        finished = false;
        thread.start();
    }

    public boolean enqueue(String url, int volume)
    {
        // Out-of-range volumes are clamped, e.g. 150 becomes 100 and -5 becomes 0; a volume of 0
        // is then dropped but still returns true.
        if(volume<0) volume=0;
        if(volume>100) volume=100;

        if(debugConfig.debug) Log.e("twonav", "_________________TwoNavAudioPlayer.ENQUEUE: " + url);
        if(volume > 0) { //No hace falta encolarlo si tiene volumen 0
            // si el siguiente sonido es el mismo que hay en la cola el proximo hacemos un return true para no encolarlo
            NamedValue first = (NamedValue) queue.peek();
            // Only the head of the queue is compared: with [a, b] queued, enqueueing a again is
            // skipped but b is added.
            if (first != null) {
                if (first.name.equals(url)) {
                    if(debugConfig.debug) Log.e("twonav", "_________________TwoNavAudioPlayer.ENQUEUE FALSE ");
                    return true;
                }
            }
            NamedValue namedValue=new NamedValue(this, url, volume);
            queue.add(namedValue);
        }
        if(debugConfig.debug) Log.e("twonav", "_________________TwoNavAudioPlayer.ENQUEUE TRUE ");
        return true;
    }

    @Override
    public void finalize() {
        // free sound sesources
        if(thread != null)
            try {
                thread.interrupt();
            } catch (SecurityException e) {
                if (debugConfig.debug) Log.e("twonav", "_________________TwoNavAudioPlayer.finalize() Error: [" + e.getMessage() + "]");
            }
    }

    /**
     * finished is set before notify so the worker's loop sees it on waking; the player is released
     * here, so the worker must not touch it after the wait.
     */
    public void onCompletion(MediaPlayer mediaPlayer) {
        finished = true;
        if(debugConfig.debug) Log.e("twonav", "_________________JNI_PlayMediaCallBack().COMPLETED");
        synchronized (mediaPlayer) {
            mediaPlayer.notify();
        }
        mediaPlayer.release();
    }

    public void run() {
        try {
            do {
                // Blocks until an entry arrives; an interrupt here is what leaves the loop,
                // through the outer catch.
                NamedValue v = (NamedValue) queue.take();
                MediaPlayer player = null;
                try {
                    int index = v.name.indexOf("assets/");
                    Log.e("twonav", "_________________TwoNavAudioPlayer.SOUND [" + v.name + "]" + index);

                    player = new MediaPlayer();

                    // "/x/assets/snd/beep.wav" gives index 3 and asset "snd/beep.ogg"; a path
                    // starting with "assets/" gives index 0 and is opened as a file.
                    if (index > 0) {
                        v.name = v.name.substring(v.name.indexOf("assets/") + 7);
                        v.name = v.name.replace(".wav", ".ogg");

                        AssetFileDescriptor descriptor = assets.openFd(v.name);

                        player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                        descriptor.close();
                    } else {
                        File path = new File(v.name);
                        FileInputStream fileInputStream = new FileInputStream(path);
                        player.setDataSource(fileInputStream.getFD());
                        fileInputStream.close();
                    }

                    player.prepare();

                    player.setOnCompletionListener(this);

                    float volume = ((float) v.value) / 100.0f;
                    player.setVolume(volume, volume);
                    if(debugConfig.debug) Log.e("twonav", "_________________TwoNavAudioPlayer.PLAY : " + v.name);

                    // The loop rechecks finished, so a completion before wait or a spurious wakeup
                    // neither hangs nor ends the wait early.
                    synchronized (player) {
                        finished = false;
                        player.start();
                        while (!finished) {
                            player.wait();
                        }
                    }

                    if (debugConfig.debug)
                        Log.e("twonav", "_________________TwoNavAudioPlayer.RELEASED");
                }
                catch(Exception e) {
                    if(debugConfig.debug) Log.e("twonav", "_________________TwoNavAudioPlayer.ERROR: [" + e.getMessage() + "]");
                    if(player != null) player.release();
                }
            } while (true);
        }
        catch(InterruptedException e){
            if(debugConfig.debug) Log.e("twonav", "_________________TwoNavAudioPlayer.run() Error: [" + e.getMessage() + "]");
        }

    }
}
