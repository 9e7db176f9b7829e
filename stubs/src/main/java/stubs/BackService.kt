// Stand-in for the back service (the host program the Dashboard talks to over TCP on 127.0.0.1),
// used only to run and try the program on this machine. It is the other end of the project's own
// desktop/msgpack protocol, built on its classes. It holds accounts, profiles and the host's users
// in memory, seeded from stubs/data.json, and computes every reply from the request and that state.
// It grants no licence: the licence of a signed-in account is always given as expired.
// Usage: stubs.BackServiceKt [port] [data file]; lines on standard input: reopen, license, drop, quit.
package stubs

import com.garvivel.desktop.license.LicenseType
import com.garvivel.desktop.license.SystemUser
import com.garvivel.desktop.license.addSystemUser
import com.garvivel.desktop.license.systemUser
import com.garvivel.desktop.msgpack.Command
import com.garvivel.desktop.msgpack.Connection
import com.garvivel.desktop.msgpack.MsgpackReader
import com.garvivel.desktop.msgpack.MsgpackWriter
import com.garvivel.desktop.msgpack.Notification
import com.garvivel.desktop.msgpack.NotifyingService
import com.garvivel.desktop.msgpack.Request
import com.garvivel.desktop.msgpack.ResponseStatus
import com.garvivel.http.ErrorCode
import com.garvivel.model.types.Gender
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.net.InetSocketAddress
import java.nio.channels.ServerSocketChannel
import kotlin.concurrent.thread
import kotlin.system.exitProcess

class Account(val email: String, val password: String, var state: String, val license: LicenseType, val enabled: Boolean) {
    var failures = 0
    var expiration = 0L
}

class Profile(val uuid: String, val name: String, val gender: Gender?)

/** Everything the stand-ins hold; the back service and the web stand-in share one instance. */
class Store(file: File) {
    private val json = JSONObject(file.readText())
    val product: String = json.getString("product")
    val version: String = json.getString("version")
    val versionNumber: Int = json.getInt("versionNumber")
    val build: String? = json.optString("build", null)
    val hostName: String = json.getJSONObject("host").getString("name")
    val users = ArrayList<SystemUser>()
    val icons = HashMap<String, ByteArray>()
    val profiles = ArrayList<Profile>()
    val sessions = LinkedHashMap<String, String?>()
    private val accounts = LinkedHashMap<String, Account>()
    var signedIn: Account? = null
    var sessionUser: String? = null
    var resyncs = 0

    init {
        json.getJSONArray("accounts").forEach {
            val a = it as JSONObject
            addAccount(Account(a.getString("email"), a.getString("password"), a.getString("state"),
                LicenseType.valueOf(a.getString("license")), a.getBoolean("enabled")))
        }
        json.getJSONArray("profiles").forEach {
            val p = it as JSONObject
            profiles.add(Profile(p.getString("uuid"), p.getString("name"), p.optString("gender", null)?.let(Gender::valueOf)))
        }
        json.getJSONObject("host").getJSONArray("users").forEach {
            val u = it as JSONObject
            val user = SystemUser(u.getString("identifier"), u.optString("displayName", null))
            users.add(user)
            u.optString("icon", null)?.let { name -> icons[user.identifier] = File(file.absoluteFile.parentFile, name).readBytes() }
        }
    }

    private fun addAccount(a: Account) { accounts[a.email.trim().lowercase()] = a }

    @Synchronized fun account(email: String): Account? = accounts[email.trim().lowercase()]

    /** Creates a not yet activated account; false when the email is taken. */
    @Synchronized fun createAccount(email: String, password: String): Boolean {
        if (account(email) != null) return false
        addAccount(Account(email.trim(), password, "inactive", LicenseType.TRIAL, true))
        return true
    }

    /** License body: type, email, expired, expiration, regulatory. Refused once an account signed in. */
    @Synchronized fun writeLicense(w: MsgpackWriter): MsgpackWriter {
        val a = signedIn ?: return w.writeEnum(LicenseType.UNDEFINED).writeString(null).writeBoolean(false).writeLong(0).writeBoolean(false)
        return w.writeEnum(a.license).writeString(a.email).writeBoolean(true).writeLong(a.expiration).writeBoolean(false)
    }

    @Synchronized fun licenseText() = signedIn?.let { "${it.license} ${it.email} expired" } ?: "UNDEFINED"
}

private fun MsgpackWriter.writeProfile(p: Profile?): MsgpackWriter = writeString(p!!.uuid).writeString(p.name).writeEnum(p.gender)

/** One dispatcher per connection; all state is in the shared Store. */
class BackService(private val store: Store) : NotifyingService() {

