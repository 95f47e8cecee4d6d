/*
 * Plays a raw video resource on loop into a TextureView that fills this frame. Every MediaPlayer
 * operation runs as a task on ThreadPoolManager's player executor. The UI thread only records the
 * wanted resource and submits prepare or stop tasks. Playback is requested on attach, when the
 * surface texture becomes available, and on setBackgroundId. It is stopped on detach and when the
 * texture is destroyed. mediaPlayer, surface, backgroundId and preparedBackgroundId are shared
 * between the UI-thread callers and those tasks.
 */
package com.prisario.weather.view.animation;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.prisario.weather.utils.AtomicCounter;
import com.lb.library.LogUtil;
import com.lb.library.executor.ThreadPoolManager;

public class WeatherAnimationMP4View extends FrameLayout {
    /**
     * Raw resource id to play. 0 means none, and PrepareTask then does nothing.
     */
    private int backgroundId;
    private final PrepareTask prepareTask;
    /**
     * Resource last handed to the player. Comparing it with backgroundId shows whether the video
     * must be reloaded.
     */
    private int preparedBackgroundId;
    private final Runnable stopTask;
    private final TextureView textureView;
    private MediaPlayer mediaPlayer;
    /**
     * Wraps the texture view's SurfaceTexture. It is released together with the player that
     * renders into it.
     */
    private Surface surface;

    private void releaseSurface() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    /**
     * Stops and releases the player and its Surface. The next PrepareTask run then builds a fresh
     * player.
     */
    public class StopPlayerTask implements Runnable {
        public void run() {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    releaseSurface();
                    if (LogUtil.debug) {
                        LogUtil.log("Alex_AnimationMP4", "视频动画-数量 = " + AtomicCounter.counter.decrementAndGet());
                    }
                }
                mediaPlayer = null;
            } catch (Exception e) {
                if (LogUtil.debug) {
                    LogUtil.error("Alex_AnimationMP4", e);
                }
            }
        }
    }

    public class PreparedListener implements MediaPlayer.OnPreparedListener {
        public void onPrepared(MediaPlayer player) {
            // Starts only if the texture still exists when async preparation finishes. Otherwise
            // the player stays prepared but idle.
            if (textureView.isAvailable()) {
                player.start();
            }
        }
    }

    public class PrepareTask implements Runnable {
        /**
         * Set when a new SurfaceTexture arrives, so the next run throws away the player bound to
         * the previous surface.
         */
        private boolean resetPending;

        public void setResetPending(boolean reset) {
            resetPending = reset;
        }

        public void run() {
            try {
                // Does nothing until both the texture and a resource exist.
                // onSurfaceTextureAvailable resubmits the task once the texture is ready.
                if (textureView.isAvailable() && backgroundId != 0) {
                    if (resetPending) {
                        resetPending = false;
                        if (mediaPlayer != null) {
                            mediaPlayer.stop();
                            mediaPlayer.reset();
                            mediaPlayer.release();
                            releaseSurface();
                            mediaPlayer = null;
                        }
                    }
                    if (mediaPlayer == null) {
                        mediaPlayer = new MediaPlayer();
                        if (LogUtil.debug) {
                            LogUtil.log("Alex_AnimationMP4", "视频动画-数量 = " + AtomicCounter.counter.incrementAndGet());
                        }
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mediaPlayer.setOnPreparedListener(new PreparedListener());
                        surface = new Surface(textureView.getSurfaceTexture());
                        mediaPlayer.setSurface(surface);
                    }
                    // Reloads when the player is idle or the resource changed. Example: while
                    // resource A plays, setBackgroundId(B) gives preparedBackgroundId A, which
                    // differs from B, so B is loaded. A repeated request for the playing A is
                    // skipped, but a request made while A is still preparing reloads it, because
                    // isPlaying is still false.
                    if (!mediaPlayer.isPlaying() || preparedBackgroundId != backgroundId) {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        mediaPlayer.setLooping(true);
                        AssetFileDescriptor fd = getContext().getResources().openRawResourceFd(backgroundId);
                        mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                        // The descriptor can be closed once setDataSource has returned.
                        fd.close();
                        mediaPlayer.prepareAsync();
                        // Recorded as soon as preparation is requested, not when it completes.
                        preparedBackgroundId = backgroundId;
                    }
                }
            } catch (Exception e) {
                if (LogUtil.debug) {
                    LogUtil.error("Alex_AnimationMP4", e);
                }
            }
        }
    }

    public class SurfaceListener implements TextureView.SurfaceTextureListener {
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        }

        public boolean onSurfaceTextureDestroyed(final SurfaceTexture surfaceTexture) {
            // The player and its Surface are released first on the player thread, then the texture.
            stopPlayback();
            ThreadPoolManager.getPlayerExecutor().execute(new Runnable() {
                public void run() {
                    surfaceTexture.release();
                }
            });
            // Returning false leaves releasing the SurfaceTexture to this code, which queues it
            // after the stop task.
            return false;
        }

        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }

        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            // The player from any earlier surface must be rebuilt against the new texture.
            prepareTask.setResetPending(true);
            startPlayback();
        }
    }

    public WeatherAnimationMP4View(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public WeatherAnimationMP4View(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        backgroundId = 0;
        preparedBackgroundId = 0;
        prepareTask = new PrepareTask();
        stopTask = new StopPlayerTask();
        textureView = new TextureView(getContext());
        // The TextureView is created here and fills the frame. Its listener drives playback from
        // then on.
        addView(textureView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        textureView.setSurfaceTextureListener(new SurfaceListener());
    }

    public void stopPlayback() {
        ThreadPoolManager.getPlayerExecutor().execute(stopTask);
    }

    public void startPlayback() {
        ThreadPoolManager.getPlayerExecutor().execute(prepareTask);
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startPlayback();
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopPlayback();
    }

    public void setBackgroundId(int id) {
        // Written on the caller's thread. The queued PrepareTask reads it when it runs.
        backgroundId = id;
        startPlayback();
    }
}
