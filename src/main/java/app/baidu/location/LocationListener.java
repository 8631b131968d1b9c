/*
 * Receives one location fix from a location client, stops that client and passes the fix to a
 * Kotlin callback, so each client answers one request.
 */
package app.baidu.location;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class LocationListener extends BDAbstractLocationListener {
    final LocationClient client;
    final Function1<? super BDLocation, Unit> callback;

    LocationListener(LocationClient client, Function1<? super BDLocation, Unit> callback) {
        super();
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // The client is stopped before the callback runs, so one fix answers one request.
        this.client.stop();
        this.callback.invoke(location);
    }
}