    override fun handleNotification(notification: Notification, reader: MsgpackReader?) {
        if (notification == Notification.RESYNC) {
            val n = synchronized(store) { ++store.resyncs }
            println("NOTIFICATION RESYNC (received $n so far)")
        } else {
            println("NOTIFICATION $notification (ignored)")
        }
    }

    override fun handleMessage(type: Command, subtype: Int, reader: MsgpackReader?, request: Request<ResponseStatus>?) {
        val r = request ?: return println("$type $subtype sent without awaiting a reply (ignored)")
        try {
            answer(type, subtype, reader, r)
        } catch (e: Exception) {
            fail(r, "$type $subtype unreadable request ($e)", 400, ErrorCode.UNEXPECTED_ERROR, "bad request", e.toString())
        }
    }

    private fun ok(r: Request<ResponseStatus>, what: String, body: ((MsgpackWriter) -> Unit)?) {
        r.respond(ResponseStatus.OK, body)
        println("$what -> OK")
    }

    /** ErrorInfo body: http-like status, error code, message, detail. */
    private fun fail(r: Request<ResponseStatus>, what: String, status: Int, code: ErrorCode, message: String, detail: String? = null) {
        r.respond(ResponseStatus.WEB_SERVICE_ERROR, { it.writeInt(status).writeInt(code.code).writeString(message).writeString(detail) })
        println("$what -> WEB_SERVICE_ERROR $code")
    }

    private fun body(reader: MsgpackReader?) = reader ?: throw IOException("request without its body")

    private fun answer(type: Command, subtype: Int, reader: MsgpackReader?, r: Request<ResponseStatus>) {
        when {
            type == Command.SESSION -> {
                val user = body(reader).readString()
                synchronized(store) { store.sessionUser = user }
                ok(r, "SESSION $user", null)
            }
            type != Command.SETUP -> notSupported(r, "$type $subtype")
            subtype == 0 -> ok(r, "SETUP 0 product (licence ${store.licenseText()})") {
                it.writeString(store.product).writeString(store.version).writeInt(store.versionNumber)
                store.writeLicense(it).writeBoolean(false).writeString(store.build)
            }
            subtype == 1 || subtype == 7 -> {
                val rd = body(reader)
                val email = rd.readString()
                val password = rd.readString()
                val locale = rd.readNullableString()
                if (subtype == 1) signIn(r, email, password, locale) else resend(r, email)
            }
            subtype == 2 -> {
                val list = synchronized(store) { store.profiles.toList() }
                ok(r, "SETUP 2 profiles (${list.joinToString { it.name }})") { it.writeList(list) { w, p -> w.writeProfile(p) } }
            }
            subtype == 4 -> ok(r, "SETUP 4 host ${store.hostName} (${store.users.joinToString { it.identifier }})") {
                it.writeString(store.hostName).writeList(store.users) { w, u -> w.addSystemUser(u!!) }
            }
            subtype == 5 -> addProfiles(r, body(reader))
            subtype == 6 -> {
                val pairs = body(reader).readList { Pair(it.readString(), it.readNullableString()) }
                val text = synchronized(store) {
                    pairs.forEach { store.sessions[it.first] = it.second }
                    pairs.joinToString { (u, id) -> "$u=" + (id?.let { i -> store.profiles.find { it.uuid == i }?.name ?: i } ?: "none") }
                }
                ok(r, "SETUP 6 assign sessions [$text]") { it.writeString(store.build) }
            }
            subtype == 8 -> {
                val user = body(reader).systemUser()
                val icon = store.icons[user.identifier]
                ok(r, "SETUP 8 icon of ${user.identifier}: ${icon?.let { "${it.size} bytes" } ?: "none"}") { it.writeBytes(icon) }
            }
            else -> notSupported(r, "SETUP $subtype")
        }
    }

    private fun notSupported(r: Request<ResponseStatus>, what: String) {
        r.respond(ResponseStatus.NOT_SUPPORTED, null)
        println("$what -> NOT_SUPPORTED")
    }

