/*
 * Walks the user through four widget tips in a ViewPager; each page shows one image, while the
 * matching text sits in a TextView outside the pager. show() builds the views, fills the adapter,
 * adds one dot per tip and then calls onPageSelected(0) itself. onPageSelected keeps the dots, the
 * text and the arrow state in step with the page, whether the page changed by swiping or through
 * the arrow buttons in onClick. tips and the view fields are set only in show(), which must run
 * before any other method.
 */
package app.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lb.library.DensityUtils;
import com.lb.library.SelectorUtils;

import java.util.ArrayList;
import java.util.List;

import weather.local.weather.forecast.channel.R;

public class WidgetTipsDialog implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private Context context;
    private TextView tipsText;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    /**
     * The same TipItem list that the adapter copies; onPageSelected reads text from it, and
     * onClick bounds the arrows by its size.
     */
    private List<TipItem> tips;

    public WidgetTipsDialog(Context context) {
        this.context = context;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        for (int index = 0; index < indicatorLayout.getChildCount(); index++) {
            // Only the dot whose index equals position is selected, so exactly one dot stands out
            // when position is in range.
            indicatorLayout.getChildAt(index).setSelected(index == position);
        }
        tipsText.setText(tips.get(position).titleRes);
        // Arrows are marked selected on the first and last page, where their selected-state tint
        // list gives them a different color; onClick still enforces the bounds.
        leftArrow.setSelected(position == 0);
        rightArrow.setSelected(position == tips.size() - 1);
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_widget, null);
        tipsText = view.findViewById(R.id.tips);
        leftArrow = view.findViewById(R.id.left);
        rightArrow = view.findViewById(R.id.right);
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);

        // Both arrows share a tint list keyed on the selected state, built from the same two
        // colors as the dots' list but in reverse order.
        ImageViewCompat.setImageTintList(leftArrow, SelectorUtils.createSelectedColorList(Color.BLACK, 1711276032));
        ImageViewCompat.setImageTintList(rightArrow, SelectorUtils.createSelectedColorList(Color.BLACK, 1711276032));

        viewPager = view.findViewById(R.id.viewpager);
        indicatorLayout = view.findViewById(R.id.viewpagerIndicator);
        viewPager.addOnPageChangeListener(this);
        // The adapter is attached while empty; setItems below copies the tips in and notifies the
        // pager.
        TipsPagerAdapter adapter = new TipsPagerAdapter();
        viewPager.setAdapter(adapter);
        tips = new ArrayList<>();
        tips.add(new TipItem(R.string.dlg_add_widget_tips_1, R.drawable.widget_tips_01));
        tips.add(new TipItem(R.string.dlg_add_widget_tips_2, R.drawable.widget_tips_02));
        tips.add(new TipItem(R.string.dlg_add_widget_tips_3, R.drawable.widget_tips_03));
        tips.add(new TipItem(R.string.dlg_add_widget_tips_4, R.drawable.widget_tips_04));
        adapter.setItems(tips);

        for (int index = 0; index < tips.size(); index++) {
            AppCompatImageView indicator = new AppCompatImageView(context);
            indicator.setImageResource(R.drawable.shape_indicator_circle);
            ImageViewCompat.setImageTintList(indicator, SelectorUtils.createSelectedColorList(1711276032, Color.BLACK));
            // Dots are 6 dp with 10 dp of left spacing after the first, so four dots span 4 × 6 +
            // 3 × 10 = 54 dp.
            int dotSize = DensityUtils.dp2px(context, 6.0f);
            int spacing = DensityUtils.dp2px(context, 10.0f);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
            if (index > 0) {
                params.leftMargin = spacing;
            }
            indicatorLayout.addView(indicator, params);
        }
        // Called by hand because the pager does not report its first page to the listener; it must
        // follow the dot loop so the indicator has children to select.
        onPageSelected(0);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        // Unlike the other dialogs, a failed show() prints its stack trace.
        dialog.setCanceledOnTouchOutside(true);
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int newPosition;
        int id = v.getId();
        if (id == R.id.left) {
            newPosition = viewPager.getCurrentItem() - 1;
            // Left does nothing on page 0, and right does nothing on the last page. With four
            // tips, right moves page 2 to 3 and then stops at 3.
            if(newPosition < 0) return;
        } else if (id == R.id.right) {
            newPosition = viewPager.getCurrentItem() + 1;
            if (newPosition >= tips.size()) return;
        } else {
            return;
        }
        viewPager.setCurrentItem(newPosition);
    }

    private static class TipItem {
        /**
         * Text that onPageSelected shows outside the pager; imageRes is what the page view itself
         * shows.
         */
        private int titleRes;
        private int imageRes;

        TipItem(int titleRes, int imageRes) {
            this.titleRes = titleRes;
            this.imageRes = imageRes;
        }
    }

    private class TipsPagerAdapter extends PagerAdapter {
        /**
         * The adapter's own copy of the list; setItems replaces its contents rather than keeping
         * the caller's list.
         */
        private final List<TipItem> items = new ArrayList<>();

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TipItem item = items.get(position);
            View itemView = LayoutInflater.from(context).inflate(R.layout.dialog_widget_item, container, false);
            ((ImageView) itemView.findViewById(R.id.image)).setImageResource(item.imageRes);
            // The inflated view is both added to the container and returned as the page key, which
            // is why isViewFromObject compares by identity and destroyItem casts it back to a
            // View.
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public void setItems(List<TipItem> newItems) {
            items.clear();
            items.addAll(newItems);
            notifyDataSetChanged();
        }
    }
}
