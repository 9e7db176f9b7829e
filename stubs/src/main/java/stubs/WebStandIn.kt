// Stand-in for the vendor's web service and web pages (HTTPS on 127.0.0.1, with the certificate that
// stubs/start.sh makes), used only to run and try the program on this machine. It serves the account
// creation API (into the same in-memory Store as the back-service stand-in), the parents' portal page
// and the lost-email / lost-password forms. Settings (system properties): stubs.keystore
// (default stubs/run/keystore.p12), stubs.keystorePassword (default changeit), stubs.httpsPort (443).
package stubs

import com.garvivel.http.ErrorCode
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import org.json.JSONObject
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

class WebStandIn(private val store: Store) {

    private val portals = setOf("parents.vendor.example", "parents.acme.example")
    private val sites = setOf("www.vendor.example", "www.acme.example")
    private val forms = mapOf(
        "/contact/" to "Lost email: contact us",
        "/login/password/lost/" to "Lost password",
        "/fr/contact/" to "E-mail oublié : contactez-nous",
        "/fr/connexion/mot-de-passe/oublie/" to "Mot de passe oublié",
    )

    fun start() {
        val password = System.getProperty("stubs.keystorePassword", "changeit").toCharArray()
        val keystore = File(System.getProperty("stubs.keystore", "stubs/run/keystore.p12"))
        val ks = KeyStore.getInstance("PKCS12").apply { keystore.inputStream().use { load(it, password) } }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(ks, password) }
        val ssl = SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) }
        val port = System.getProperty("stubs.httpsPort", "443").toInt()
        val server = HttpsServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.httpsConfigurator = HttpsConfigurator(ssl)
        server.executor = Executors.newCachedThreadPool()
        server.createContext("/") { ex ->
            try {
                handle(ex)
            } catch (e: Exception) {
                println("WEB ${ex.requestMethod} ${ex.requestURI} failed: $e")
            } finally {
                ex.close()
            }
        }
        server.start()
        println("web stand-in listening on https://127.0.0.1:$port")
    }

    private fun handle(ex: HttpExchange) {
        val host = (ex.requestHeaders.getFirst("Host") ?: "").substringBefore(':').lowercase()
        val path = ex.requestURI.path
        val what = when {
            ex.requestMethod == "POST" && path == "/api/vendor/public/v1/accounts.php" -> createAccount(ex)
            ex.requestMethod == "GET" && path == "/" && host in portals -> reply(ex, 200, "text/html", PORTAL)
            ex.requestMethod == "GET" && host in sites && path in forms -> reply(ex, 200, "text/html", form(forms.getValue(path)))
            else -> reply(ex, 404, "text/plain", "Not found: $host$path\n")
        }
        println("WEB ${ex.requestMethod} https://$host${ex.requestURI} -> $what")
    }

    private fun reply(ex: HttpExchange, status: Int, type: String, text: String): String {
        val bytes = text.toByteArray()
        ex.responseHeaders.set("Content-Type", "$type; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
        return "$status"
    }

    /** Error bodies have the shape that ApiResultParser reads: code, message and param (the detail). */
    private fun error(ex: HttpExchange, status: Int, message: String, detail: String): String {
        val body = JSONObject().put("code", ErrorCode.UNEXPECTED_ERROR.code).put("message", message).put("param", detail)
        return reply(ex, status, "application/json", body.toString()) + " ($detail)"
    }

    private fun createAccount(ex: HttpExchange): String {
        val form = ex.requestBody.use { it.readBytes().decodeToString() }.split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to URLDecoder.decode(it.substringAfter('=', ""), Charsets.UTF_8)
        }
        val email = form["email"].orEmpty().trim()
        val password = form["password"].orEmpty()
        val fields = form.filterKeys { it != "password" }
        return when {
            email.isBlank() -> error(ex, 400, "invalid request", "The email address is required.")
            password.isBlank() -> error(ex, 400, "invalid request", "The password is required.")
            !store.createAccount(email, password) -> error(ex, 409, "conflict", "An account already exists for $email.")
            else -> reply(ex, 201, "application/json", JSONObject().put("email", email).put("state", "inactive").toString()) +
                " created inactive TRIAL account $fields"
        }
    }

    private fun form(title: String) = """<!doctype html>
<html><head><meta charset="utf-8"><title>$title</title></head>
<body><h1>$title</h1>
<form action="https://close.portal.example/" method="get">
<label>Email <input type="email" name="email"></label> <button type="submit">Send</button>
</form>
<p><a href="https://close.portal.example/">Back to the Dashboard</a></p>
</body></html>
"""

    companion object {
        const val PORTAL = """<!doctype html>
<html><head><meta charset="utf-8"><title>Parents' portal (stand-in)</title></head>
<body><h1>Parents' portal (stand-in)</h1>
<p id="email"></p>
<p id="premium">isPremium: waiting for window.dashboard</p>
<p id="change"></p>
<p>
<button onclick="alert('Hello from the portal stand-in')">alert</button>
<button onclick="show('answer', 'confirm: ' + confirm('Do you confirm?'))">confirm</button>
<button onclick="window.open('https://www.vendor.example/offers/')">offers</button>
</p>
<p id="answer"></p>
<script>
function show(id, text) { document.getElementById(id).textContent = text; }
var m = /[?&]email=([^&]*)/.exec(location.search);
show('email', 'email: ' + (m ? decodeURIComponent(m[1].replace(/\+/g, ' ')) : '(none)'));
(function wait() {
  if (!window.dashboard) { setTimeout(wait, 200); return; }
  try { show('premium', 'isPremium: ' + window.dashboard.isPremium()); } catch (e) { show('premium', 'isPremium failed: ' + e); }
  try { window.dashboard.notifyChange(); show('change', 'notifyChange: done'); } catch (e) { show('change', 'notifyChange failed: ' + e); }
})();
</script>
</body></html>
"""
    }
}
