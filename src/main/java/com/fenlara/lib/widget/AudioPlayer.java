/*
 * A compound view that plays one audio source through a MediaPlayer, with a play/pause button, a
 * seek bar and a status text. load() calls stop() to release any earlier player, builds a new one
 * and prepares it asynchronously, and onPrepared then enables the button. Pressing play starts the
 * player and posts a runnable. While the player is playing, that runnable copies position and
 * duration in whole seconds to the seek bar, shows the remaining time and re-posts itself every
 * 150 ms. The callbacks share the mp field, which is null before load() and after stop().
 */
package com.fenlara.lib.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.map2app.VoloGratisLondon.ahJzfm1hcDJhcHAtcGxhdGZvcm1yHgsSC1VzZXJBY2NvdW50GK2DXQwLEgNBcHAY1twDDA.R;
import com.fenlara.lib.util.Log;

public class AudioPlayer
extends RelativeLayout
implements MediaPlayer.OnBufferingUpdateListener,
           MediaPlayer.OnCompletionListener,
           MediaPlayer.OnPreparedListener,
           MediaPlayer.OnSeekCompleteListener,
           SeekBar.OnSeekBarChangeListener {
   
   private static final String TAG = "AudioPlayer";
   
   private MediaPlayer mp = null;
   /**
    * Created when the view is constructed, so the progress runnable is posted to that thread's
    * looper.
    */
   private Handler handler = new Handler();
   private SeekBar seekbar;
   private ImageButton btnPlay;
   
   public AudioPlayer(Context context, AttributeSet attrs) {
      super(context, attrs);

      // attachToRoot is true, so the layout's children become children of this view and the
      // findViewById calls below find them.
      LayoutInflater.from(context).inflate(R.layout.audio_player, this, true);
      
      seekbar = (SeekBar) findViewById(R.id.progress);
      seekbar.setOnSeekBarChangeListener(this);
      
      btnPlay = (ImageButton) findViewById(R.id.button_playpause);
      btnPlay.setOnClickListener(onPlayPauseClick);
      
      // With mp still null this only resets the controls, which leaves play disabled until a
      // source has been prepared.
      stop();  // reset everything
   }
   
   public void load(String audioPath, String title) {
      Log.d(TAG, "Loading: " + audioPath);
      
      stop();   // reset everything
      
      setTextStatus("Loading");
      
      // If setDataSource throws, mp is already set but never prepared, so the button stays
      // disabled and the status text shows the error message.
      try {
         mp = new MediaPlayer();
         mp.setDataSource(audioPath);
         mp.setOnCompletionListener(this);
         mp.setOnPreparedListener(this);
         mp.setOnBufferingUpdateListener(this);
         mp.setOnSeekCompleteListener(this);
         mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
         // Play stays disabled until onPrepared enables it.
         mp.prepareAsync();   // prepare async to not block main thread

      } catch (Exception e) {
         Log.e("Mediaplayer error: " + e.getMessage());
         setTextStatus("Error: " + e.getMessage());
      }
   }
   
   private void pause() {
      if (mp != null) {
         mp.pause();
      }
      btnPlay.setImageResource(R.drawable.ico_play);
      setTextStatus(getResources().getString(R.string.audio_paused));
      // Only play() enables the bar again, so it can be dragged only after playback was started.
      seekbar.setEnabled(false);
   }
   
   public void stop() {
      pause();
      if (mp != null) {
         mp.release();
         mp = null;
      }
      btnPlay.setEnabled(false);
      btnPlay.setImageResource(R.drawable.ico_play);
      setTextStatus("");
      seekbar.setProgress(0);
   }
   
   private void play() {
      if (mp != null) {
         mp.start();
      }
      handler.post(runnable);     // start progress bar update process
      seekbar.setEnabled(true);
   }
   
   public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
      if (percent < 100) {   // only print (and waste time and memory) when buffering
         Log.d(TAG, "Buffering: " + percent + "%");
         setTextStatus(getResources().getString(R.string.audio_buffering) + percent + "%");
      }
   }
   
   public void onCompletion(MediaPlayer mediaPlayer) {
      Log.d(TAG, "Mediaplayer onCompletion called");
      btnPlay.setImageResource(R.drawable.ico_play);
   }
   
   public void onPrepared(MediaPlayer mediaplayer) {
      Log.d(TAG, "Mediaplayer onPrepared called");
      setTextStatus(getResources().getString(R.string.audio_paused));
      btnPlay.setEnabled(true);
   }
   
   public void setTextStatus(String status) {
      ((TextView) findViewById(R.id.text)).setText(status);
   }
   
   @Override
   public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
   }
   
   @Override
   public void onStartTrackingTouch(SeekBar seekBar) {
   }
   
   /**
    * Progress is in seconds because the runnable sets the bar's max to the duration in seconds, so
    * progress 75 seeks to 75000 ms. A drag that ends while the player is not playing seeks
    * nowhere.
    */
   @Override
   public void onStopTrackingTouch(SeekBar seekBar) {
      Log.d(TAG, "Seekbar onStopTrackingTouch: " + seekBar.getProgress());
      if (mp != null && mp.isPlaying()) {
         mp.seekTo(seekBar.getProgress() * 1000);
      }
   }
   
   @Override
   public void onSeekComplete(MediaPlayer mp) {
   }

   OnClickListener onPlayPauseClick = new OnClickListener() {
      public void onClick(View v) {
         if (mp.isPlaying()) {
            pause();
         } else {
            btnPlay.setImageResource(R.drawable.ico_pausa);
            play();
         }
      }
   };
   
   OnClickListener onStopClick = new OnClickListener() {
      public void onClick(View v) {
         stop();
      }
   };
   
   final Runnable runnable = new Runnable() {
      @Override
      public void run() {
         if (mp != null && mp.isPlaying()) {
            try {
               // Integer division truncates: at 95500 ms of 180000 ms, cur is 95 and dur is 180,
               // and the status shows 1:25 remaining.
               int cur = mp.getCurrentPosition() / 1000;
               int dur = mp.getDuration() / 1000;
               seekbar.setMax(dur);
               seekbar.setProgress(cur);
               setTextStatus(secondsToString(dur - cur));
            } catch (Exception e) {
               Log.e(TAG, "Error setting AV seek bar: " + e.getMessage());
            }
            // The runnable is re-posted only inside the isPlaying check, so the loop ends by
            // itself after pause, stop or completion.
            handler.postDelayed(runnable, 150);
         }
      }
      };
   
      /**
       * Formats minutes and zero-padded seconds, so 65 gives 1:05 and 600 gives 10:00.
       */
      private static String secondsToString(int seconds) {
         return String.format("%d:%02d", seconds / 60, seconds % 60);
      }
}
