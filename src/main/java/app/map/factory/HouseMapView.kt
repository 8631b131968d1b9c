/*
 * Hosts a Baidu TextureMapView as a Flutter platform view, driven by a method channel and
 * reporting through an event channel, both named after the view id. Incoming calls move the
 * camera, replace the selected estate ids, draw radius circles, place level-specific text markers,
 * or start a bus line search whose result HouseListAdapter draws. Camera settles, map taps and
 * marker taps become maps keyed by "type" (2, 3 and 1) sent to the event sink, which stays null
 * until Flutter listens, so earlier events are dropped. Marker options and their source data are
 * stored per level in the same order, so a tapped marker's position can be traced back to its data
 * item.
 */
package app.map.factory

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.RotateDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.baidu.ResIds
import app.baidu.ResourceIds
import app.map.overlay.HouseListAdapter
import app.map.util.PoiUtilsKt.isSameLocation
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BaiduMapOptions
import com.baidu.mapapi.map.BitmapDescriptor
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.CircleOptions
import com.baidu.mapapi.map.MapPoi
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.MyLocationConfiguration
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.map.Overlay
import com.baidu.mapapi.map.OverlayOptions
import com.baidu.mapapi.map.Stroke
import com.baidu.mapapi.map.TextureMapView
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.busline.BusLineResult
import com.baidu.mapapi.search.busline.BusLineSearch
import com.baidu.mapapi.search.busline.BusLineSearchOption
import com.baidu.mapapi.search.busline.OnGetBusLineSearchResultListener
import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.utils.DistanceUtil
import com.brarato.yxr_baidu_map.poi.widgets.PositionView
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.EventChannel.EventSink
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.platform.PlatformView

