package com.lordato.settings

import android.Manifest
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.maps.android.clustering.ClusterManager
import com.lordato.activities.ConsignmentActivity
import com.lordato.activities.HomeActivity
import com.lordato.adapters.CustomInfoWindowAdapter
import com.lordato.cluster.AgentClusterRenderer
import com.lordato.cluster.MapClusterItem
import com.lordato.cluster.TaskClusterRenderer
import com.lordato.enums.TaskStatusDisplay
import com.lordato.helpers.AppUtils
import com.lordato.helpers.ViewUtils2
import com.lordato.helpers.dialogs.LoadingDialog
import com.lordato.listeners.MapNotificationListener
import com.lordato.listeners.SearchListener
import com.lordato.models.Available
import com.lordato.models.MerchantList.Merchant
import com.lordato.models.agentdetails.Job
import com.lordato.models.dashboard.DashboardData
import com.lordato.models.dashboard.DashboardResponse
import com.lordato.models.dashboard.TasksItem
import com.lordato.models.driverAppSettings.DriverAppSetting
import com.lordato.models.driverAppSettings.DriverAppSettingsBody
import com.lordato.models.userdata.DashboardSettings
import com.lordato.models.userdata.UserExtras
import com.lordato.prefs.DashboardCache
import com.lordato.prefs.AppSettings
import com.lordato.prefs.TextFormatter
import com.lordato.retrofit2.ApiCallback
import com.lordato.retrofit2.ApiClient
import com.lordato.retrofit2.ApiError
import com.lordato.retrofit2.BaseResponse
import com.lordato.retrofit2.RequestParams
import com.wewe.manager.R
import retrofit2.Call
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Map of agents and tasks, with filter toggles that are saved to the dashboard settings.
 */
class AgentDetailsMapFragment2 : AgentsBaseFragment(), OnMapReadyCallback, SearchListener, MapNotificationListener {

    /**
     * Set only in onMapReady, so it stays null until the map callback arrives. Until then, every
     * updateMapMarkers call made with it does nothing, because that method needs a non-null map.
     * initClusterManagers and updateMapMarkers dereference it with !!, which is only reached after
     * that check has passed.
     */
    private var mMap: GoogleMap? = null

    // Cluster helpers
    private var agentClusterManager: ClusterManager<MapClusterItem>? = null
    /**
     * updateMapMarkers creates both managers again on every redraw when either clustering flag is
     * 1. When both flags are 0, it sets both to null, so their items never outlive one redraw.
     */
    private var taskClusterManager: ClusterManager<MapClusterItem>? = null

    /**
     * A scratch holder that updateMapMarkers overwrites for each plain marker before adding it.
     * Its value after a redraw is just the last marker built.
     */
    private var marker: MarkerOptions? = null
    /**
     * Read from the "merchant_id" argument in onCreateView, and newInstance does not put that key.
     * It stays null unless the arguments come from another source; loadDashboardData adds merchant
     * parameters only when it is non-null.
     */
    private var merchant: Merchant? = null
    /**
     * Filled from DashboardCache or from the loadDashboardData response. updateMapMarkers reads it
     * with !! inside its try block, so while it is null the redraw stops right after the map is
     * cleared and the exception is printed.
     */
    private var dashboardData: DashboardData? = null

    // Map filter views
    private lateinit var tvMapFilter: AppCompatTextView
    /**
     * llMapFilter is the panel holding the filter rows and is shown or hidden as a whole.
     * llMapFilterToggle is its container, whose background and width change with that state.
     */
    private lateinit var llMapFilter: LinearLayoutCompat
    private lateinit var llMapFilterToggle: LinearLayoutCompat
    /**
     * Each checkbox mirrors one 0/1 flag below and one setting stored on the server. Changing
     * isChecked after setFilterListeners has run posts that setting.
     */
    private lateinit var cbShowDarkMap: MaterialCheckBox
    private lateinit var cbHideBusyDriver: MaterialCheckBox
    private lateinit var cbHideOfflineDrivers: MaterialCheckBox
    private lateinit var cbHideCompletedTasks: MaterialCheckBox
    private lateinit var cbShowTasksInClusters: MaterialCheckBox
    private lateinit var cbShowDriversInClusters: MaterialCheckBox

