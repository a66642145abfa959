package com.lordato.cluster;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

/**
 * Draws each agent item with its own icon, title and snippet; groups use the library's bubbles.
 */
public class AgentClusterRenderer extends DefaultClusterRenderer<MapClusterItem> {

    public AgentClusterRenderer(Context context, GoogleMap map, ClusterManager<MapClusterItem> clusterManager) {
        super(context, map, clusterManager);
    }

    @Override
    protected void onBeforeClusterItemRendered(MapClusterItem item, MarkerOptions markerOptions) {
        markerOptions.icon(item.getIcon()).title(item.getTitle()).snippet(item.getSnippet());
    }
}
