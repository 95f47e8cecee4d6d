/*
 * FrameLayout that keeps a SpriteView at child index 0 and a solid cover view at index 1 until the
 * first frame is drawn. It stores the current Scene and hands it to the sprite view. When the
 * TempRemindSwitch setting is enabled, both views are removed instead. refreshSpriteView rebuilds
 * the sprite view, while pauseSpriteView stops rendering but leaves the scene loaded.
 */
package com.prisario.weather.module.scene.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import app.city.manager.TempRemindSwitch;
import app.weather.color.SceneFactory;

import com.prisario.weather.entity.CurrentWeather;
import com.lb.library.ObjectUtil;

public class WeatherSkinView extends FrameLayout {
    private SpriteView spriteView;
    private Scene scene;

    public WeatherSkinView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void removeSpriteView() {
        if (spriteView != null) {
            spriteView.stopRenderThread(true);
            // This also removes the cover view, so the next refreshSpriteView adds a new one.
            removeAllViews();
            spriteView = null;
        }

    }

    public void pauseSpriteView() {
        if (spriteView != null) {
            spriteView.stopRenderThread( false);
        }
    }

    public void refreshSpriteView() {
        if (TempRemindSwitch.getInstance().getEnabled()) {
            removeSpriteView();
            return;
        }

        if (getChildCount() >= 2) {
            // Showing the cover again hides the new surface until its first frame.
            getChildAt(1).setVisibility(View.VISIBLE);
        }

        if (spriteView != null) {
            // Stopping without release keeps the scene loaded for the new sprite view that
            // replaces this one at index 0.
            spriteView.stopRenderThread( false);
            removeViewAt(0);
        }

        spriteView = new SpriteView(getContext());
        addView(spriteView, 0, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Cover view shown until the sprite view draws its first frame.
        if (getChildCount() == 1) {
            View filterView = new View(getContext());
            filterView.setBackgroundColor( SceneFactory.getCurrentTextColor());
            addView(filterView, 1, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        if (scene != null) {
            spriteView.setScene(scene);
        }
    }


    public Scene getScene() {
        return scene;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void setAlphaScale(float alphaScale) {
        if (scene != null) {
            scene.setAlpha( alphaScale);
        }
    }

    public void setScene(Scene scene) {
        // Nothing happens when ObjectUtil.isEqual judges the scenes equal, so rendering is not
        // restarted.
        if (!ObjectUtil.isEqual(this.scene, scene)) {
            this.scene = scene;
            if (TempRemindSwitch.getInstance().getEnabled()) {
                removeSpriteView();
            } else if (spriteView != null) {
                spriteView.setScene(scene);
            }
        }
    }

    public void setWeather(CurrentWeather weather) {
        setScene( SceneFactory.createScene(weather));
    }
}
