package app.core.event;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * The app's one event bus: an Otto {@link Bus} made with {@link ThreadEnforcer#ANY}, shared by
 * every poster and subscriber. Handlers are public one-argument methods annotated with
 * {@link com.squareup.otto.Subscribe}; Otto finds them on the registered object's own class only.
 *
 * <p>Register and unregister are idempotent here. Plain Otto throws on a second register of the
 * same object and on an unregister of an object that is not registered; the app registers
 * singletons on every application start (WeatherRefreshManager, RefreshScheduler) and pages
 * unregister from both detach and onDestroy (CurrentCityPager), so repeated calls are ignored.
 */
public final class EventBus {

    private static final Bus INSTANCE = new TolerantBus();

    private EventBus() {
    }

    public static Bus getInstance() {
        return INSTANCE;
    }

    private static final class TolerantBus extends Bus {
        private final Set<Object> registered =
                Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());

        TolerantBus() {
            super(ThreadEnforcer.ANY);
        }

        @Override
        public void register(Object object) {
            synchronized (registered) {
                if (registered.contains(object)) {
                    return;
                }
                super.register(object);
                registered.add(object);
            }
        }

        @Override
        public void unregister(Object object) {
            synchronized (registered) {
                if (!registered.remove(object)) {
                    return;
                }
                super.unregister(object);
            }
        }
    }
}
