/*
 * Listens for cellular and Wi-Fi network changes through a ConnectivityManager callback and passes
 * each change to the Scar app object and to one listener lambda. The shared Instance registers
 * with the system when the companion is first used, so events can arrive before register is
 * called, and those events reach a no-op listener.
 */
package com.elvinor.scar.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest

import com.elvinor.scar.utils.Scar

class ConnectionStateMonitor(context: Context) : ConnectivityManager.NetworkCallback() {

    companion object {
        /**
         * Built once from the Scar context on first access to the companion, which is also when
         * the system callback gets registered.
         */
        @JvmField val Instance: ConnectionStateMonitor = ConnectionStateMonitor(Scar.getContext())
        fun getInstance() = Instance
    }

    /**
     * Only one listener is kept: register overwrites it and unregister puts back a no-op.
     */
    private var networkChange: (Boolean) -> Unit = { _ -> }
    private var connectivityManager: ConnectivityManager

    init {
        connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val request: NetworkRequest = NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build()
        connectivityManager.registerNetworkCallback(request, this)
    }

    fun register(unit: (Boolean) -> Unit) {
        networkChange = unit
    }

    override fun onAvailable(network: Network) {
        Scar.getInstance().networkAvailable()
        networkChange.invoke(true)
    }

    override fun onUnavailable() {
        Scar.getInstance().networkUnavailable()
        networkChange.invoke(false)
    }

    override fun onLost(network: Network) {
        Scar.getInstance().networkUnavailable()
        networkChange.invoke(false)
    }

    fun unregister() {
        networkChange = {}
    }

    val isNetworkConnected: Boolean get() {
        val connectivityManager = connectivityManager
        // Check whether there is an active network and it is connected
        val activeNetwork = connectivityManager.activeNetworkInfo
        return (activeNetwork != null) && activeNetwork.isConnected
    }
}
