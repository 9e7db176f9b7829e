/*
 * Combines the platform's default X.509 trust managers and those built from a given key store into
 * one trust manager. A certificate chain passes as soon as any delegate accepts it; if every
 * delegate rejects it, the last rejection is rethrown. The accepted issuers are the union of all
 * delegates' issuers.
 */
package com.garvivel.util

import java.security.KeyStore
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

internal class CompositeTrustManager(store: KeyStore?, useDefaultTrust: Boolean) :
  X509TrustManager {
  // Issuers accepted by all delegate trust managers
  private val acceptedIssuers =
    lazy { val list = mutableListOf<X509Certificate>()
      // Runs on the first getAcceptedIssuers call, after init has filled trustManagers, and the
      // list is cached from then on.
      for (tm in trustManagers) {
        list.addAll(tm.acceptedIssuers)
      }
      list }
  private val trustManagers: MutableList<X509TrustManager> = ArrayList<X509TrustManager>()

  init {
    // Without default trust, a null or empty store would leave nothing to trust, so construction
    // fails.
    if (!useDefaultTrust && (store == null || store.size() == 0)) {
      throw IllegalArgumentException("can't create an empty trust manager")
    }

    // Default delegates are added first, so they are tried before the store's delegates.
    if (useDefaultTrust) {
      addTrustManagers(trustManagers, null)
    }
    if (null != store) {
      addTrustManagers(trustManagers, store)
    }
  }

  // The chain is trusted as soon as one delegate accepts it
  override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
    var last: CertificateException? = null
    for (tm in trustManagers) {
      try {
        tm.checkClientTrusted(chain, authType)
        return
      } catch (e: CertificateException) {
        last = e
      }
    }
    throw last!!
  }

  /**
   * Same first-match rule as for client chains.
   */
  override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
    var last: CertificateException? = null
    for (tm in trustManagers) {
      try {
        tm.checkServerTrusted(chain, authType)
        return
      } catch (e: CertificateException) {
        last = e
      }
    }
    throw last!!
  }

  override fun getAcceptedIssuers(): Array<X509Certificate> = acceptedIssuers.value.toTypedArray<X509Certificate>()

  companion object {
    private fun addTrustManagers(list: MutableList<X509TrustManager>, store: KeyStore?) {
      val tmf: TrustManagerFactory
      try {
        tmf =
          TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
      } catch (e: NoSuchAlgorithmException) {
        throw IllegalStateException("No TrustManager available", e)
      }

      // A null store makes the factory use the platform's default trust anchors.
      tmf.init(store)

      for (tm in tmf.trustManagers) {
        if (tm is X509TrustManager) {
          list.add(tm)
          continue
        }
        TlsHelper.logger.warn("Unexpected Trust Manager type: {}", tm.javaClass)
      }
    }
  }
}
