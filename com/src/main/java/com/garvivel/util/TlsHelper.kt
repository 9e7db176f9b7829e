/*
 * Builds TLS trust from custom certificates. It parses an X.509 certificate from a stream, puts
 * named certificates into an in-memory key store, and creates a TLS SSLContext. That context's
 * trust manager accepts chains trusted either by the platform defaults or by the given store.
 */
package com.garvivel.util

import java.io.IOException
import java.io.InputStream
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import org.slf4j.Logger
import org.slf4j.LoggerFactory

object TlsHelper {
  @JvmStatic
  val logger: Logger = LoggerFactory.getLogger(LoggerProvider.prefix + "x509")

  @JvmStatic
  fun readCertificate(stream: InputStream): Certificate {
    // The stream is closed after parsing, whether parsing succeeds or not.
    stream.use {
      try {
        return CertificateFactory.getInstance("X.509").generateCertificate(stream)
      } catch (e: CertificateException) {
        throw IOException("Invalid certificate", e)
      }
    }
  }

  @JvmStatic
  fun createKeyStore(ca: Map<String, Certificate>): KeyStore {
    val type = KeyStore.getDefaultType()
    // Every checked failure is rethrown as IllegalStateException, so callers handle no checked
    // exceptions here.
    try {
      val keyStore = KeyStore.getInstance(type)
      // Loading with a null stream creates an empty store, and each map key becomes the alias of
      // its certificate entry.
      keyStore.load(null, null)
      for ((key, value) in ca) {
        keyStore.setCertificateEntry(key, value)
      }
      return keyStore
    } catch (e: KeyStoreException) {
      throw IllegalStateException("No keystore type available", e)
    } catch (e: CertificateException) {
      throw IllegalStateException("Failed to initialize Keystore", e)
    } catch (e: NoSuchAlgorithmException) {
      throw IllegalStateException("Failed to initialize Keystore", e)
    } catch (e: IOException) {
      throw IllegalStateException("Failed to initialize Keystore", e)
    }
  }

  fun createSslContext(caBundle: KeyStore): SSLContext {
    val sslContext: SSLContext
    try {
      sslContext = SSLContext.getInstance("TLS")
    } catch (e: NoSuchAlgorithmException) {
      throw IllegalStateException("Unsupported SSL Context type: TLS", e)
    }
    // Trust the system defaults plus the given CA bundle
    val trustManagers = arrayOf<TrustManager>(CompositeTrustManager(caBundle, true))
    // Passing no key managers means no client certificate is offered, and a null random source
    // lets the provider use its default.
    sslContext.init(null, trustManagers, null)
    return sslContext
  }
}