    // Map filter click listener
    private val filterClickListener = View.OnClickListener { view ->
        when (view.id) {
            // Toggles the panel. If it is open, it hides it, shows the up arrow and the closed
            // background, and shrinks the container to wrap its content. If it is closed, it shows
            // it, shows the down arrow and the open background, and stretches the container to the
            // parent width.
            R.id.tvMapFilter -> {
                // The cast needs llMapFilterToggle to sit inside a LinearLayoutCompat, otherwise a
                // ClassCastException is thrown.
                val layoutParams = llMapFilterToggle.layoutParams as LinearLayoutCompat.LayoutParams
                if (llMapFilter.visibility == View.VISIBLE) {
                    llMapFilter.visibility = View.GONE
                    ViewUtils2.setDrawablesWithBounds(0, 0, R.drawable.ic_arrow_up, 0, tvMapFilter)
                    llMapFilterToggle.setBackgroundResource(R.drawable.map_filter_bg_closed)
                    layoutParams.width = LinearLayoutCompat.LayoutParams.WRAP_CONTENT
                    // The params object is assigned back so the view requests a new layout;
                    // changing its width field alone does not trigger one.
                    llMapFilterToggle.layoutParams = layoutParams
                } else {
                    llMapFilter.visibility = View.VISIBLE
                    ViewUtils2.setDrawablesWithBounds(0, 0, R.drawable.ic_arrow_down, 0, tvMapFilter)
                    llMapFilterToggle.setBackgroundResource(R.drawable.map_filter_bg_open)
                    layoutParams.width = LinearLayoutCompat.LayoutParams.MATCH_PARENT
                    llMapFilterToggle.layoutParams = layoutParams
                }
            }
            // Tapping a label flips its checkbox, which fires that box's change listener. Tapping
            // the text therefore posts the setting exactly as tapping the box does.
            R.id.tvShowDarkMap -> {
                cbShowDarkMap.isChecked = !cbShowDarkMap.isChecked
            }
            R.id.tvHideBusyDriver -> {
                cbHideBusyDriver.isChecked = !cbHideBusyDriver.isChecked
            }
            R.id.tvHideOfflineDrivers -> {
                cbHideOfflineDrivers.isChecked = !cbHideOfflineDrivers.isChecked
            }
            R.id.tvHideCompletedTasks -> {
                cbHideCompletedTasks.isChecked = !cbHideCompletedTasks.isChecked
            }
            R.id.tvShowTasksInClusters -> {
                cbShowTasksInClusters.isChecked = !cbShowTasksInClusters.isChecked
            }
            R.id.tvShowDriversInClusters -> {
                cbShowDriversInClusters.isChecked = !cbShowDriversInClusters.isChecked
            }
        }
    }

    // Map filter State flags
    private var isDarkMapMode = 0
    /**
     * 0/1 flags read by updateMapMarkers and loadDashboardData. onCreateView overwrites these
     * defaults from stored user data; the default of 1 here matches the fallback used there when
     * no dashboard settings are stored.
     */
    private var isOfflineDriverHidden = 1
    private var isBusyDriverHidden = 0
    /**
     * This flag is the inverse of the "hide completed tasks" checkbox and of the stored
     * hasCompletedTasks value. 1 means completed jobs are requested and drawn.
     */
    private var isCompletedTasksShown = 1
    private var isTasksClustersEnabled = 0
    private var isAgentClustersEnabled = 0

    /**
     * Comes from the arguments, or from the current time when there are no arguments. It is
     * replaced by HomeActivity's selected date on every resume and sent as the "date" parameter by
     * loadDashboardData.
     */
    private var mSelectedDate: Date? = null
    /**
     * Set in onAttach. The checkbox callbacks, the posting helpers and the cluster setup use it,
     * so reading it before attach throws.
     */
    private lateinit var mContext: Context

