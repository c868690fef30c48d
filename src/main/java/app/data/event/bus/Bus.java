package app.data.event.bus;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's event bus.
 */
public final class Bus {

    public static final EventBus BUS = EventBus.getDefault();

    private Bus() {
    }
}
