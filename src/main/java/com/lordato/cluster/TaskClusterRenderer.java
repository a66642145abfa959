package com.lordato.cluster;

import android.content.Context;
import android.view.LayoutInflater;

import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.clustering.ClusterManager;

/**
 * Draws the task items like the agent items, each with its own status icon.
 */
public class TaskClusterRenderer extends AgentClusterRenderer {

    public TaskClusterRenderer(Context context, GoogleMap map, ClusterManager<MapClusterItem> clusterManager,
                               LayoutInflater inflater) {
        super(context, map, clusterManager);
    }
}
