/*
 * Shows one hour of forecast for a city: a heading relative to the current hour, the date, icon,
 * temperature, rain chance, description and a two-column grid of detail values. The constructor
 * picks icon, label and value arrays from the concrete weather subtype. onAttach then inflates the
 * layout and binds these into the views and into a HourAdapter. startAnimation slides the texts in
 * and makes the grid items slide in as they rebind. It does this once per attach cycle, because
 * detach re-arms it.
 */
package app.ui.widgetstyle;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.weather.client.core.description.BitDescriptions;
import app.weather.client.core.description.DefaultDescriptions;
import app.weather.client.core.description.OpenDescriptions;
import app.weather.client.core.description.WoDescriptions;
import app.weather.icon.IconManager;
import app.city.manager.CityManager;

import com.prisario.weather.base.BaseActivity;
import com.prisario.weather.entity.City;
import com.prisario.weather.entity.OneHoursWeather;
import com.prisario.weather.entity.OneHoursWeatherBit;
import com.prisario.weather.entity.OneHoursWeatherOpen;
import com.prisario.weather.entity.OneHoursWeatherWo;
import com.prisario.weather.utils.CatchExceptionLayoutManager;
import com.prisario.weather.utils.DateUtils;
import com.prisario.weather.utils.WeatherUnits;
import com.prisario.weather.view.animation.AnimationDrawableView;
import com.lb.library.MainHandler;

import weather.local.weather.forecast.channel.R;

/**
 * HourWeatherPanel - 小时天气数据面板
 * 功能：显示单小时天气及详细指标
 * 输入：OneHoursWeather（基类，按子类类型解析）
 * 特点：
 * - 按数据来源类型（Wo、Bit、Open及默认）分别解析小时数据
 * - 以2列网格显示详细指标参数
 * - 支持平移动画（300ms）
 */
public class HourWeatherPanel extends BasePanel {
    // 持有当前城市对象
    private final City city;
    // 持有当前面板对应的小时索引
    private final int baseHour;
    // 小时天气数据（基类）
    private final OneHoursWeather weather;
    // 各详细指标的显示值
    private final String[] values;
    // 各详细指标的图标资源
    private final int[] imageRes;
    // 各详细指标的文字资源
    private final int[] textRes;
    // 用于控制标题的显示
    private TextView timeText;
    // 用于控制当日的显示
    private TextView dateText;
    //用于控制图标的显示
    private AnimationDrawableView icon;
    //用于控制温度的显示
    private TextView tempText;
    // 用于控制降雨的显示
    private TextView rainText;
    //用于控制天气的显示
    private TextView descText;
    // 以2列网格显示详细指标的RecyclerView
    private RecyclerView recyclerView;
    // detach后再次显示时才播放动画
    private boolean shouldAnimate = true;
    /**
     * Created lazily by startAnimation and reused on later runs.
     */
    private ValueAnimator animator;
    // 详细指标网格的Adapter
    public HourAdapter adapter;

    //初始化，需要有Context，城市，当前小时天气，以及小时索引
    public HourWeatherPanel(BaseActivity activity, City city, OneHoursWeather weather, int hourIndex) {
        super(activity);
        this.city = city;
        this.baseHour = hourIndex;//记录小时索引
        this.weather = weather;
        // 按天气数据的子类类型选择图标、文字资源，并填充显示值
        if (weather instanceof OneHoursWeatherWo) {
            this.imageRes = WoDescriptions.ICONS;
            this.textRes = WoDescriptions.TEXTS;
            this.values = new String[imageRes.length];
            WoDescriptions.fill(activity, (OneHoursWeatherWo) weather, values);
        } else if (weather instanceof OneHoursWeatherBit) {
            this.imageRes = BitDescriptions.ICONS;
            this.textRes = BitDescriptions.TEXTS;
            this.values = new String[imageRes.length];
            BitDescriptions.fill(activity, (OneHoursWeatherBit) weather, values);
        } else if (weather instanceof OneHoursWeatherOpen) {
            this.imageRes = OpenDescriptions.ICONS;
            this.textRes = OpenDescriptions.TEXTS;
            this.values = new String[imageRes.length];
            OpenDescriptions.fill(activity, (OneHoursWeatherOpen) weather, values);
        } else {
            // 其他情况，使用默认的方式
            this.imageRes = DefaultDescriptions.ICONS;
            this.textRes = DefaultDescriptions.TEXTS;
            this.values = new String[imageRes.length];
            DefaultDescriptions.fill(activity, weather, values);
        }
    }

