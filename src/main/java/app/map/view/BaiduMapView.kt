/*
 * Shows a Baidu map inside a Flutter view and drives it through a per-view method channel and
 * event channel. The host sends select, search, moveCenter and restoration commands to
 * onMethodCall. A nearby search completes later in onGetPoiResult, which refills poiItems and
 * overlays side by side and draws label markers. Selecting a marker, whether by command or by tap,
 * recolours the labels, recentres the map and starts a walking route search from defaultLocation,
 * and drawWalkingRoute draws that route. onMapStatusChangeFinish records the centre that
 * moveCenter commands start from, and events reach the host through eventSink once it listens.
 */
package app.map.view

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.RotateDrawable
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BaiduMapOptions
import com.baidu.mapapi.map.BitmapDescriptor
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.MyLocationConfiguration
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.map.OverlayOptions
import com.baidu.mapapi.map.TextureMapView
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener
import com.baidu.mapapi.search.poi.PoiDetailResult
import com.baidu.mapapi.search.poi.PoiDetailSearchResult
import com.baidu.mapapi.search.poi.PoiIndoorResult
import com.baidu.mapapi.search.poi.PoiNearbySearchOption
import com.baidu.mapapi.search.poi.PoiResult
import com.baidu.mapapi.search.poi.PoiSearch
import com.baidu.mapapi.search.route.BikingRouteResult
import com.baidu.mapapi.search.route.DrivingRouteResult
import com.baidu.mapapi.search.route.IndoorRouteResult
import com.baidu.mapapi.search.route.MassTransitRouteResult
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener
import com.baidu.mapapi.search.route.PlanNode
import com.baidu.mapapi.search.route.RoutePlanSearch
import com.baidu.mapapi.search.route.TransitRouteResult
import com.baidu.mapapi.search.route.WalkingRouteResult
import com.baidu.mapapi.search.route.WalkingRoutePlanOption
import com.brarato.yxr_baidu_map.poi.widgets.PositionView

import app.map.R
import app.map.overlay.PoiOverlayManager
import app.map.overlay.RouteOverlay
import app.map.util.PoiUtilsKt.convert
import app.map.util.PoiUtilsKt.isSameLocation
import app.map.util.PoiUtilsKt.poiChannelName
import app.map.util.PoiUtilsKt.poiEventChannelName

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import io.flutter.plugin.platform.PlatformView

import org.json.JSONException
import org.json.JSONObject

