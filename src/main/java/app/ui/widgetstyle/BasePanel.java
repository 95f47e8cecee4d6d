/*
 * Base for UI panels that each own one root View and move it in and out of a container. attach
 * marks the panel live and adds the view once; detach marks it detached and removes it. The empty
 * hooks let subclasses react to attach, city events, panel messages and destruction.
 */
package app.ui.widgetstyle;

import android.view.View;
import android.view.ViewGroup;

import app.core.weather.module.event.CityEvent;
import app.core.weather.module.event.PanelMessage;

import com.prisario.weather.base.BaseActivity;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 抽取基础的操作，便于管理
 */
public abstract class  BasePanel {
    public final AtomicBoolean detached = new AtomicBoolean(true);// 标记当前的panel是否已经被detached

    public BaseActivity activity;//Context
    public View view;//用于显示的视图View

    public BasePanel(BaseActivity activity) {
        this.activity = activity;
    }

    public void attach(final ViewGroup container) {//绑定View到Container
        detached.set(false);

        // The view must already be set, or be supplied by an overriding getView, because getParent
        // is called on it next.
        if (view == null) view = getView();
        if (view.getParent() == null)
            container.addView(view);
    }

    // 初始化视图，由子类实现
    public void onAttach() {
    }

    // 将视图从父容器中移除
    public void detach() {
        detached.set(true);
        if (view != null && view.getParent() != null)
            ((ViewGroup) view.getParent()).removeView(view);
    }

    // 获取Panel的主View
    public View getView() {
        return view;
    }

    public void onCityEvent(final CityEvent event) {
    }

    public void onMessage(final PanelMessage message) {
    }

    public void onDestroy() {
    }
}