    @SuppressLint("SetTextI18n")
    private void bindData() {
        // 组装标题：与当前小时的差值
        int currentHourIndex = CityManager.getInstance().getCurrentHourIndex(city);
        // A positive offset means a future hour. For example, baseHour 5 with current index 3
        // gives 2, and the hours_later text with 2; baseHour 1 gives -2, and the hours_ago text
        // with 2, because Math.abs keeps the count positive.
        int offset = baseHour - currentHourIndex;
        if (offset == 0) {//当前
            timeText.setText(R.string.now);
        } else {//不是当前小时，需要组装n个小时后，n个小时前
            timeText.setText(offset > 0 ?
                    activity.getResources().getString(R.string.hours_later, Math.abs(offset)) :
                    activity.getResources().getString(R.string.hours_ago, Math.abs(offset)));
        }
        dateText.setText(DateUtils.formatDayMonthSlash(weather.getDate(), city));
        icon.setImageResourcePro(IconManager.getInstance().getIconForCode(weather.getWeatherIcon()));
        tempText.setText(WeatherUnits.getInstance().formatTemperature(weather.getTemperature(), false));//温度值
        int rainProbability = weather.getPrecipitationProbability();
        rainText.setText(activity.getString(R.string.precipitation1) + ": " + activity.getString(R.string.percent_format,  rainProbability));//降雨百分比
        descText.setText(weather.getWeatherPhrase() );//天气描述
        // A new adapter is built on each bind, replacing the reference that startAnimation later
        // uses to trigger item animations.
        adapter = new HourAdapter(activity);
        //网格布局：2列
        CatchExceptionLayoutManager layoutManager = new CatchExceptionLayoutManager(activity, 2);//异常捕获GridLayoutManager
        // Every item takes one of the two columns, so the items fill the grid two per row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        //填入图标、图标文字、相应值
        adapter.setData(imageRes, textRes, values);
        recyclerView.setAdapter(adapter);
    }

    @SuppressLint("InflateParams")
    private void initViews() {//从布局定义中加载
        // Sets the inherited view field. BasePanel.attach reads that field, so for this panel
        // onAttach must run before attach.
        view = activity.getLayoutInflater().inflate(R.layout.hour_weather_item, null);
        timeText = view.findViewById(com.google.android.material.R.id.time);
        dateText = view.findViewById(R.id.date);
        icon = view.findViewById(R.id.weather_icon);
        tempText = view.findViewById(R.id.weather_temp);
        rainText = view.findViewById(R.id.weather_rain);
        descText = view.findViewById(R.id.weather_description);
        recyclerView = view.findViewById(R.id.recycler_view);
        // Keeps the grid out of nested scroll dispatch with its parent.
        recyclerView.setNestedScrollingEnabled(false);
    }

    // 按自身高度的比例纵向平移各文字和图标
    private void setTextsOffset(float offset) {
        try {
            // Each view moves by its own height times offset. At -1 a 40 px tall text sits 40 px
            // above its place, at -0.5 it sits 20 px above, and at 0 it is back in place. Before
            // layout the heights are 0, so nothing moves.
            dateText.setTranslationY(dateText.getHeight() * offset);
            timeText.setTranslationY(timeText.getHeight() * offset);
            icon.setTranslationY(icon.getHeight() * offset);
            tempText.setTranslationY(tempText.getHeight() * offset);
            descText.setTranslationY(descText.getHeight() * offset);
        } catch (Exception e) {
            // 不处理
        }
    }

    @Override
    public void onAttach() {
        super.onAttach();
        // The views must be found before bindData writes into them.
        initViews();
        bindData();
    }

    @Override
    public void detach() {
        super.detach();
        // Re-arms startAnimation so the slide-in plays again the next time the panel is shown.
        shouldAnimate = true;
    }