internal class BaiduMapView(
    activity: Activity?,
    context: Context?,
    messager: BinaryMessenger?,
    params: Map<String, Any>?,
    id: Int
) : LinearLayout(context), PlatformView, BaiduMap.OnMarkerClickListener, MethodChannel.MethodCallHandler,
    OnGetRoutePlanResultListener, OnGetPoiSearchResultListener, BaiduMap.OnMapStatusChangeListener,
    EventChannel.StreamHandler {
    private val mapView: TextureMapView

    private val baiduMap: BaiduMap

    private val routeSearch: RoutePlanSearch

    private val poiSearch: PoiSearch

    /**
     * Created on the first walking result and reused, so each new route replaces the previous one.
     */
    private var routeOverlay: RouteOverlay? = null

    /**
     * Index into overlays and poiItems of the highlighted label, or -1 when none is highlighted;
     * every search resets it.
     */
    private var selectedIndex = -1

    /**
     * Origin for nearby searches, walking routes, the location icon and restoration; it stays at
     * 0,0 unless creation params are given.
     */
    private var defaultLocation: LatLng = LatLng(0.0, 0.0)

    /**
     * One entry per POI with title, address and distance; entry i is read together with
     * overlays[i] when a label is selected.
     */
    private val poiItems: ArrayList<Map<String, Any?>> = ArrayList()

    /**
     * Marker options of the current results; select and tap cast every element to MarkerOptions.
     */
    private val overlays: ArrayList<OverlayOptions> = ArrayList()

    /**
     * Locations of returned POIs, appended after each successful search.
     */
    private val points: ArrayList<LatLng?> = ArrayList()

    /**
     * Which way offsetLatLng shifts the camera target; only up, down, left and right have an
     * effect.
     */
    private var direction: String = "up"

    private var zoomLevel: Double = 16.0

    /**
     * Must be strings that Color.parseColor accepts; init prefixes the params values with #.
     */
    private var selectColor: String = "#FF553F"
    private var normalColor: String = "#3072F6"

    /**
     * Screen pixel distance applied by offsetLatLng, set by the moveCenter command.
     */
    private var mapOffset: Float = 0f
    /**
     * Last camera target reported by onMapStatusChangeFinish; null until a map movement has
     * finished.
     */
    private var centerTarget: LatLng? = null

    /**
     * Set when the host starts listening; before that the safe calls send nothing.
     */
    private var eventSink: EventChannel.EventSink? = null


    init {
        // Unlike the factory's options, these leave the compass setting alone.
        val options = BaiduMapOptions().apply {
            zoomControlsEnabled(false)
            overlookingGesturesEnabled(false)
            scaleControlEnabled(false)
            rotateGesturesEnabled(false)
        }
        mapView = TextureMapView(activity, options)
        mapView.removeViewAt(1)

        // Both channel names are computed from the view id.
        MethodChannel(messager, poiChannelName(id)).apply {
            setMethodCallHandler(this@BaiduMapView)
        }

        EventChannel(messager, poiEventChannelName(id)).apply {
            setStreamHandler(this@BaiduMapView)
        }

        baiduMap = mapView.map
        baiduMap.setOnMapStatusChangeListener(this)
        routeSearch = RoutePlanSearch.newInstance()
        routeSearch.setOnGetRoutePlanResultListener(this)
        poiSearch = PoiSearch.newInstance()
        poiSearch.setOnGetPoiSearchResultListener(this)

        // Every key is read through toString, so a missing fLevel, latitude or longitude yields
        // the string null and the parse throws, while a missing colour yields #null, which fails
        // later in Color.parseColor.
        if (params != null) {
            zoomLevel = params["fLevel"].toString().toDouble()
            selectColor = "#${params["selectColor"]}"
            normalColor = "#${params["normalColor"]}"
            defaultLocation = LatLng(
                params["latitude"].toString().toDouble(),
                params["longitude"].toString().toDouble()
            )
            // Without params, the location layer, the marker click listener and the initial
            // centring are never set up.
            initMyLocation()
        }
    }

    /**
     * Empties the stored options and also everything drawn on the map.
     */
    private fun clearOverlays() {
        overlays.clear()
        baiduMap.clear()
    }

    /**
     * Returns the location whose screen point lies mapOffset pixels from lng's point along the
     * axis given by direction, so centring the camera there leaves lng off-centre. For example,
     * direction up with offset 50 and lng at y 400 gives the location at y 450, which leaves lng
     * 50 pixels above the centre. Any other direction returns lng's own point, and toInt truncates
     * fractional pixels.
     */
    private fun offsetLatLng(lng: LatLng): LatLng {
        val projection = baiduMap.projection ?: return lng // 防止 null
        val point = projection.toScreenLocation(lng)
        val offsetY = when (this.direction) {
            "up" -> point.y + this.mapOffset         // 向下偏移
            "down" -> point.y - this.mapOffset    // 向上偏移
            else -> point.y.toFloat()
        }
        val offsetX = when (this.direction) {
            "left" -> point.x + this.mapOffset        // 向右偏移
            "right" -> point.x - this.mapOffset    // 向左偏移
            else -> point.x.toFloat()
        }
        return projection.fromScreenLocation(Point(offsetX.toInt(), offsetY.toInt()))
    }

    /**
     * Places the location layer at defaultLocation with an icon tinted selectColor, then registers
     * the marker click listener and centres the map.
     */
    private fun initMyLocation() {
        baiduMap.isMyLocationEnabled = true

        val locData = MyLocationData.Builder()
            .latitude(defaultLocation.latitude)
            .longitude(defaultLocation.longitude)
            .build()

        baiduMap.setMyLocationData(locData)

        val config = MyLocationConfiguration(
            null,
            false,
            createPositionIcon(selectColor)
        )

        baiduMap.setMyLocationConfiguration(config)

        baiduMap.setOnMarkerClickListener(this)
        moveCenter(defaultLocation)
    }

    /**
     * Inflates the label layout, tints both the text background and the rotated layer inside the
     * image with color, then renders the whole view into a bitmap descriptor. The casts assume a
     * GradientDrawable text background and a LayerDrawable that holds a RotateDrawable wrapping a
     * GradientDrawable.
     */
    private fun createLabelIcon(color: String, text: String): BitmapDescriptor {
        val view = LayoutInflater.from(context).inflate(R.layout.view_label, null)
        val labelIcon = view.findViewById<ImageView>(R.id.label_image)
        val labelText = view.findViewById<TextView>(R.id.label_text)

        labelText.text = text
        (labelText.background as GradientDrawable).setColor(Color.parseColor(color))

        val bgDrawable =
            (labelIcon.drawable as LayerDrawable).findDrawableByLayerId(R.id.label_layer) as RotateDrawable

        (bgDrawable.drawable as GradientDrawable).setColor(Color.parseColor(color))

        return BitmapDescriptorFactory.fromView(view)
    }

    /**
     * Animates the camera to the offset target of lng at zoomLevel, so every recentre also resets
     * the zoom.
     */
    private fun moveCenter(lng: LatLng) {
        this.baiduMap.animateMapStatus(
            MapStatusUpdateFactory.newMapStatus(
                MapStatus.Builder()
                    .target(offsetLatLng(lng))
                    .zoom(zoomLevel.toFloat())
                    .build()
            )
        )
    }


    /**
     * Reuses one RouteOverlay and erases the previous route before drawing; an empty result leaves
     * no route on the map.
     */
    private fun drawWalkingRoute(result: WalkingRouteResult) {
        routeOverlay = routeOverlay ?: RouteOverlay(baiduMap)
        val overlay = this.routeOverlay ?: return
        overlay.clearOverlays()

        if (result.routeLines.isNotEmpty()) {
            overlay.setRouteLines(result.routeLines.toList())
            overlay.drawOverlays()
        }
    }

    /**
     * Renders the PositionView layout, tinted with color, into the icon used by the location
     * layer.
     */
    private fun createPositionIcon(color: String): BitmapDescriptor {
        val view = LayoutInflater.from(this.context).inflate(R.layout.view_position, null)
        val positionView: PositionView = view.findViewById(R.id.positionView)
        positionView.setBgColor(color)
        return BitmapDescriptorFactory.fromView(view)
    }

    /**
     * Restores the previous label to normalColor, paints label index with selectColor and redraws
     * all stored options so the new icons appear. It then requests a walking route from
     * defaultLocation to that marker, which arrives in onGetWalkingRouteResult. index must be
     * valid for both overlays and poiItems.
     */
    private fun selectMarker(index: Int) {
        if (selectedIndex != -1) {
            (overlays[selectedIndex] as MarkerOptions).icon(
                createLabelIcon(
                    normalColor,
                    poiItems[selectedIndex]["title"].toString()
                )
            )
        }


        val option = (overlays[index] as MarkerOptions)

        option.icon(
            createLabelIcon(
                selectColor,
                poiItems[index]["title"].toString()
            )
        )
        val currentMark = option.position

        moveCenter(currentMark)

        // Clearing the map also removes the previous route before the new search draws one.
        baiduMap.clear()
        baiduMap.addOverlays(overlays)

        // Recorded only after the redraw, so the next call restores this label.
        selectedIndex = index

        val fromPlan = PlanNode.withLocation(defaultLocation)
        val toPlan = PlanNode.withLocation(option.position)
        routeSearch.walkingSearch(
            WalkingRoutePlanOption()
                .from(fromPlan)
                .to(toPlan)
        )
    }

    /**
     * Searches around defaultLocation rather than the camera centre, asking for the first page of
     * at most 20 POIs limited to radius; results arrive in onGetPoiResult.
     */
    private fun searchNearby(keyWord: String, radius: Int) {
        poiSearch.searchNearby(
            PoiNearbySearchOption().location(defaultLocation)
                .scope(2)
                .radiusLimit(true)
                .radius(radius)
                .keyword(keyWord)
                .pageCapacity(20)
                .pageNum(0)
        )
    }

    /**
     * Stops both searches before clearing and destroying the map view.
     */
    override fun dispose() {
        poiSearch.destroy()
        routeSearch.destroy()
        baiduMap.clear()
        mapView.onDestroy()
    }

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        eventSink = events
    }

    override fun getView(): View {
        return mapView
    }

    override fun onCancel(arguments: Any?) {}

    /**
     * select takes an index, search and moveCenter take a JSON string, and restoration takes no
     * arguments.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val json = call.arguments
        when (call.method) {
            "select" -> {
                val position: Int = json as Int
                selectMarker(position)
                // The event has the same shape as a marker tap, so the host handles both alike.
                eventSink?.success(
                    mapOf("type" to 0, "index" to json)
                )
                result.success(null)
            }

            "search" -> {
                try {
                    // Dropping the selection keeps selectMarker from restoring a label by an index
                    // from the previous results.
                    this.selectedIndex = -1

                    val jsonObject = JSONObject(json.toString())
                    val keyWord = jsonObject.getString("keyWord")
                    val radius = jsonObject.getInt("radius")

                    this.searchNearby(keyWord, radius)

                    val handler = Handler()
                    // The reply is sent one second later with whatever poiItems holds at that
                    // moment, so it depends on onGetPoiResult having run within that time.
                    handler.postDelayed({ result.success(this.poiItems) }, 1000)

                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            "moveCenter" -> {
                try {
                    val jsonObject = JSONObject(json.toString())
                    val direction = jsonObject.getString("direction")
                    val value = jsonObject.getDouble("value")

                    this.direction = direction

                    // For down, the new offset is the converted value minus the current one; for
                    // example, a current offset of 30 and a converted value of 100 give 70. Other
                    // directions replace the offset outright.
                    this.mapOffset = if (direction == "down") {
                        convert(value.toFloat()) - mapOffset
                    } else {
                        convert(value.toFloat())
                    }

                    // Recentres on the last finished camera target, or on defaultLocation before
                    // any movement has finished.
                    moveCenter(centerTarget ?: defaultLocation)
                    result.success(null)

                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }


            "restoration" -> {
                // Returns the camera to defaultLocation with the current direction and offset
                // still applied.
                moveCenter(defaultLocation)
                result.success(null)
            }

            else -> result.notImplemented()
        }
    }

    override fun onGetBikingRouteResult(bikingRouteResult: BikingRouteResult) {}

    override fun onGetDrivingRouteResult(drivingRouteResult: DrivingRouteResult) {}

    override fun onGetIndoorRouteResult(indoorRouteResult: IndoorRouteResult) {}

    override fun onGetMassTransitRouteResult(massTransitRouteResult: MassTransitRouteResult) {}

    override fun onGetPoiDetailResult(result: PoiDetailResult?) {}

    /**
     * Replaces poiItems with one entry per detail record; on an error or a null result the list
     * stays empty and overlays are untouched.
     */
    override fun onGetPoiDetailResult(result: PoiDetailSearchResult?) {
        this.poiItems.clear()
        if (result != null && result.error === SearchResult.ERRORNO.NO_ERROR) {
            val data = result.poiDetailInfoList
            if (data?.isNotEmpty() == true) {
                this.poiItems.addAll(
                    data.map {
                        mapOf(
                            "title" to it.detail,
                            "address" to it.address,
                            "distance" to it.distance,
                        )
                    }
                )
            }
        }
    }

    override fun onGetPoiIndoorResult(result: PoiIndoorResult?) {}

    /**
     * Rebuilds the markers from a nearby search. Each POI gets a label icon in normalColor, drawn
     * by PoiOverlayManager, and poiItems and overlays are refilled for later selection before the
     * map recentres on defaultLocation. On an error or a null result, poiItems, overlays and
     * points are all emptied.
     */
    override fun onGetPoiResult(result: PoiResult?) {
        val errNo = result?.error

        this.clearOverlays()

        if (result != null && errNo === SearchResult.ERRORNO.NO_ERROR) {
            val allPois = result.allPoi
            val icons: MutableList<BitmapDescriptor> =
                allPois.map { this.createLabelIcon(normalColor, it.name) }.toMutableList()
            val overlayManager = PoiOverlayManager(baiduMap, icons)
            this.poiItems.clear()
            this.poiItems.addAll(allPois.map {
                mapOf(
                    "title" to it.name,
                    "address" to it.address,
                    "distance" to it.poiDetailInfo.distance,
                )
            })
            overlayManager.setPoiResult(result)
            overlayManager.drawOverlays()
            overlayManager.zoomToFitMarkers()
            overlays.addAll(overlayManager.buildOverlayOptions())
            this.points.addAll(allPois.map { it.location })
            moveCenter(defaultLocation)
        } else {
            this.poiItems.clear()
            this.overlays.clear()
            this.points.clear()
        }
    }

    override fun onGetTransitRouteResult(transitRouteResult: TransitRouteResult) {}

    override fun onGetWalkingRouteResult(walkingRouteResult: WalkingRouteResult) {
        this.drawWalkingRoute(walkingRouteResult)
    }

    override fun onMapStatusChange(status: MapStatus?) {}

    /**
     * Keeps the camera centre as left by any movement; a moveCenter command then offsets this
     * target again.
     */
    override fun onMapStatusChangeFinish(status: MapStatus?) {
        if (status != null) {
            centerTarget = status.target
        }
    }

    override fun onMapStatusChangeStart(status: MapStatus?) {}

    override fun onMapStatusChangeStart(status: MapStatus?, reason: Int) {

    }

    /**
     * Finds the first stored option at the tapped marker's position, reports its index to the host
     * and then selects it; a tap that matches no option changes nothing.
     */
    override fun onMarkerClick(marker: Marker?): Boolean {
        if (marker == null) return false

        val index = this.overlays.indexOfFirst {

            val option = it as MarkerOptions

            isSameLocation(option.position, marker.position)
        }

        if (index != -1) {
            eventSink?.success(
                mapOf("type" to 0, "index" to index)
            )
            this.selectMarker(index)
        }
        return false
    }
}
