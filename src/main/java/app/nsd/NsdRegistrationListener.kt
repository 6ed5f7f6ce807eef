/*
 * Listens to network service discovery registration for one expected service name. It reports
 * failureTag through NsdRegistrationErrors when registration fails or when the registered name is
 * not serviceName. Both unregistration callbacks are ignored.
 */
package app.nsd

import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo

class NsdRegistrationListener(
    val serviceName: String,
    val failureTag: String,
) : NsdManager.RegistrationListener {

    override fun onServiceRegistered(info: NsdServiceInfo) {
        // The system may register the service under a different name
        if (serviceName != info.serviceName) {
            NsdRegistrationErrors.report(failureTag)
        }
    }

    override fun onRegistrationFailed(serviceInfo: NsdServiceInfo, errorCode: Int) {
        NsdRegistrationErrors.report(failureTag)
    }

    override fun onServiceUnregistered(serviceInfo: NsdServiceInfo) {
    }

    override fun onUnregistrationFailed(serviceInfo: NsdServiceInfo, errorCode: Int) {
    }
}