    companion object {
        /**
         * The date is stored under "selected_date" and may be null. Because the bundle itself
         * still exists, onCreateView then takes the let branch and leaves mSelectedDate null
         * instead of defaulting to now.
         */
        @JvmStatic
        fun newInstance(date: Date?): AgentDetailsMapFragment2 {
            val newFragment = AgentDetailsMapFragment2()
            val bundle = Bundle()
            bundle.putSerializable("selected_date", date)
            newFragment.arguments = bundle
            return newFragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    /**
     * Steps run in this order: bind views, request the map, register with the host activity, read
     * the arguments, seed the flags and checkboxes from stored user data, attach the checkbox
     * listeners, then take cached data or fetch it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate layout
        val view = inflater.inflate(R.layout.fragment_agent_details_map, container, false)

        // Find views by id
        tvMapFilter = view.findViewById(R.id.tvMapFilter)
        llMapFilter = view.findViewById(R.id.llMapFilter)
        llMapFilterToggle = view.findViewById(R.id.llMapFilterToggle)
        val tvShowDarkMap: AppCompatTextView = view.findViewById(R.id.tvShowDarkMap)
        val tvHideBusyDriver: AppCompatTextView = view.findViewById(R.id.tvHideBusyDriver)
        val tvHideOfflineDrivers: AppCompatTextView = view.findViewById(R.id.tvHideOfflineDrivers)
        val tvHideCompletedTasks: AppCompatTextView = view.findViewById(R.id.tvHideCompletedTasks)
        val tvShowTasksInClusters: AppCompatTextView = view.findViewById(R.id.tvShowTasksInClusters)
        val tvShowDriversInClusters: AppCompatTextView = view.findViewById(R.id.tvShowDriversInClusters)

        // The map filter checkboxes
        cbShowDarkMap = view.findViewById(R.id.cbShowDarkMap)
        cbHideBusyDriver = view.findViewById(R.id.cbHideBusyDriver)
        cbHideOfflineDrivers = view.findViewById(R.id.cbHideOfflineDrivers)
        cbHideCompletedTasks = view.findViewById(R.id.cbHideCompletedTasks)
        cbShowTasksInClusters = view.findViewById(R.id.cbShowTasksInClusters)
        cbShowDriversInClusters = view.findViewById(R.id.cbShowDriversInClusters)

        if (activity != null) {
            // The map fragment may be absent from the layout
            val mapFragment: SupportMapFragment? = childFragmentManager.findFragmentById(R.id.map_fragment) as SupportMapFragment?
            mapFragment?.getMapAsync(this)

            when (activity) {
                is HomeActivity -> {
                    // Only HomeActivity and ConsignmentActivity hosts get this fragment added as a
                    // listener; any other host registers nothing.
                    val homeActivity = requireActivity() as HomeActivity
                    homeActivity.addListener(this)
                }
                is ConsignmentActivity -> {
                    val consignmentActivity = requireActivity() as ConsignmentActivity
                    consignmentActivity.addListener(this)
                }
            }
        }

        // The let block ends in an assignment, so it yields Unit and the run branch executes only
        // when arguments is null. When a bundle exists but lacks a key, the matching value is
        // simply null.
        arguments?.let {
            merchant = it.getParcelable<Merchant>("merchant_id")
            mSelectedDate = it.getSerializable("selected_date") as Date?
        } ?: run {
            // Without arguments, the map shows the data for the current moment.
            mSelectedDate = Calendar.getInstance().time
        }

        val userData = AppSettings.getUserData(activity)
        isDarkMapMode = userData.data.mapTheme
        // When dashboardSettings is null, the agent flags fall back to clustering off (0), offline
        // agents hidden (1) and busy agents shown (0).
        isAgentClustersEnabled = userData.data.userExtras.dashboardSettings?.isAgentClustering ?: 0
        isOfflineDriverHidden = userData.data.userExtras.dashboardSettings?.hideInactiveAgentMarker ?: 1
        isBusyDriverHidden = userData.data.userExtras.dashboardSettings?.hideBusyAgentMarker ?: 0
        // For example, a stored hasCompletedTasks of 1 gives isCompletedTasksShown 0, which leaves
        // "hide completed tasks" checked. Any other stored value gives 1 and an unchecked box.
        isCompletedTasksShown = if (userData.data.hasCompletedTasks == 1) 0 else 1
        isTasksClustersEnabled = userData.data.isClusteringEnabled

        // apply check states
        cbShowDarkMap.isChecked = isDarkMapMode == 1
        cbHideBusyDriver.isChecked = isBusyDriverHidden == 1
        cbHideOfflineDrivers.isChecked = isOfflineDriverHidden == 1
        cbHideCompletedTasks.isChecked = isCompletedTasksShown == 0
        cbShowTasksInClusters.isChecked = isTasksClustersEnabled == 1
        cbShowDriversInClusters.isChecked = isAgentClustersEnabled == 1
        // The six isChecked assignments above fire no listener, because none is attached yet.
        // Calling this before them would post every stored value back to the server on each view
        // creation.
        setFilterListeners()

        // Load cached dashboardData or fetch
        if (DashboardCache.dashboardData != null) {
            // Cached data is used without a request. It is drawn later by onResume or onMapReady,
            // once the map exists.
            this.dashboardData = DashboardCache.dashboardData
        } else {
            // This request's callback redraws through mMap, so if the map is not ready when the
            // response arrives, nothing is drawn until the next redraw.
            loadDashboardData()
        }

        // Set click listeners
        AppUtils.setAllOnClickListeners(
            filterClickListener,
            tvMapFilter,
            tvShowDarkMap,
            tvHideBusyDriver,
            tvHideOfflineDrivers,
            tvHideCompletedTasks,
            tvShowTasksInClusters,
            tvShowDriversInClusters
        )

        return view
    }

    /**
     * Only stores the date; no reload happens here. The next loadDashboardData call uses it, and
     * onResume replaces it when the host is HomeActivity.
     */
    fun setSelectedDate(mSelectedDate: Date?) {
        this.mSelectedDate = mSelectedDate
    }

    override fun onResume() {
        super.onResume()
        // onResume marks the cache visible, refreshes the date from HomeActivity, then takes the
        // cached dashboard data and redraws.
        DashboardCache.setVisible(true)
        if (activity is HomeActivity) {
            val homeActivity: HomeActivity = activity as HomeActivity
            mSelectedDate = homeActivity.selectedDate
        }
        // The cached value replaces whatever loadDashboardData stored earlier, including a null
        // cache value.
        this.dashboardData = DashboardCache.dashboardData
        updateMapMarkers(mMap)
    }

    /**
     * Called through MapNotificationListener by the activity it registered with. It redraws from
     * the cache the same way onResume does, but keeps the current date.
     */
    override fun onDashboardRefresh() {
        this.dashboardData = DashboardCache.dashboardData
        updateMapMarkers(mMap)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        try {
            // Stored before anything else so that updateMapMarkers and configureMap, which go
            // through mMap, see this instance.
            mMap = googleMap
            // When the permission check returns false, the location and zoom controls keep the
            // map's defaults, but markers and styling still run.
            if (requestLocationPermission()) {
                try {
                    // enable UI interactions only if permission granted
                    googleMap.uiSettings.isMyLocationButtonEnabled = true
                    googleMap.uiSettings.isIndoorLevelPickerEnabled = false
                    googleMap.uiSettings.isZoomControlsEnabled = true
                    // configureMap runs after this and turns the compass off again. With
                    // permission granted, the compass ends up disabled.
                    googleMap.uiSettings.isCompassEnabled = true
                    // Enabling the my-location layer throws SecurityException without the location
                    // permission; the inner catch keeps marker drawing going.
                    googleMap.isMyLocationEnabled = true
                } catch (ex: SecurityException) {
                    ex.printStackTrace()
                }
            }

            updateMapMarkers(googleMap)

            // configure style & UI
            configureMap()

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    // Checkbox listeners, attached after the stored states are applied
    private fun setFilterListeners() {
        // Every listener follows the same pattern: post the new value, and on success update the
        // stored user data (and, for five of the six, the local flag), then reload or restyle; on
        // error call revertFilter. Dark map, completed tasks and task clustering go through
        // postDashboardAction; busy, offline and agent clustering go through
        // postDriverAppSettings.
        cbShowDarkMap.setOnCheckedChangeListener { _, isChecked ->
            postDashboardAction("map_theme", if (isChecked) 1 else 0, object : ResultCallback {
                override fun onSuccess(baseModel: BaseResponse?) {
                    val userData = AppSettings.getUserData(mContext)
                    // Only the stored mapTheme changes here, not isDarkMapMode. The style is
                    // applied straight to the current map, while configureMap keeps reading the
                    // field.
                    userData.data.mapTheme = if (isChecked) 1 else 0
                    AppSettings.setUserDetails(mContext, userData)
                    if (isChecked) {
                        mMap?.setMapStyle(MapStyleOptions.loadRawResourceStyle(mContext, R.raw.map_style_dark))
                    } else {
                        mMap?.setMapStyle(MapStyleOptions.loadRawResourceStyle(mContext, R.raw.map_style))
                    }
                }
                override fun onError(error: ApiError?) { revertFilter(cbShowDarkMap, isChecked) }
            })
        }
        cbHideBusyDriver.setOnCheckedChangeListener { _, isChecked ->
            postDriverAppSettings("hide_busy_agent_marker", if (isChecked) 1 else 0, object : ResultCallback {
                override fun onSuccess(baseModel: BaseResponse?) {
                    // The flag is changed only after the server accepts the value, so a failed
                    // post leaves both the flag and, through revertFilter, the checkbox unchanged.
                    isBusyDriverHidden = if (isChecked) 1 else 0
                    val userData = AppSettings.getUserData(mContext)
                    // A missing settings object is created, and the whole chain is written back.
                    // This way the next onCreateView finds hideBusyAgentMarker in storage.
                    val dashboardSettings =
                        userData.data.userExtras.dashboardSettings ?: DashboardSettings()
                    dashboardSettings.hideBusyAgentMarker = if (isChecked) 1 else 0
                    val userExtras = userData.data.userExtras ?: UserExtras()
                    userExtras.dashboardSettings = dashboardSettings
                    userData.data.userExtras = userExtras
                    AppSettings.setUserDetails(mContext, userData)
                    // The busy filter is not a request parameter. The reload fetches the same kind
                    // of data, and updateMapMarkers drops busy agents by reading
                    // isBusyDriverHidden.
                    loadDashboardData()
                }
                override fun onError(error: ApiError?) { revertFilter(cbHideBusyDriver, isChecked) }
            })
        }
        cbHideOfflineDrivers.setOnCheckedChangeListener { _, isChecked ->
            postDriverAppSettings("hide_inactive_agent_marker", if (isChecked) 1 else 0, object : ResultCallback {
                override fun onSuccess(baseModel: BaseResponse?) {
                    // Unlike the busy flag, this one reaches the server: loadDashboardData turns
                    // it into the "is_offline" parameter.
                    isOfflineDriverHidden = if (isChecked) 1 else 0
                    val userData = AppSettings.getUserData(mContext)
                    val dashboardSettings =
                        userData.data.userExtras.dashboardSettings ?: DashboardSettings()
                    dashboardSettings.hideInactiveAgentMarker = if (isChecked) 1 else 0
                    val userExtras = userData.data.userExtras ?: UserExtras()
                    userExtras.dashboardSettings = dashboardSettings
                    userData.data.userExtras = userExtras
                    AppSettings.setUserDetails(mContext, userData)
                    // Reloads so that offline agents are fetched or left out under the new
                    // "is_offline" value.
                    loadDashboardData()
                }
                override fun onError(error: ApiError?) { revertFilter(cbHideOfflineDrivers, isChecked) }
            })
        }
        cbHideCompletedTasks.setOnCheckedChangeListener { _, isChecked ->
            postDashboardAction("has_completed_tasks", if (isChecked) 1 else 0, object : ResultCallback {
                override fun onSuccess(baseModel: BaseResponse?) {
                    val userData = AppSettings.getUserData(mContext)
                    // Stored with the checkbox's sense, so 1 means hide, matching how onCreateView
                    // reads it back.
                    userData.data.hasCompletedTasks = if (isChecked) 1 else 0
                    AppSettings.setUserDetails(mContext, userData)
                    // The field keeps the inverse sense. For example, checking the box posts 1,
                    // stores hasCompletedTasks 1, sets isCompletedTasksShown 0, and the reload
                    // sends get_completed_tasks 0.
                    isCompletedTasksShown = if (!isChecked) 1 else 0
                    loadDashboardData()
                }
                override fun onError(error: ApiError?) { revertFilter(cbHideCompletedTasks, isChecked) }
            })
        }
        cbShowTasksInClusters.setOnCheckedChangeListener { _, isChecked ->
            postDashboardAction("is_clustering_enabled", if (isChecked) 1 else 0, object : ResultCallback {
                override fun onSuccess(baseModel: BaseResponse?) {
                    // Task clustering also needs more than 150 tasks in updateMapMarkers, so
                    // turning this on may leave the markers unclustered.
                    isTasksClustersEnabled = if (isChecked) 1 else 0
                    val userData = AppSettings.getUserData(mContext)
                    userData.data.isClusteringEnabled = if (isChecked) 1 else 0
                    AppSettings.setUserDetails(mContext, userData)
                    loadDashboardData()
                }
                override fun onError(error: ApiError?) { revertFilter(cbShowTasksInClusters, isChecked) }
            })
        }
        cbShowDriversInClusters.setOnCheckedChangeListener { _, isChecked ->
            postDriverAppSettings("is_agent_clustering", if (isChecked) 1 else 0, object : ResultCallback {
                override fun onSuccess(baseModel: BaseResponse?) {
                    // Turning this on makes every later redraw create both cluster managers and
                    // put agents into agentClusterManager.
                    isAgentClustersEnabled = if (isChecked) 1 else 0
                    val userData = AppSettings.getUserData(mContext)
                    val dashboardSettings =
                        userData.data.userExtras.dashboardSettings ?: DashboardSettings()
                    dashboardSettings.isAgentClustering = if (isChecked) 1 else 0
                    val userExtras = userData.data.userExtras ?: UserExtras()
                    userExtras.dashboardSettings = dashboardSettings
                    userData.data.userExtras = userExtras
                    AppSettings.setUserDetails(mContext, userData)
                    loadDashboardData()
                }
                override fun onError(error: ApiError?) { revertFilter(cbShowDriversInClusters, isChecked) }
            })
        }
    }

    // Restores a checkbox to its previous state without posting the setting again
    private fun revertFilter(checkBox: MaterialCheckBox, isChecked: Boolean) {
        // The listener is detached first, so setting isChecked back does not post the setting
        // again or call this method in a loop. For example, a failed check (isChecked true) sets
        // the box back to false silently.
        checkBox.setOnCheckedChangeListener(null)
        checkBox.isChecked = !isChecked
        // Reattaches listeners to all six checkboxes, replacing the existing ones, which leaves
        // the other boxes' behaviour unchanged.
        setFilterListeners()
    }

    // Separate helper to (re)configure cluster managers and renderers
    private fun initClusterManagers() {
        // create cluster managers with the GoogleMap instance
        agentClusterManager = ClusterManager(mContext, mMap)
        taskClusterManager = ClusterManager(mContext, mMap)

        // One idle listener forwards to both managers so agents and tasks both recluster whenever
        // the camera stops. It replaces any idle listener set before on this map.
        mMap!!.setOnCameraIdleListener {
            // Let the cluster manager recalc markers/clusters using camera viewport
            agentClusterManager?.onCameraIdle()
            taskClusterManager?.onCameraIdle()
        }

        // Disable cluster animations
        agentClusterManager!!.setAnimation(false)
        taskClusterManager!!.setAnimation(false)

        // Custom renderers for agents and tasks
        agentClusterManager!!.setRenderer(AgentClusterRenderer(mContext.applicationContext, mMap, agentClusterManager))
        // Both renderers receive the application context and their own manager; the task renderer
        // also receives this fragment's layoutInflater.
        taskClusterManager!!.setRenderer(TaskClusterRenderer(mContext.applicationContext, mMap, taskClusterManager, layoutInflater))
    }

    /**
     * Redraws agent and task markers on the given map, clustered when enabled.
     */
    private fun updateMapMarkers(googleMap: GoogleMap?) {
        // Nothing happens while the fragment is detached or the map is not ready. The work is
        // posted to the UI thread, because loadDashboardData's network callback also calls this
        // method.
        if (activity != null && googleMap != null) {
            requireActivity().runOnUiThread {
                try {
                    // Clearing first keeps repeated redraws from stacking markers. It also means
                    // the map is left empty if any later step throws.
                    googleMap.clear()

                    // prepare cluster manager(s)
                    if (isAgentClustersEnabled == 1 || isTasksClustersEnabled == 1) {
                        // Either flag creates both managers. For example, with only task
                        // clustering on, agentClusterManager exists but gets no items, because
                        // agents are then drawn as plain markers.
                        initClusterManagers()
                    } else {
                        agentClusterManager = null
                        taskClusterManager = null
                        // When clustering is off, the idle listener is removed so discarded
                        // managers receive no more camera events.
                        mMap!!.setOnCameraIdleListener(null)
                    }

                    // AGENTS
                    if (isAgentClustersEnabled == 1) {
                        // Agent rules, checked in order: status 0 is always shown; status 1 is
                        // shown unless busy agents are hidden; status 2 or 3 is shown only when
                        // offline agents are not hidden. Any other status, or a status whose
                        // branch is switched off, adds nothing.
                        for (i in 0 until dashboardData!!.fleet.size) {
                            val available: Available = dashboardData!!.fleet[i]
                            if (AppUtils.isNullOrEmpty(available.latitude)) continue
                            when {
                                // ONLINE
                                available.status == 0 -> {
                                    val clusterItem = MapClusterItem(
                                        available.latitude.toDouble(),
                                        available.longitude.toDouble(),
                                        available.fleetName,
                                        statusLabel(available.status),
                                        BitmapDescriptorFactory.fromResource(R.drawable.ic_agent_online)
                                    )
                                    agentClusterManager!!.addItem(clusterItem)
                                }
                                // BUSY
                                !(isBusyDriverHidden == 1) && available.status == 1 -> {
                                    // The snippet comes from statusLabel with the same status
                                    // code, so here it always reads "Busy".
                                    val clusterItem = MapClusterItem(
                                        available.latitude.toDouble(),
                                        available.longitude.toDouble(),
                                        available.fleetName,
                                        statusLabel(available.status),
                                        BitmapDescriptorFactory.fromResource(R.drawable.ic_agent_busy)
                                    )
                                    agentClusterManager!!.addItem(clusterItem)
                                }
                                // OFFLINE / INACTIVE
                                isOfflineDriverHidden == 0 && (available.status == 2 || available.status == 3) -> {
                                    // Status 2 and status 3 share the offline icon, but their
                                    // snippets differ, "Offline" and "Inactive", through
                                    // statusLabel.
                                    val clusterItem = MapClusterItem(
                                        available.latitude.toDouble(),
                                        available.longitude.toDouble(),
                                        available.fleetName,
                                        statusLabel(available.status),
                                        BitmapDescriptorFactory.fromResource(R.drawable.ic_agent_offline)
                                    )
                                    agentClusterManager!!.addItem(clusterItem)
                                }
                            }
                        }
                        // Nothing appears on the map until cluster() runs, because the manager
                        // renders its added items in this call.
                        agentClusterManager!!.cluster()
                    } else {
                        // Same status rules as the clustered branch, drawn as plain markers whose
                        // title is the fleet name and whose snippet is the status label.
                        for (i in 0 until dashboardData!!.fleet.size) {
                            val available: Available = dashboardData!!.fleet[i]
                            if (!AppUtils.isNullOrEmpty(available.latitude)) {
                                when {
                                    available.status == 0 -> {
                                        // The camera jumps to each online agent at zoom 17, so
                                        // with several online agents the last one in fleet order
                                        // decides the view. If tasks exist, the bounds animation
                                        // below then overrides it.
                                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(available.latitude.toDouble(),
                                            available.longitude.toDouble()), 17f))

                                        val options = MarkerOptions()
                                        options
                                            .position(
                                                LatLng(
                                                    available.latitude.toDouble(),
                                                    available.longitude.toDouble()
                                                )
                                            )
                                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_agent_online))
                                            .title(available.fleetName)
                                            .snippet(statusLabel(available.status))
                                        // googleMap.addMarker is the same map as mMap in every
                                        // call made in this class.
                                        marker = options
                                        googleMap.addMarker(marker!!)
                                    }
                                    !(isBusyDriverHidden == 1) && available.status == 1 -> {
                                        val options = MarkerOptions()
                                        options
                                            .position(
                                                LatLng(
                                                    available.latitude.toDouble(),
                                                    available.longitude.toDouble()
                                                )
                                            )
                                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_agent_busy))
                                            .title(available.fleetName)
                                            .snippet(statusLabel(available.status))
                                        marker = options
                                        googleMap.addMarker(marker!!)
                                    }
                                    isOfflineDriverHidden == 0 && (available.status == 2 || available.status == 3) -> {
                                        val options = MarkerOptions()
                                        options
                                            .position(
                                                LatLng(
                                                    available.latitude.toDouble(),
                                                    available.longitude.toDouble()
                                                )
                                            )
                                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_agent_offline))
                                            .title(available.fleetName)
                                            .snippet(statusLabel(available.status))
                                        marker = options
                                        googleMap.addMarker(marker!!)
                                    }
                                }
                            }
                        }
                    }
                    // TASKS
                    if (AppUtils.hasItems(dashboardData!!.tasks)) {
                        // 50 px of padding on every side keeps markers near the edge of the bounds
                        // from sitting under the map's border; newLatLngBounds below adds no extra
                        // padding on top of this.
                        googleMap.setPadding(50, 50, 50, 50)
                        val latLngBoundsBuilder = LatLngBounds.Builder()
                        // The size counts TasksItem entries, not jobs. For example, 150 tasks with
                        // clustering on still give plain markers, and taskClusterManager is
                        // created but stays empty.
                        if (isTasksClustersEnabled == 1 && dashboardData!!.tasks.size > 150) {
                            for (i in 0 until dashboardData!!.tasks.size) {
                                val task: TasksItem = dashboardData!!.tasks[i]
                                for (j in 0 until task.jobs.size) {
                                    val job: Job = task.jobs[j]
                                    // A job is skipped only when completed tasks are hidden and
                                    // its status equals the SUCCESSFUL code; every other status is
                                    // always drawn.
                                    if (isCompletedTasksShown == 1 || job.jobStatus != TaskStatusDisplay.SUCCESSFUL.code) {
                                        // A null jobStatus throws here, and the outer catch ends
                                        // the redraw, including the camera fit.
                                        val status = TaskStatusDisplay.fromCode(job.jobStatus!!)
                                        val headerText = resources
                                            .getString(status.textResId).uppercase(Locale.getDefault())
                                        // jobType 0 uses the status's pickup icon, 1 its delivery
                                        // icon, and 2 or 3 its appointment icon. Any other type
                                        // gets no item and does not widen the bounds. Every type's
                                        // title shows jobPickupAddress.
                                        when (job.jobType) {
                                            0 -> {
                                                val clusterItem = MapClusterItem(
                                                    lat = job.latitude.toDouble(),
                                                    lng = job.longitude.toDouble(),
                                                    title = "#${job.jobId} $headerText\n${job.jobPickupAddress}",
                                                    snippet = job.fleetName,
                                                    icon = BitmapDescriptorFactory.fromResource(
                                                        status.pickupDrawableResId              )
                                                )
                                                // Clustered task items carry fleetName as their
                                                // snippet; the plain task markers below have no
                                                // snippet.
                                                taskClusterManager!!.addItem(clusterItem)
                                                // Every drawn job widens the bounds, so the final
                                                // camera frames all visible jobs.
                                                latLngBoundsBuilder.include(clusterItem.position)
                                            }
                                            1 -> {
                                                val clusterItem = MapClusterItem(
                                                    lat = job.latitude.toDouble(),
                                                    lng = job.longitude.toDouble(),
                                                    title = "#${job.jobId} $headerText\n${job.jobPickupAddress}",
                                                    snippet = job.fleetName,
                                                    icon = BitmapDescriptorFactory.fromResource(status.deliveryDrawableResId)
                                                )
                                                taskClusterManager!!.addItem(clusterItem)
                                                latLngBoundsBuilder.include(clusterItem.position)
                                            }
                                            2,3 -> {
                                                val clusterItem = MapClusterItem(
                                                    lat = job.latitude.toDouble(),
                                                    lng = job.longitude.toDouble(),
                                                    title = "#${job.jobId} $headerText\n${job.jobPickupAddress}",
                                                    snippet = job.fleetName,
                                                    icon = BitmapDescriptorFactory.fromResource(status.appointmentDrawableResId)
                                                )
                                                taskClusterManager!!.addItem(clusterItem)
                                                latLngBoundsBuilder.include(clusterItem.position)
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            for (i in 0 until dashboardData!!.tasks.size) {
                                val task: TasksItem = dashboardData!!.tasks[i]
                                for (j in 0 until task.jobs.size) {
                                    val job: Job = task.jobs[j]
                                    // Same completed-job filter and type mapping as the clustered
                                    // branch, drawn as individual markers.
                                    if (isCompletedTasksShown == 1 || job.jobStatus != TaskStatusDisplay.SUCCESSFUL.code) {
                                        val status = TaskStatusDisplay.fromCode(job.jobStatus!!)
                                        val headerText = resources
                                            .getString(status.textResId).uppercase(Locale.getDefault())
                                        when (job.jobType) {
                                            0 -> {
                                                // The marker is built and stored before its position
                                                // is read for the bounds; the same options object is
                                                // then added to the map.
                                                marker = MarkerOptions()
                                                    .position(
                                                        LatLng(
                                                            job.latitude.toDouble(),
                                                            job.longitude.toDouble()
                                                        )
                                                    )
                                                    .icon(BitmapDescriptorFactory.fromResource(status.pickupDrawableResId))
                                                    .title("#${job.jobId} $headerText\n${job.jobPickupAddress}")
                                                latLngBoundsBuilder.include(marker!!.position)
                                                googleMap.addMarker(marker!!)
                                            }
                                            1 -> {
                                                marker = MarkerOptions()
                                                    .position(
                                                        LatLng(
                                                            job.latitude.toDouble(),
                                                            job.longitude.toDouble()
                                                        )
                                                    )
                                                    .icon(BitmapDescriptorFactory.fromResource(status.deliveryDrawableResId))
                                                    .title("#${job.jobId} $headerText\n${job.jobPickupAddress}")
                                                latLngBoundsBuilder.include(marker!!.position)
                                                googleMap.addMarker(marker!!)
                                            }
                                            2, 3 -> {
                                                marker = MarkerOptions()
                                                    .position(
                                                        LatLng(
                                                            job.latitude.toDouble(),
                                                            job.longitude.toDouble()
                                                        )
                                                    )
                                                    .icon(BitmapDescriptorFactory.fromResource(status.appointmentDrawableResId))
                                                    .title("#${job.jobId} $headerText\n${job.jobPickupAddress}")
                                                latLngBoundsBuilder.include(marker!!.position)
                                                googleMap.addMarker(marker!!)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // The custom info window adapter is set only when tasks exist, so on a map
                        // with agents only, the default info window is used.
                        mMap!!.setInfoWindowAdapter(CustomInfoWindowAdapter(activity))
                        // LatLngBounds.Builder.build throws IllegalStateException when no point
                        // was included. For example, if every job is completed and hidden, or has
                        // an unmapped type, the outer catch skips the camera move.
                        val bounds = latLngBoundsBuilder.build()
                        // The camera animation runs after any moveCamera made for online agents,
                        // so the task bounds decide where the camera ends up.
                        val cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds,0)
                        googleMap.animateCamera(cameraUpdate)
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }
    }

    // Saves a dashboard setting through the driver app settings API
    private fun postDriverAppSettings(
        settingName: String,
        value: Int,
        callback: ResultCallback
    ) {
        // The request always carries a single setting, under the settings type
        // "dashboard_settings".
        val setting = DriverAppSetting(settingName, value)
        val settingList = java.util.ArrayList<DriverAppSetting>()
        settingList.add(setting)

        val setDriverAppSettingsBody = DriverAppSettingsBody()
        setDriverAppSettingsBody.accessToken = AppSettings.getAccessToken(mContext)
        setDriverAppSettingsBody.settingsType = "dashboard_settings"
        setDriverAppSettingsBody.settings = (settingList)

        val setDriverAppSettings =
            ApiClient.getService(mContext).setDriverAppSettings(setDriverAppSettingsBody)
        // The loading dialog is dismissed only on success. On error the callback is called
        // directly, and revertFilter restores the checkbox.
        setDriverAppSettings.enqueue(object : ApiCallback<BaseResponse>(activity, true, true) {

            override fun onSuccess(baseModel: BaseResponse) {
                LoadingDialog.dismiss()
                callback.onSuccess(baseModel)
            }

            override fun onError(error: ApiError) {
                callback.onError(error)
            }

        })
    }

    // Saves a dashboard setting through the action manager API
    private fun postDashboardAction(
        actionName: String,
        value: Int,
        callback: ResultCallback
    ) {
        // Sends access_token, action_type and value as request parameters. The same
        // updateActionManager call serves map_theme, has_completed_tasks and
        // is_clustering_enabled.
        val requestParamsBuilder = RequestParams.RequestParamsBuilder()
        requestParamsBuilder.add("access_token", AppSettings.getAccessToken(mContext))
        requestParamsBuilder.add("action_type", actionName)
        requestParamsBuilder.add("value", value)
        val requestParams = requestParamsBuilder.build()
        val service = ApiClient.getService(activity)
        val setMapTheme = service.updateActionManager(requestParams.map)
        setMapTheme.enqueue(object : ApiCallback<BaseResponse>(activity, true, true) {

            override fun onSuccess(baseModel: BaseResponse) {
                callback.onSuccess(baseModel)
            }

            override fun onError(error: ApiError) {
                callback.onError(error)
            }

        })
    }

    /**
     * Both posting helpers report through this; the listeners in this class act on success and
     * restore the checkbox on error.
     */
    interface ResultCallback {
        /**
         * Both helpers pass the non-null response or error they receive, even though these
         * parameters are declared nullable.
         */
        fun onSuccess(baseModel: BaseResponse?)
        fun onError(error: ApiError?)
    }

    /**
     * The result is whatever TextFormatter.checkPermissions returns for these permissions. Location UI is
     * enabled only when it is true.
     */
    private fun requestLocationPermission(): Boolean {
        val permissions = arrayOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
        // 1 is the permission request code
        return TextFormatter.getInstance()
            .checkPermissions(
                activity, permissions, resources.getString(
                    R.string.please_grant_permission_location_text),
                1
            )
    }

    // Loads dashboard data for the selected date and redraws the map
    private fun loadDashboardData() {
        // Builds the dashboard request: the selected date, fixed flags for today, fleets, gzip and
        // team, and two values derived from the filters. is_offline is 0 when offline agents are
        // hidden, otherwise 1; get_completed_tasks equals isCompletedTasksShown.
        val requestParamsBuilder = RequestParams.RequestParamsBuilder()
        requestParamsBuilder.add("access_token", AppSettings.getAccessToken(activity))
        val userData = AppSettings.getUserData(activity)
        requestParamsBuilder.add("user_id", userData.data.userId)
        requestParamsBuilder.add("date", AppUtils.formatIsoDate(mSelectedDate))
        requestParamsBuilder.add("today", 1)
        requestParamsBuilder.add("ignore_fleets", 0)
        requestParamsBuilder.add("fleet_id", "")
        requestParamsBuilder.add("is_offline", if (isOfflineDriverHidden == 1) 0 else 1)
        requestParamsBuilder.add("get_completed_tasks", isCompletedTasksShown)
        requestParamsBuilder.add("gzip", 1)
        requestParamsBuilder.add("team_id", 0)
        // Merchant parameters depend on userId. -2 adds none; -1 adds only no_show_merchant_task
        // 1; any other id adds merchant_id and no_show_merchant_task 1. With no merchant, neither
        // is sent.
        if (merchant != null) {
            if (merchant!!.userId != -2) {
                if (merchant!!.userId != -1) {
                    requestParamsBuilder.add("merchant_id", merchant!!.userId)
                }
                requestParamsBuilder.add("no_show_merchant_task", 1)
            }
        }

        val service = ApiClient.getService(activity)
        val call: Call<DashboardResponse> = service.getTaskViewWithFleetDetails(requestParamsBuilder.build().map)
        // A successful response replaces dashboardData and redraws the map. Errors are ignored
        // here, so the previous data and markers stay on screen.
        call.enqueue(object : ApiCallback<DashboardResponse>(activity, true, false) {
            override fun onSuccess(responseBody: DashboardResponse) {
                this@AgentDetailsMapFragment2.dashboardData = responseBody.dashboardData
                updateMapMarkers(mMap)
            }
            override fun onError(error: ApiError) { }
        })
    }

    /**
     * Runs once, from onMapReady, after the markers are drawn. It turns off the compass and
     * toolbar and picks the raw style resource from isDarkMapMode, where 1 means dark.
     */
    private fun configureMap() {
        mMap?.run {
            uiSettings.isCompassEnabled = false
            uiSettings.isMapToolbarEnabled = false
            // set style
            if (isDarkMapMode == 1) {
                setMapStyle(MapStyleOptions.loadRawResourceStyle(mContext, R.raw.map_style_dark))
            } else {
                setMapStyle(MapStyleOptions.loadRawResourceStyle(mContext, R.raw.map_style))
            }
        }
    }

    /**
     * Uses the same codes 0 to 3 that updateMapMarkers checks when choosing agent icons. Any other
     * code gives an empty label.
     */
    private fun statusLabel(status: Int): String {
        return when (status) {
            0 -> "Online"
            1 -> "Busy"
            2 -> "Offline"
            3 -> "Inactive"
            else -> ""
        }
    }
}