    public void startAnimation() {
        // Runs at most once per attach cycle, because shouldAnimate is cleared at the end whether
        // or not the animation ran.
        if (shouldAnimate) {
            if (animator == null) {
                // Animates linearly from -1 to 0 over 300 ms, so at 150 ms the texts sit half
                // their height above their final position.
                animator = ValueAnimator.ofFloat(-1, 0);
                animator.setDuration(300);
                animator.setInterpolator(new LinearInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float offset = (float) animation.getAnimatedValue();
                        setTextsOffset(offset);
                    }
                });
                // Cancel and end both reset the offset to 0, so the texts are not left displaced.
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        setTextsOffset(0);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        setTextsOffset(0);
                    }
                });
            } else if (animator.isRunning()) {
                // A running animation is cancelled first, which snaps the texts to 0 through the
                // cancel listener, and the animation then restarts from -1.
                animator.cancel();
            }
            animator.start();
            // adapter stays null until bindData has run.
            if (adapter != null) {
                // Turning loading on and then notifying the change rebinds every visible item with
                // animateOnBind set, so each item slides in.
                adapter.setLoading(true);
                adapter.notifyDataSetChanged();
                // After the same 300 ms the flag is cleared, so items bound later, for example
                // while scrolling, appear without animating.
                MainHandler.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setLoading(false);
                    }
                }, 300);
            }
        }
        shouldAnimate = false;
    }

    public static class HourViewHolder extends RecyclerView.ViewHolder {//定义RecycleView每个项目
        //项目的图标
        private final AppCompatImageView icon;
        //项目的标题
        private final TextView title;
        //项目的内容
        private final TextView content;
        /**
         * A per-holder slide animation, built on the first animateIn and reused across binds
         * because holders are recycled.
         */
        private ValueAnimator animator;
        // 为true时绑定数据后播放动画
        private boolean animateOnBind = false;

        public HourViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(com.google.android.material.R.id.icon);
            title = itemView.findViewById(com.google.android.material.R.id.title);
            content = itemView.findViewById(com.google.android.material.R.id.content);
        }

        //绑定图标、标题资源及对应的值
        public void bind(int iconRes, int titleRes, String valueText) {
            icon.setImageResource(iconRes);
            title.setText(title.getResources().getString(titleRes).replace(":", "").replace("\uff1a", ""));// 去掉中英文冒号
            content.setText(valueText);
            // The flag is copied from the adapter in onBindViewHolder just before bind is called.
            if (animateOnBind) {
                animateIn();
            }
        }

        public void setAnimateOnBind(boolean animateOnBind) {
            this.animateOnBind = animateOnBind;
        }

        /**
         * Slides the item from one of its own heights below its place up to 0 over 300 ms; a 60 px
         * item starts 60 px lower.
         */
        public void animateIn() {
            if (animator == null) {
                animator = ValueAnimator.ofFloat(1, 0);
                animator.setDuration(300);
                animator.setInterpolator(new LinearInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float offset = (float) animation.getAnimatedValue();
                        itemView.setTranslationY(itemView.getHeight() * offset);
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        itemView.setTranslationY(0);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        itemView.setTranslationY(0);
                    }
                });
            } else if (animator.isRunning()) {
                // Restarting cancels first, and the cancel listener resets the translation before
                // the new run begins.
                animator.cancel();
            }
            animator.start();
        }
    }

    public static class HourAdapter extends RecyclerView.Adapter<HourViewHolder> {//定义RecycleView

        //项目的图标资源
        private int[] imageRes;
        //项目的文字资源
        private int[] textRes;
        //项目的相应值
        private String[] values;
        // 为true时各项目绑定后播放动画
        private boolean animateOnBind = false;
        private final Context context;

        public HourAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {//总的项目个数，如果图标资源都没定，为空
            // The count follows imageRes only. textRes and values must be at least as long, since
            // onBindViewHolder reads them at the same position.
            return imageRes == null ? 0 : imageRes.length;
        }

        @Override
        public HourViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent without attaching, so the RecyclerView's layout params
            // apply and the RecyclerView adds the view itself.
            View itemView = LayoutInflater.from(context).inflate(R.layout.hour_weather_item_item, parent, false);
            return new HourViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(HourViewHolder holder, int position) {
            // Pushes the current loading flag into each holder before binding, so whether an item
            // animates follows the adapter state at bind time.
            holder.setAnimateOnBind(animateOnBind);
            holder.bind(imageRes[position], textRes[position], values[position]);
        }

        public void setData(int[] imageRes, int[] nameRes, String[] values) {
            // The arrays are stored as given, not copied. The panel passes in its own values array
            // and the static description tables.
            this.imageRes = imageRes;
            this.textRes = nameRes;
            this.values = values;
        }

        public void setLoading(boolean isLoading) {
            // Affects only holders bound after this call; startAnimation pairs it with
            // notifyDataSetChanged so existing items rebind.
            this.animateOnBind = isLoading;
        }
    }
}
