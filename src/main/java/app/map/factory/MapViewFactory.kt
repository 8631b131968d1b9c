/*
 * Builds the native map platform view for each Flutter view id: it creates map options with the
 * compass, scale control, zoom buttons, overlooking and rotate gestures switched off, and hands
 * them to HouseMapView along with the creation arguments read as a string-keyed map.
 */
package app.map.factory

import android.app.Activity
import android.content.Context
import com.baidu.mapapi.map.BaiduMapOptions
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

internal class MapViewFactory(
    private val activity: Activity,
    private val messager: BinaryMessenger?,
) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        // A null args value makes this cast throw.
        val params = args as Map<String, Any>

        val options = BaiduMapOptions().apply {
            compassEnabled(false)
            scaleControlEnabled(false)
            zoomControlsEnabled(false)
            overlookingGesturesEnabled(false)
            rotateGesturesEnabled(false)
        }
        return HouseMapView(activity, messager, viewId, options, params)
    }
}
