/*
 * Translucent SurfaceView that renders a Scene on its own thread. A RenderThread starts once the
 * surface exists and a scene is set, and setScene and surfaceDestroyed stop it with release. The
 * thread initializes and sizes the scene, then loops over clear, draw, drawForeground and post. It
 * paces frames by the scene's frame delay and passes the measured time to advanceTime. Resizes
 * from surfaceChanged and the thread's initial resize share a lock on Scene.class, and after the
 * first frame the parent's child at index 1 is hidden on the main thread.
 */
package com.prisario.weather.module.scene.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.lb.library.AppContextHolder;
import com.lb.library.MainHandler;
import com.lb.library.StopFlag;

import java.lang.ref.WeakReference;

public class SpriteView extends SurfaceView implements SurfaceHolder.Callback {

    private RenderThread renderThread;
    private boolean surfaceReady;

    private Scene scene;

    public SpriteView(Context context) {
        this(context, null);
    }

    public SpriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0);
        getHolder().setFormat( PixelFormat.TRANSLUCENT);
        getHolder().addCallback(this);

    }

    private void startRenderThread() {
        // surfaceCreated and setScene both call this, and whichever comes last starts the single
        // thread.
        if (surfaceReady && scene != null && renderThread == null) {
            renderThread = new RenderThread(this, scene);
            renderThread.start();
        }
    }


    // Hides the cover view placed above this view once the first frame is drawn.
    private void hideSiblingView() {
        ViewParent parent = getParent();
        if (parent != null) {
            // The parent must be a ViewGroup for this cast; WeatherSkinView places its cover view
            // at index 1.
            ViewGroup group = (ViewGroup) parent;
            if (group.getChildCount() >= 2) {
                group.getChildAt(1).setVisibility(View.INVISIBLE);
            }
        }

    }

    public void stopRenderThread(boolean needDestroyScene) {
        // Signals the thread and drops the reference without waiting, so an old thread may still
        // be finishing a frame when a new one starts; false keeps the scene initialized.
        if (renderThread != null) {
            renderThread.requestStop(needDestroyScene);
            renderThread = null;
        }
    }

    public void setScene(Scene scene) {
        this.scene = scene;
        // The previous thread is told to release its scene, then a new thread starts if the
        // surface is ready.
        stopRenderThread(true);
        startRenderThread();
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Shares the lock with the thread's initial resize so the two never overlap; zero sizes
        // are ignored.
        synchronized (Scene.class) {
            if (scene != null && width > 0 && height > 0) {
                scene.resize(width, height);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startRenderThread();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        stopRenderThread(true);
    }


    private static final class RenderThread extends Thread {
        // When set at loop exit, the scene's resources are released.
        private boolean releaseScene = true;

        private final WeakReference<SpriteView> viewRef;

        private final StopFlag stopFlag;

        private final Paint paint;

        private final Scene scene;


        public RenderThread(SpriteView view, Scene scene) {
            viewRef = new WeakReference<>(view);
            this.scene = scene;
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            stopFlag = new StopFlag();
        }

        /**
         * The stop flag ends the loop after the current frame. The releaseScene value only decides
         * whether the scene is released.
         */
        public void requestStop(boolean releaseScene) {
            this.releaseScene = releaseScene;
            stopFlag.stop();
        }

        @Override
        public void run() {
            SpriteView myView = viewRef.get();
            // The view is held weakly; if it is already gone, the thread exits at once.
            if (myView == null) {
                return;
            }
            SurfaceHolder holder = myView.getHolder();
            // False means the scene was already initialized, as after pauseSpriteView, so the
            // initial resize is skipped.
            boolean success = scene.init(AppContextHolder.getInstance().getApplication());
            if (success) {
                synchronized (Scene.class) {
                    Rect frame = holder.getSurfaceFrame();
                    scene.resize(frame.width(), frame.height());
                }
            }
            long startTime = SystemClock.elapsedRealtime();
            // True only until the first frame, so the cover view is hidden once per thread.
            boolean sceneReady = true;
            while (!stopFlag.isStopped()) {
                Canvas canvas = null;
                try {
                    // If lockCanvas returns null, drawColor throws into the catch and nothing is
                    // posted for that frame.
                    canvas = holder.lockCanvas();
                    canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                    paint.setAlpha(255);
                    scene.draw(canvas, paint);
                    scene.drawForeground(canvas, paint);
                    if (sceneReady) {
                        sceneReady = false;
                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                SpriteView surface = viewRef.get();
                                if (surface != null) {
                                    surface.hideSiblingView();
                                }
                            }
                        });
                    }
                } catch (Exception ignore) {
                } finally {
                    if (canvas != null) {
                        try {
                            holder.unlockCanvasAndPost(canvas);
                        } catch (Exception e) {
                            try {
                                // When posting fails the Surface is released, and any further
                                // error is swallowed so the loop reaches its stop check.
                                holder.getSurface()
                                        .release();
                            } catch (Exception ignore) {
                            }
                        }

                    }
                }
                // Sleep for whatever remains of the scene's frame delay.
                long frameDelay = scene.getFrameDelay();
                long spendTime = SystemClock.elapsedRealtime() - startTime;
                // Example: with an 80 ms delay and a 30 ms frame it sleeps 50 ms and advances
                // about 80 ms; a 100 ms frame skips sleeping and advances 100 ms.
                long sleepTime = frameDelay - spendTime;
                if (sleepTime > 0) {
                    SystemClock.sleep(sleepTime);
                }
                long endTime = SystemClock.elapsedRealtime();
                scene.advanceTime(endTime - startTime);
                // Each advance covers one whole iteration, drawing and sleep included.
                startTime = endTime;
            }
            // Release runs on this thread after the loop, so it never overlaps this thread's
            // drawing.
            if (releaseScene) {
                scene.release();
            }
        }
    }
}
