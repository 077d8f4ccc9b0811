package location;

import android.location.Location;
import android.location.LocationListener;
import android.os.HandlerThread;

import java.util.function.Consumer;

/** Receives location updates on its own thread and hands them to the consumer. */
public final class UpdateListener implements LocationListener {
    public final HandlerThread thread = new HandlerThread("delivery-location");
    public final Consumer<Location> consumer;

    public UpdateListener(Consumer<Location> consumer) {
        this.consumer = consumer;
        thread.start();
    }

    @Override
    public void onLocationChanged(Location location) {
        consumer.accept(location);
    }
}