class HouseMapView(
    private val activity: Activity,
    private val messenger: BinaryMessenger?,
    private val viewId: Int,
    options: BaiduMapOptions,
    params: Map<String, Any>
) : PlatformView, MethodCallHandler, EventChannel.StreamHandler, BaiduMap.OnMarkerClickListener,
    OnGetBusLineSearchResultListener {
  
  /**
   * Created on first access; init reaches it through enableMyLocation, after the channels are
   * registered.
   */
  private val mapView by lazy { TextureMapView(activity, options) }
  private val bdMap: BaiduMap by lazy { mapView.map }
  /**
   * Its asynchronous results arrive in onGetBusLineResult.
   */
  private val busLineSearch: BusLineSearch by lazy {
    BusLineSearch.newInstance().apply {
      setOnGetBusLineSearchResultListener(this@HouseMapView)
    }
  }
  private val houseAdapter by lazy { HouseListAdapter(activity, bdMap) }
  
  /**
   * Colors are hex strings without a leading '#', which is added when they are parsed; applyParams
   * replaces these defaults.
   */
  private var selectColor = "FF553F"
  private var normalColor = "3072F6"
  private var lineColor = "3072F6"
  private var myLocationIcon: BitmapDescriptor? = null
  /**
   * Set by showCenterHouses; while null, marker taps and map taps send no events.
   */
  private var currentLevel: Int? = null
  private var eventSink: EventSink? = null
  /**
   * The subway context stored by show_subway is echoed in level 3 marker events.
   */
  private var subwayLineUid: String? = null
  private var subwayCity: String? = null
  private var subwayLineId: Int? = null
  private var lineWidth = 20.0
  /**
   * The last camera-settle event, kept so condition_change can send it again.
   */
  private var conditionParams: Map<String, Any>? = null
  private var subwayMode = false
  /**
   * True when show_subway got no stations; the bus line result then zooms the map to fit its own
   * markers.
   */
  private var noSubwayLines = false
  private var disposed = false
  /**
   * Ids drawn in selectColor by showCenterHouses; a map tap reports type 3 only while this is
   * non-empty.
   */
  private val selectedIds = ArrayList<Int>()
  /**
   * Both maps are keyed by level and hold lists built in the same index order, since the options
   * are produced by mapping over the data.
   */
  private val levelOverlays = HashMap<Int, List<OverlayOptions>>()
  private val levelData = HashMap<Int, List<Map<String, Any>>>()
  /**
   * Overlays returned by addOverlays, kept so the next call can remove them from the map.
   */
  private val markerOverlays = ArrayList<Overlay>()
  private val circleOverlays = ArrayList<Overlay>()
  /**
   * Each entry holds a "latLng" and a "radius"; filled by show_subway and drawn as circles when
   * level 1 markers are shown.
   */
  private val radiusCenters = ArrayList<Map<String, Any>>()
  
  /**
   * The constructor params must hold every key applyParams reads with the exact types it casts to,
   * or construction throws.
   */
  init {
    registerChannels()
    enableMyLocation()
    setupMapListeners()
    applyParams(params)
  }
  
  private fun enableMyLocation() {
    bdMap.isMyLocationEnabled = true
  }
  
  private fun applyParams(map: Map<String, Any>) {
    lineWidth = map["lineWidth"] as Double
    lineColor = map["lineColor"] as String
    selectColor = map["selectColor"] as String
    normalColor = map["normalColor"] as String
    val level = map["fLevel"] as Double
    val longitude = map["longitude"] as String
    val latitude = map["latitude"] as String
    val center = LatLng(
      latitude.toDouble(),
      longitude.toDouble()
    )
    animateToStatus(center, level)
  }
  
  private fun animateToStatus(target: LatLng, zoom: Double) {
    val statusUpdate = MapStatusUpdateFactory.newMapStatus(
      MapStatus.Builder().target(target).zoom(zoom.toFloat()).build()
    )
    bdMap.animateMapStatus(statusUpdate)
  }
  
  /**
   * Inflates the label layout, tints the text view's GradientDrawable background, and snapshots
   * the whole view into a bitmap for a marker.
   */
  @SuppressLint("InflateParams")
  private fun createLabelIcon(
    text: String,
    color: String
  ): BitmapDescriptor {
    val labelView = LayoutInflater.from(activity).inflate(ResourceIds.labelLayout, null)
    labelView.findViewById<TextView>(ResIds.labelText)
      .run {
        (background as GradientDrawable).setColor(Color.parseColor("#$color"))
        this.text = text
      }
    return BitmapDescriptorFactory.fromView(labelView)
  }
  
  /**
   * The text background and the rotated shape inside the image's layer list get the same color, so
   * the bubble and its pointer match.
   */
  @SuppressLint("InflateParams")
  private fun createBubbleIcon(
    text: String,
    color: String
  ): BitmapDescriptor {
    val bubbleView = LayoutInflater.from(activity).inflate(ResourceIds.bubbleLayout, null)
    val bubbleText = bubbleView.findViewById<TextView>(ResIds.bubbleText)
      .also { it.text = text }
    (bubbleText.background as GradientDrawable).setColor(Color.parseColor("#$color"))
    val rotateDrawable =
      (bubbleView.findViewById<ImageView>(ResIds.bubbleImage).drawable as LayerDrawable).findDrawableByLayerId(
        ResIds.bubbleLayerId
      ) as RotateDrawable
    (rotateDrawable.drawable as GradientDrawable).setColor(Color.parseColor("#$color"))
    return BitmapDescriptorFactory.fromView(bubbleView)
  }
  
  /**
   * Missing arguments fall back to 0.0 for coordinates and 16 for zoom. The icon is built once
   * with the selectColor current at the first call and reused afterwards.
   */
  private fun showUserLocation(call: MethodCall) {
    val lat = call.argument<Double>("latitude") ?: 0.0
    val long = call.argument<Double>("longitude") ?: 0.0
    val level = call.argument<Double>("fLevel") ?: 16.0
    bdMap.setMyLocationData(
      MyLocationData.Builder().latitude(lat).longitude(long).build()
    )
    if (myLocationIcon == null) {
      myLocationIcon = createPositionIcon(selectColor)
    }
    bdMap.setMyLocationConfiguration(
      MyLocationConfiguration(null, false, myLocationIcon)
    )
    animateToStatus(LatLng(lat, long), level)
  }
  
  @SuppressLint("InflateParams")
  private fun createPositionIcon(
    color: String
  ): BitmapDescriptor {
    val positionView = LayoutInflater.from(activity).inflate(ResourceIds.positionLayout, null)
    positionView.findViewById<PositionView>(ResIds.positionView).setBgColor("#$color")
    return BitmapDescriptorFactory.fromView(positionView)
  }
  
  /**
   * Only removes the circles from the map; drawCircles empties the list before adding new ones.
   */
  private fun clearCircles() {
    circleOverlays.forEach { it.remove() }
  }
  
  private fun selectEstate(id: Int?) {
    selectedIds.clear()
    id?.let { selectedIds.add(it) }
  }
  
  private fun selectEstates(ids: List<Int>?) {
    selectedIds.clear()
    ids?.let { selectedIds.addAll(it) }
  }
  
  private fun clearMarkers() {
    markerOverlays.forEach { it.remove() }
    markerOverlays.clear()
  }
  
  /**
   * A null level draws nothing but still clears currentLevel, which turns off marker tap events.
   */
  private fun showCenterHouses(call: MethodCall) {
    val level = call.argument<Int>("level")
    currentLevel = level
    if (level != null) {
      val data =
        call.argument<List<Map<String, Any>>>("data") ?: arrayListOf<Map<String, Any>>()
      val overlays = data.map {
        // The id must be an Int to match an entry in selectedIds.
        val color = if (selectedIds.contains(it["id"])) selectColor else normalColor
        // Level 1 gets a bubble with the title only; other levels get a label with count and price
        // on extra lines when present, so title "A", count "12" and no price gives "A\n12".
        if (level == 1) {
          createBubbleIcon(it["showTitle"].toString(), color)
        } else {
          val text = when {
            it["showCount"] != null && it["showPrice"] != null -> "${it["showTitle"]}\n${it["showCount"]}\n${it["showPrice"]}"
            it["showCount"] != null -> "${it["showTitle"]}\n${it["showCount"]}"
            it["showPrice"] != null -> "${it["showTitle"]}\n${it["showPrice"]}"
            else -> it["showTitle"].toString()
          }
          createLabelIcon(text, color)
        }.let {
          MarkerOptions().run {
            icon(it)
          }
        }.run {
          // Each item needs Double "lat" and "lon"; markers are centered on their point.
          position(LatLng(it["lat"] as Double, it["lon"] as Double))
            .zIndex(11)
            .anchor(0.5f, 0.5f)
        }
      }
      this.markerOverlays.forEach { it.remove() }
      this.markerOverlays.clear()
      this.markerOverlays.addAll(bdMap.addOverlays(overlays))
      // Stored so onMarkerClick can map a tapped marker back to its data item.
      this.levelOverlays[level] = overlays
      this.levelData[level] = data
      // Removing this listener first keeps repeated calls from registering it more than once.
      bdMap.removeMarkerClickListener(this)
      bdMap.setOnMarkerClickListener(this)
      // Only level 1 shows the subway radius circles, all drawn with the first entry's radius;
      // every other level removes them.
      if (level == 1 && radiusCenters.isNotEmpty()) {
        drawCircles(radiusCenters.map { it["latLng"] as LatLng }, radiusCenters[0]["radius"] as? Double)
      } else {
        clearCircles()
      }
    }
  }
  
  /**
   * With a null radius or an empty list it returns early and leaves the existing circles in place.
   */
  private fun drawCircles(
    list: List<LatLng>,
    radius: Double?
  ) {
    if (radius == null) return
    if (list.isEmpty()) return
    val overlays = list.map {
      // The fill prefixes the line color with alpha 0x25, so "3072F6" becomes "#253072F6"; the
      // stroke width is lineWidth truncated, 20.0 giving 20.
      CircleOptions()
        .fillColor(Color.parseColor("#25" + lineColor))
        .stroke(Stroke(lineWidth.toInt(), Color.parseColor("#$lineColor")))
        .center(it)
        .radius(radius.toInt())
    }
    this.circleOverlays.forEach { it.remove() }
    this.circleOverlays.clear()
    this.circleOverlays.addAll(bdMap.addOverlays(overlays))
  }
  
  /**
   * Channel names carry the view id so several map views can coexist.
   */
  private fun registerChannels() {
    MethodChannel(messenger, "yxr_bd_map_house_$viewId").setMethodCallHandler(this)
    EventChannel(messenger, "yxr_bd_map_house_event_$viewId").setStreamHandler(this)
  }
  
  private fun setupMapListeners() {
    bdMap.setOnMapClickListener(object : BaiduMap.OnMapClickListener {
      override fun onMapClick(lng: LatLng?) {
        if (currentLevel != null && currentLevel == 1 && selectedIds.isNotEmpty()) {
          eventSink?.success(mapOf("type" to 3))
        }
      }
      
      override fun onMapPoiClick(poi: MapPoi?) {
      }
    })
    bdMap.setOnMapStatusChangeListener(object : BaiduMap.OnMapStatusChangeListener {
      override fun onMapStatusChange(mapStatus: MapStatus) {
      }
      
      override fun onMapStatusChangeFinish(mapStatus: MapStatus) {
        val latLng = mapStatus.target
        // Distance from the center to the northeast corner of the visible bounds, half the visible
        // diagonal, sent as the search radius.
        val radius =
          DistanceUtil.getDistance(latLng, mapStatus.bound.northeast)
        conditionParams = mapOf(
          "type" to 2,
          "isDraw" to false,
          "isSubway" to subwayMode,
          "zoomLevel" to mapStatus.zoom,
          "radius" to radius,
          "latitude" to latLng.latitude,
          "longitude" to latLng.longitude,
          "lineId" to (subwayLineId ?: 0)
        )
        eventSink?.success(conditionParams)
      }
      
      override fun onMapStatusChangeStart(mapStatus: MapStatus) {
      }
      
      override fun onMapStatusChangeStart(
        mapStatus: MapStatus,
        reason: Int
      ) {
      }
    })
  }
  
  override fun getView(): View = mapView
  
  /**
   * Handlers are unregistered through new channel objects with the same names, which address the
   * same channels on the messenger.
   */
  override fun dispose() {
    if (disposed) return
    disposed = true
    MethodChannel(messenger, "yxr_bd_map_house_$viewId").setMethodCallHandler(null)
    EventChannel(messenger, "yxr_bd_map_house_event_$viewId").setStreamHandler(null)
    busLineSearch.destroy()
    mapView.onDestroy()
  }
  
  /**
   * Each handled branch falls through to result.success(null); unknown methods return
   * notImplemented instead.
   */
  override fun onMethodCall(
    call: MethodCall,
    result: MethodChannel.Result
  ) {
    when (call.method) {
      "show_area" -> {
        subwayMode = false
        val lat = call.argument<Double>("latitude") ?: 0.0
        val long = call.argument<Double>("longitude") ?: 0.0
        val level = call.argument<Double>("fLevel") ?: 16.0
        val list = call.argument<List<Int>>("ids")
        // Selection changes only affect marker colors on the next center_houses call.
        houseAdapter.clearOverlays()
        selectEstates(list)
        animateToStatus(LatLng(lat, long), level)
        clearCircles()
      }
      "show_near" -> {
        subwayMode = false
        val lat = call.argument<Double>("latitude") ?: 0.0
        val long = call.argument<Double>("longitude") ?: 0.0
        val level = call.argument<Double>("fLevel") ?: 16.0
        val radius = call.argument<Double>("radius")
        houseAdapter.clearOverlays()
        animateToStatus(LatLng(lat, long), level)
        // Without a radius no circle is drawn and earlier circles stay.
        drawCircles(listOf(LatLng(lat, long)), radius)
      }
      "location_user" -> showUserLocation(call)
      "clear_estate_select" -> selectEstate(null)
      "show_estate" -> {
        val lat = call.argument<Double>("latitude") ?: 0.0
        val long = call.argument<Double>("longitude") ?: 0.0
        val level = call.argument<Double>("fLevel") ?: 16.0
        val id = call.argument<Int>("id")
        // Only whether offsetY is non-zero matters; any non-zero value applies the same fixed
        // shift.
        val offset = call.argument<Double>("offsetY")
        // Move the target slightly south when a vertical offset is requested
        val targetLat = if (offset != null && offset != 0.0) {
          lat - 0.001774
        } else {
          lat
        }
        // A null id clears the selection.
        selectEstate(id)
        animateToStatus(LatLng(targetLat, long), level)
      }
      "center_houses" -> {
        showCenterHouses(call)
      }
      "show_subway" -> {
        subwayMode = true
        val city = call.argument<String>("city")
        val lineSites = call.argument<List<Map<String, Any>>>("lineSites")
        val uid = call.argument<String>("lineUid")
        val radius = call.argument<Double>("radius")
        val lineId = call.argument<Int>("lineId")
        val level = call.argument<Double>("fLevel") ?: 16.0
        noSubwayLines = lineSites == null || lineSites.isEmpty()
        subwayCity = city
        subwayLineId = lineId
        subwayLineUid = uid
        houseAdapter.clearOverlays()
        // Clears every overlay on the map before the line search result is drawn.
        bdMap.clear()
        // The search runs asynchronously and its result is drawn in onGetBusLineResult.
        busLineSearch.searchBusLine(
          BusLineSearchOption().city(city).uid(uid)
        )
        if (lineSites != null && lineSites.isNotEmpty()) {
          val sites = lineSites[0]
          // Every station id must be an Int; all stations become selected and the camera moves to
          // the first one.
          selectEstates(lineSites.map { it["id"] as Int })
          animateToStatus(LatLng(sites["latitude"] as Double, sites["longitude"] as Double), level)
          radiusCenters.clear()
          // Circle centers are rebuilt only when a radius is given; they are drawn later, when
          // level 1 markers are shown.
          if (radius != null)
            lineSites.forEach {
              radiusCenters.add(
                mapOf<String, Any>(
                  "latLng" to LatLng(it["latitude"] as Double, it["longitude"] as Double),
                  "radius" to radius
                )
              )
            }
        } else {
          radiusCenters.clear()
        }
      }
      "clear_subway_annotations" -> {
        clearMarkers()
      }
      "condition_change" -> {
        // Resends the last map status event. It sends nothing before the first status change or
        // while no listener is attached.
        val params = conditionParams ?: return result.success(null)
        val sink = eventSink ?: return result.success(null)
        sink.success(params)
      }
      else -> {
        result.notImplemented()
        return
      }
    }
    result.success(null)
  }
  
  /**
   * Each new listener replaces the previous sink.
   */
  override fun onListen(arguments: Any?, events: EventSink?) {
    eventSink = events
  }
  
  override fun onCancel(arguments: Any?) {
  }
  
  override fun onGetBusLineResult(busLineResult: BusLineResult?) {
    // A null result or one with any error draws nothing.
    if (busLineResult?.error == SearchResult.ERRORNO.NO_ERROR) {
      houseAdapter.clearOverlays()
      houseAdapter.setData(busLineResult)
      houseAdapter.drawOverlays()
      // When stations were given, show_subway already moved the camera, so fitting happens only
      // without them.
      if (noSubwayLines) houseAdapter.zoomToFitMarkers()
    }
  }
  
  override fun onMarkerClick(marker: Marker): Boolean {
    val level = currentLevel ?: return false
    val options = levelOverlays[level] ?: return false
    val markerMap = levelData[level] ?: return false
    // The first stored option at the tapped marker's location gives the index into the data stored
    // for the same level.
    val index = options.indexOfFirst {
      isSameLocation((it as MarkerOptions).position, marker.position)
    }
    if (index != -1 && index < markerMap.size) {
      val markerData = markerMap[index]
      // Level 1 adds name, price and count, levels 2 and 4 send only id and position, level 3 adds
      // the subway context, and any other level sends an empty map.
      val eventData = when (level) {
        1 -> {
          mapOf(
            "type" to 1,
            "level" to level,
            "latitude" to marker.position.latitude,
            "longitude" to marker.position.longitude,
            "id" to markerData["id"],
            "name" to markerData["name"],
            "price" to markerData["minPrice"],
            "count" to markerData["count"]
          )
        }
        2, 4 -> mapOf(
          "type" to 1,
          "level" to level,
          "latitude" to marker.position.latitude,
          "longitude" to marker.position.longitude,
          "id" to markerData["id"]
        )
        3 -> {
          mapOf(
            "type" to 1,
            "level" to level,
            "city" to subwayCity,
            "lineUid" to (subwayLineUid ?: ""),
            "lineId" to (subwayLineId ?: 0),
            "id" to markerData["id"],
            "latitude" to marker.position.latitude,
            "longitude" to marker.position.longitude
          )
        }
        else -> emptyMap()
      }
      eventSink?.success(eventData)
    }
    // Returns false in every case, including after sending an event.
    return false
  }
  
}
