package app.baidu.location;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class LocationListener extends BDAbstractLocationListener {
    final Function1<? super BDLocation, Unit> callback;

    LocationListener(Function1<? super BDLocation, Unit> callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        this.callback.invoke(location);
    }
}