    private fun signIn(r: Request<ResponseStatus>, email: String, password: String, locale: String?) {
        val what = "SETUP 1 sign-in $email ($locale)"
        val a = store.account(email) ?: return fail(r, what, 404, ErrorCode.INVALID_EMAIL, "unknown account")
        synchronized(store) {
            if (a.state == "locked") return fail(r, what, 423, ErrorCode.ACCOUNT_LOCKED, "account locked")
            if (a.password != password) {
                a.failures++
                if (a.failures < 3) return fail(r, what, 401, ErrorCode.INVALID_PASSWORD, "wrong password", "${a.failures} wrong in a row")
                a.state = "locked"
                return fail(r, what, 423, ErrorCode.ACCOUNT_LOCKED, "account locked", "3 wrong passwords in a row")
            }
            a.failures = 0
            if (a.state == "inactive") return fail(r, what, 403, ErrorCode.INACTIVE_ACCOUNT, "account not activated",
                if (a.license == LicenseType.TRIAL) "trial" else null)
            if (a.state == "devices_full") return fail(r, what, 403, ErrorCode.DEVICE_LIMIT_REACHED, "all devices used")
            if (a.expiration == 0L) a.expiration = System.currentTimeMillis() - 24 * 3600 * 1000L
            store.signedIn = a
        }
        val profiles = synchronized(store) { store.profiles.toList() }
        ok(r, "$what licence ${store.licenseText()}, enabled ${a.enabled}, ${profiles.size} profiles") {
            store.writeLicense(it).writeBoolean(a.enabled).writeList(profiles) { w, p -> w.writeProfile(p) }
        }
    }

    private fun resend(r: Request<ResponseStatus>, email: String) {
        val what = "SETUP 7 resend activation $email"
        val a = store.account(email) ?: return fail(r, what, 404, ErrorCode.INVALID_EMAIL, "unknown account")
        if (a.state != "inactive") return fail(r, what, 409, ErrorCode.UNEXPECTED_ERROR, "account is not waiting for activation", a.state)
        ok(r, "$what (no mail is sent here)", null)
    }

    /** Elements: kind 0 uuid | kind 1 uuid, name, locale, tz | kind 2 uuid, name, gender, date, locale, tz. */
    private fun addProfiles(r: Request<ResponseStatus>, rd: MsgpackReader) {
        val specs = rd.readList { e ->
            when (val kind = e.readInt()) {
                0 -> e.readString().let { id -> "existing $id" + (synchronized(store) { store.profiles.find { it.uuid == id }?.name }?.let { " ($it)" } ?: " (unknown)") }
                1, 2 -> {
                    val uuid = e.readString()
                    val name = e.readString()
                    val gender = if (kind == 2) e.readNullableEnum(Gender::class.java) else null
                    val date = if (kind == 2) e.readDate() else null
                    val locale = e.readNullableString()
                    val tz = e.readNullableString()
                    synchronized(store) { if (store.profiles.none { it.uuid == uuid }) store.profiles.add(Profile(uuid, name, gender)) }
                    (if (kind == 1) "shared" else "child") + " $name $uuid" +
                        (if (kind == 2) " $gender ${date ?: "no birth date"}" else "") + " $locale $tz"
                }
                else -> throw IOException("unknown profile kind $kind")
            }
        }
        ok(r, "SETUP 5 add profiles [${specs.joinToString("; ")}]", null)
    }
}

@Volatile private var current: Pair<Connection, BackService>? = null

fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toInt() ?: 47800
    val data = File(args.getOrNull(1) ?: "stubs/data.json")
    val store = Store(data)
    try {
        WebStandIn(store).start()
    } catch (e: Exception) {
        println("web stand-in not started: $e")
    }
    fun listen() = ServerSocketChannel.open().bind(InetSocketAddress("127.0.0.1", port))
    var server = listen()
    println("back service stand-in listening on 127.0.0.1:$port, data ${data.path}; type reopen, license, drop or quit")
    thread(name = "accept") {
        while (true) {
            val ch = try {
                server.accept()
            } catch (e: IOException) {
                // Closed by drop: refuse connections for a while, so that the Dashboard retries.
                Thread.sleep(3000)
                server = listen()
                println("listening again")
                continue
            }
            val cnt = Connection(ch)
            val svc = BackService(store)
            cnt.setEndpoint(svc)
            val link = Pair(cnt, svc)
            current = link
            println("connection from ${ch.remoteAddress}")
            thread(name = "connection") {
                try {
                    cnt.start(null)
                } catch (e: IOException) {
                    println("connection error: $e")
                }
                println("connection closed")
                if (current === link) current = null
            }
        }
    }
    val input = System.`in`.bufferedReader()
    while (true) {
        val line = input.readLine()?.trim() ?: break
        val link = current
        when {
            line == "quit" -> exitProcess(0)
            line.isEmpty() -> continue
            line !in setOf("reopen", "license", "drop") -> println("unknown command '$line' (reopen, license, drop, quit)")
            link == null -> println("$line: no Dashboard connected")
            line == "reopen" -> link.second.notify(Notification.CONSOLE_REOPEN, null).also { println("sent CONSOLE_REOPEN") }
            line == "license" -> link.second.notify(Notification.LICENSE_STATUS) { store.writeLicense(it) }
                .also { println("sent LICENSE_STATUS ${store.licenseText()}") }
            else -> {
                server.close()
                link.first.close()
                println("connection dropped; not listening for 3 s")
            }
        }
    }
    println("standard input closed; serving until stopped")
}
