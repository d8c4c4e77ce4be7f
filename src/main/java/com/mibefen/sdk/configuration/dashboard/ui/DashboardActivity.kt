/*
 * Shows a tabbed dashboard for one mediation SDK, which is passed in by id through the launch
 * intent. onCreate inflates the layout, gives the mediation to a presenter, initializes it and
 * wires up clicks. Clicking a tab stores it in selectedTab, and updateTabs then restyles the tabs
 * and shows or hides the section lists, the disclaimer and the separators. Between onStart and
 * onStop, four presenter flows are collected, and each list they emit is submitted to its tab's
 * section adapter.
 */
package com.mibefen.sdk.configuration.dashboard.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.mibefen.sdk.R
import com.mibefen.sdk.engine.AdSdk
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import sdk.engine.core.DashboardPresenter
import sdk.engine.core.DashboardTab
import sdk.engine.core.SdkScopes
import sdk.engine.core.SectionAdapter

public class DashboardActivity : Activity() {

    companion object {
        /**
         * Starts the screen from any Context, and FLAG_ACTIVITY_NEW_TASK is required when that
         * context is not an Activity. The mediation travels as its integer id under the MEDIATION
         * key, which onCreate reads back.
         */
        public fun launch(context: Context, mediation: AdSdk) {
            val intent = Intent(context, DashboardActivity::class.java)
            intent.putExtra("MEDIATION", mediation.id)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

    /**
     * Parent coroutine of the flow collectors, kept so that onStop or a repeated onStart can
     * cancel it.
     */
    private var stateJob: Job? = null

    private val presenter by lazy { DashboardPresenter() }

    /**
     * Maps each tab to its section list and adapter. It is lazy so the findViewById lookups run on
     * first access in bindListeners, after setContentView; any earlier lookup would find no views.
     */
    private val sectionsMap by lazy {
        mapOf(
            DashboardTab.GENERAL_INFO to SectionRecyclerAndAdapter(
                rv = findViewById<RecyclerView>(R.id.rv_general_info_section),
                adapter = SectionAdapter()
            ),
            DashboardTab.MEDIATIONS to SectionRecyclerAndAdapter(
                rv = findViewById<RecyclerView>(R.id.rv_mediations_section),
                adapter = SectionAdapter()
            ),
            DashboardTab.AD_NETWORKS to SectionRecyclerAndAdapter(
                rv = findViewById<RecyclerView>(R.id.rv_ad_networks_section),
                adapter = SectionAdapter()
            ),
            DashboardTab.FEATURES to SectionRecyclerAndAdapter(
                rv = findViewById<RecyclerView>(R.id.rv_features_test_section),
                adapter = SectionAdapter()
            )
        )
    }

    private val doneButton by lazy { findViewById<TextView?>(R.id.btn_done) }

    private val generalInfoTab by lazy { findViewById<TextView>(R.id.tab_general_info) }

    private val mediationsTab by lazy { findViewById<TextView>(R.id.tab_mediations) }

    private val adNetworksTab by lazy { findViewById<TextView>(R.id.tab_ad_networks) }

    private val featuresTab by lazy { findViewById<TextView>(R.id.tab_features) }

    private val separator1 by lazy { findViewById<View?>(R.id.tab_separator1) }

    private val separator2 by lazy { findViewById<View?>(R.id.tab_separator2) }

    private val separator3 by lazy { findViewById<View?>(R.id.tab_separator3) }

    private val featuresDisclaimer by lazy { findViewById<TextView?>(R.id.tv_features_test_disclaimer) }

    /**
     * Tab whose section is shown; only the tab click listeners change it.
     */
    private var selectedTab = DashboardTab.GENERAL_INFO

    /**
     * To bind all click listeners
     */
    private fun bindListeners() {
        doneButton?.setOnClickListener {
            finish()
        }
        // Attaches each adapter to its RecyclerView once; if a section's view is not found, its
        // adapter still receives lists.
        sectionsMap.values.forEach { data ->
            data.rv?.let { recyclerView ->
                recyclerView.adapter = data.adapter
            }
        }
        listOf(
            generalInfoTab to DashboardTab.GENERAL_INFO,
            mediationsTab to DashboardTab.MEDIATIONS,
            adNetworksTab to DashboardTab.AD_NETWORKS,
            featuresTab to DashboardTab.FEATURES
        ).forEach { (tabView, tab) ->
            tabView?.setOnClickListener {
                selectedTab = tab
                this.updateTabs()
            }
        }
    }

    /**
     * To update the tabs in the dashboard screen
     */
    private fun updateTabs() {
        val tabs = listOf(generalInfoTab, mediationsTab, adNetworksTab, featuresTab)
        // Resets every tab to black text on a transparent background. The selected tab is restyled
        // at the end, so this reset must come first or it would erase the highlight.
        tabs.forEach {
            it?.setTextColor(
                ResourcesCompat.getColor(
                    resources,
                    android.R.color.black,
                    null
                )
            )
            it?.setBackgroundResource(android.R.color.transparent)
        }

        val selected = when (selectedTab) {
            DashboardTab.GENERAL_INFO -> generalInfoTab
            DashboardTab.MEDIATIONS -> mediationsTab
            DashboardTab.AD_NETWORKS -> adNetworksTab
            DashboardTab.FEATURES -> featuresTab
        }

        // Only the list keyed by selectedTab stays visible, and every other list is GONE.
        sectionsMap.forEach { (tab, data) ->
            data.rv?.run {
                visibility = if (tab == selectedTab) View.VISIBLE else View.GONE
            }
        }

        featuresDisclaimer?.visibility = if (selectedTab == DashboardTab.FEATURES) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // Each separator is hidden when either of two neighbouring tabs, in the listed order, is
        // selected. For example, selecting MEDIATIONS hides separator1 and separator2 and leaves
        // separator3 visible.
        separator1?.visibility =
            if (selectedTab !in listOf(DashboardTab.GENERAL_INFO, DashboardTab.MEDIATIONS)) {
                View.VISIBLE
            } else {
                View.GONE
            }

        separator2?.visibility =
            if (selectedTab !in listOf(DashboardTab.MEDIATIONS, DashboardTab.AD_NETWORKS)) {
                View.VISIBLE
            } else {
                View.GONE
            }

        separator3?.visibility =
            if (selectedTab in listOf(DashboardTab.AD_NETWORKS, DashboardTab.FEATURES)) {
                View.GONE
            } else {
                View.VISIBLE
            }

        selected?.let {
            it.setTextColor(
                ResourcesCompat.getColor(
                    it.resources,
                    android.R.color.white,
                    null
                )
            )
            it.setBackgroundResource(R.drawable.dashboard_selected_tab_bg)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        actionBar?.hide()
        setContentView(R.layout.activity_dashboard)

        // A missing extra yields -1, which is passed to AdSdk.valueFrom unchanged. The mediation
        // is set before initialize runs, and listeners are bound only after setContentView.
        presenter.setMediation(AdSdk.valueFrom(intent?.getIntExtra("MEDIATION", -1)))
        presenter.initialize()
        bindListeners()
    }

    /**
     * To clean resources on destroy
     */
    override fun onDestroy() {
        presenter.release()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // Cancels any earlier collection so a second onStart never runs two sets of collectors.
        stateJob?.cancel()
        // Runs on the main dispatcher so submitList is called on the UI thread. The four child
        // launches belong to this job, so cancelling stateJob stops all of them.
        stateJob = SdkScopes.shared.scope().launch(Dispatchers.Main) {
            listOf(
                DashboardTab.GENERAL_INFO to presenter.generalInfoFlow,
                DashboardTab.MEDIATIONS to presenter.mediationsFlow,
                DashboardTab.AD_NETWORKS to presenter.adNetworksFlow,
                DashboardTab.FEATURES to presenter.featuresFlow,
            ).forEach { (tab, flow) ->
                launch {
                    // Each flow gets its own child coroutine because collect suspends until its
                    // flow completes, so collecting them one after another would leave later tabs
                    // waiting.
                    flow.collect { items ->
                        sectionsMap[tab]?.adapter?.submitList(items)
                    }
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Stops collecting while the screen is not visible, and onStart starts it again.
        stateJob?.cancel()
    }

    /**
     * Holds a section's list view, which is null if the layout lacks it, together with the adapter
     * that receives its items.
     */
    private data class SectionRecyclerAndAdapter(
        val rv: RecyclerView?,
        val adapter: SectionAdapter
    )
}
