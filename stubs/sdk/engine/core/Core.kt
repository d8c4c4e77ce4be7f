// Stand-in for the MibeFen ad-quality SDK's engine: the service registry and what its debug dashboard shows
// (general info, mediation and registered ad networks; no feature tests).
package sdk.engine.core

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mibefen.sdk.adapter.AdQualityAdNetworkProtocol
import com.mibefen.sdk.engine.AdSdk
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

class AdQualityServiceRegistry private constructor() {
    val services = LinkedHashMap<AdSdk, AdQualityAdNetworkProtocol>()

    fun register(sdk: AdSdk, service: AdQualityAdNetworkProtocol) {
        services[sdk] = service
    }

    companion object {
        val shared = AdQualityServiceRegistry()
    }
}

class SdkScopes private constructor() {
    private val scope = CoroutineScope(SupervisorJob())

    fun scope(): CoroutineScope = scope

    companion object {
        val shared = SdkScopes()
    }
}

enum class DashboardTab { GENERAL_INFO, MEDIATIONS, AD_NETWORKS, FEATURES }

class DashboardPresenter {
    private var mediation: AdSdk? = null
    private val generalInfo = MutableStateFlow(emptyList<String>())
    private val mediations = MutableStateFlow(emptyList<String>())
    private val adNetworks = MutableStateFlow(emptyList<String>())
    private val features = MutableStateFlow(emptyList<String>())
    val generalInfoFlow: Flow<List<String>> = generalInfo
    val mediationsFlow: Flow<List<String>> = mediations
    val adNetworksFlow: Flow<List<String>> = adNetworks
    val featuresFlow: Flow<List<String>> = features

    fun setMediation(mediation: AdSdk?) {
        this.mediation = mediation
    }

    fun initialize() {
        generalInfo.value = listOf("Ad-quality SDK: stand-in, no analysis")
        mediations.value = listOfNotNull(mediation?.name)
        adNetworks.value = AdQualityServiceRegistry.shared.services.keys.map { it.name }
    }

    fun release() {
        mediation = null
    }
}

class SectionAdapter : RecyclerView.Adapter<SectionAdapter.Holder>() {
    private var items = emptyList<String>()

    fun submitList(list: List<String>) {
        items = list
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(parent.context))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.text.text = items[position]
    }

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)
}
