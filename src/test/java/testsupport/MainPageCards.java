package testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prisario.weather.activity.MainActivity;

import org.robolectric.Robolectric;

import java.time.Duration;

import weather.local.weather.forecast.channel.R;

/** The main page's cards, and the screens that they (or other screens) start. */
public final class MainPageCards {
    private MainPageCards() {
    }

    /** The card of the type on the shown page, scrolled into view. */
    public static <T extends RecyclerView.ViewHolder> T card(MainActivity main, Class<T> type) {
        ViewPager pager = main.findViewById(R.id.main_view_pager);
        View page = pager.getChildAt(pager.getCurrentItem());
        RecyclerView cards = page.findViewById(R.id.main_weather_recyclerView);
        for (int i = 0; i < cards.getAdapter().getItemCount(); i++) {
            cards.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = cards.findViewHolderForAdapterPosition(i);
            if (type.isInstance(holder)) {
                return type.cast(holder);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The intent that starter was last asked to start, checked to be for screen. */
    public static Intent started(Activity starter, Class<? extends Activity> screen) {
        Intent intent = shadowOf(starter).getNextStartedActivity();
        assertNotNull("nothing started " + screen.getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Builds the screen that starter was last asked to start and lets its animations run. */
    public static <T extends Activity> T open(Activity starter, Class<T> screen, long settleMillis) {
        T activity = Robolectric.buildActivity(screen, started(starter, screen)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(settleMillis));
        return activity;
    }
}
