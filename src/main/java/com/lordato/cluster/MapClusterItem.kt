package com.lordato.cluster

import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem

/**
 * One agent or task marker on the dashboard map, drawn with its own icon.
 */
class MapClusterItem(
    lat: Double,
    lng: Double,
    title: String?,
    snippet: String?,
    val icon: BitmapDescriptor
) : ClusterItem {

    private val itemPosition = LatLng(lat, lng)
    private val itemTitle = title
    private val itemSnippet = snippet

    override fun getPosition(): LatLng = itemPosition

    override fun getTitle(): String? = itemTitle

    override fun getSnippet(): String? = itemSnippet

    override fun getZIndex(): Float? = null
}
