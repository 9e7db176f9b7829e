/*
 * Drives the setup wizard end to end against a TestService whose replies all come from answer.
 * Each test shapes that service by setting profiles, users, refuseProfiles or hostInfo before
 * calling startDashboard. What the wizard sends is captured in the added and assigned queues. The
 * tests poll those queues with a timeout because the requests reach them asynchronously. addLatch
 * lets a test hold the add-profiles request open to inspect the wizard while it waits, and
 * closeWindows releases it after every test.
 */
package com.garvivel.desktop.dashboard

import com.garvivel.desktop.dashboard.setup.SetupWizard
import com.garvivel.desktop.license.LicenseType
import com.garvivel.desktop.license.SystemUser
import com.garvivel.desktop.license.addSystemUser
import com.garvivel.desktop.msgpack.Command
import com.garvivel.desktop.msgpack.MsgpackReader
import com.garvivel.desktop.msgpack.MsgpackWriter
import com.garvivel.desktop.msgpack.ResponseStatus
import com.garvivel.desktop.msgpack.ResponseStatus.NOT_SUPPORTED
import com.garvivel.desktop.msgpack.ResponseStatus.OK
import com.garvivel.http.ErrorCode
import com.garvivel.i18n.GettextLookup.translate
import com.garvivel.model.types.Gender
import java.io.ByteArrayOutputStream
import java.time.LocalDate
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS
import javafx.embed.swing.SwingFXUtils
import javafx.scene.Node
import javafx.scene.Scene
import javafx.scene.control.Button
import javafx.scene.control.ButtonBase
import javafx.scene.control.DatePicker
import javafx.scene.control.Label
import javafx.scene.control.TextField
import javafx.scene.image.ImageView
import javafx.scene.image.WritableImage
import javafx.scene.layout.HBox
import javafx.scene.layout.Pane
import javafx.scene.web.WebView
import javafx.stage.Stage
import javax.imageio.ImageIO
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/**
 * The setup wizard, begun behind the licence check by calling showSetup on a started Dashboard (or
 * by building SetupWizard on its server), through SetupPages against a service served in the test.
 */
class WizardTest {
    /**
     * The JVM's user name, which the tests expect the wizard to treat as the current session.
     */
    private val user = System.getProperty("user.name")
    /**
     * Profiles the service lists, as uuid to gender. The name sent is the uuid without its "u-"
     * prefix, so "u-tom" shows as tom.
     */
    private var profiles = listOf("u-alice" to Gender.GIRL, "u-tom" to Gender.BOY)
    private var users = listOf(SystemUser(user, "Me"), SystemUser.GUEST, SystemUser("kid", "Kid"))
    /**
     * One entry per add-profiles request: each spec decoded into a list led by its kind.
     */
    private val added = LinkedBlockingQueue<List<List<Any?>>>()
    /**
     * One entry per assignment request: a system user identifier paired with a profile uuid, or
     * null for no profile.
     */
    private val assigned = LinkedBlockingQueue<List<Pair<String, String?>>>()
    /**
     * With a count of 0, await returns at once. A test sets a count of 1 to hold the add request
     * until it counts down.
     */
    private var addLatch = CountDownLatch(0)
    private var refuseProfiles = false
    private var hostInfo = true
    private lateinit var dashboard: Dashboard

    /**
     * A blank 4×4 PNG, served as the icon of the user "kid" only.
     */
    private val kidIcon: ByteArray = ByteArrayOutputStream().also {
        ImageIO.write(SwingFXUtils.fromFXImage(WritableImage(4, 4), null), "png", it)
    }.toByteArray()

    /**
     * Picks the reply by subtype, in the order of the when, so the refuseProfiles and hostInfo
     * cases are tried before their normal ones. Every SESSION command is accepted with no body,
     * and any other subtype not listed answers NOT_SUPPORTED.
     */
    private fun answer(type: Command, subtype: Int, reader: MsgpackReader?): Pair<ResponseStatus, ((MsgpackWriter) -> Unit)?> = when {
        type == Command.SESSION -> OK to null
        // Subtype 0 reports an UNDEFINED, unexpired licence with no email.
        subtype == 0 -> OK to TestService.setup { it.license(LicenseType.UNDEFINED, null, false) }
        // The error body is HTTP status 500, the UNEXPECTED_ERROR code, message "down" and a null
        // detail, in the order toErrorInfo reads them.
        subtype == 2 && refuseProfiles -> ResponseStatus.WEB_SERVICE_ERROR to { w -> w.writeInt(500).writeInt(ErrorCode.UNEXPECTED_ERROR.code).writeString("down").writeString(null) }
        // Each profile is written as uuid, name and gender.
        subtype == 2 -> OK to { w -> w.writeList(profiles) { x, p -> x.writeString(p.first).writeString(p.first.removePrefix("u-")).writeEnum(p.second) } }
        // OK with no body gives the wizard no host info to read.
        subtype == 4 && !hostInfo -> OK to null
        subtype == 4 -> OK to { w -> w.writeString("family-pc").writeList(users) { x, u -> x.addSystemUser(u) } }
        // Reads the user identifier asked for and sends nil bytes for anyone but "kid".
        subtype == 8 -> reader!!.readString().let { id -> OK to { w: MsgpackWriter -> w.writeBytes(if (id == "kid") kidIcon else null) } }
        // Kind 0 is a guest spec with its uuid. Kind 1 is the shared device with uuid, name,
        // language tag and time zone. Any other kind is a child with uuid, name, gender, birth
        // date, language tag and time zone.
        subtype == 5 -> {
            added.add(reader!!.readList { r ->
                when (val kind = r.readInt()) {
                    0 -> listOf(kind, r.readString())
                    1 -> listOf(kind, r.readString(), r.readString(), r.readString(), r.readString())
                    else -> listOf(kind, r.readString(), r.readString(), r.readNullableEnum(Gender::class.java), r.readDate(), r.readString(), r.readString())
                }
            })
            // Delays the reply by up to 20 seconds while a test holds addLatch, keeping the wizard
            // in its waiting state.
            addLatch.await(20, SECONDS)
            OK to null
        }
        subtype == 6 -> {
            // Each assignment is an identifier with a nullable profile uuid. The reply "b-42" is
            // what the wizard's delegate later receives as its build.
            assigned.add(reader!!.readList { it.readString() to it.readNullableString() })
            OK to { w -> w.writeString("b-42") }
        }
        else -> NOT_SUPPORTED to null
    }

    private fun startDashboard() {
        Fx
        val service = TestService(::answer)
        // This calls the overload taking the service port, not this method, and keeps only the
        // Dashboard from the pair it returns.
        dashboard = startDashboard(service.port).first
        // The login view counts as shown once emailField exists.
        Fx.until("the login view") { Fx.find<TextField>("emailField") != null }
    }

    /** Builds the wizard on the Dashboard's server, as showSetup does, with a delegate of its own. */
    private fun wizard(isNew: Boolean, delegate: (String?, Boolean) -> Unit): SetupWizard = Fx.call {
        // The delegate later receives the build id and whether the wizard was cancelled. The view
        // gets its own Stage so the page lookups can reach it.
        SetupWizard(dashboard.server!!, isNew, null, delegate).also { w -> Stage().apply { scene = Scene(w.getView() as Pane) }.show() }
    }

    /** The shown page once its transition is over, found by one of its nodes. */
    private fun page(fxid: String): Node {
        // A page counts as shown only when _content holds exactly one child containing the node.
        // This waits out a transition in which the old and new pages are both present.
        Fx.until("the page with $fxid") { Fx.find<Pane>("_content")?.children?.let { it.size == 1 && it[0].lookup("#$fxid") != null } == true }
        return Fx.call { Fx.find<Pane>("_content")!!.children[0] }
    }

    /**
     * A missing node, or one that is not a button, makes the cast throw.
     */
    private fun Node.fire(fxid: String) = Fx.call { (lookup("#$fxid") as ButtonBase).fire() }

    private fun Node.fireText(text: String) = Fx.call {
        // Fires the first button whose text equals the given text exactly. When none matches,
        // first throws NoSuchElementException.
        Fx.nodes(this).filterIsInstance<ButtonBase>().first { it.text == text }.fire()
    }

    @AfterEach
    fun closeWindows() {
        // Releases any held add request before the windows close, so its handler does not wait out
        // the full 20 seconds.
        addLatch.countDown()
        Fx.closeAll()
    }

    @Test
    fun `from showSetup a chosen child covers every session, the map changes some, Finish sends profiles and sessions and goes home`() {
        startDashboard()
        Fx.call { dashboard.showSetup(true, null) }
        page("defaultButton").fire("defaultButton")                     // the welcome page comes first
        page("profileList").fireText("tom")                              // an existing child
        val map = page("sessionsView")
        // There is one card per host user, in host order. The current user is already among them
        // here.
        val cards = Fx.call { (map.lookup("#sessionsView") as HBox).children.toList() }
        // The guest card shows the translated label, not the guest identifier.
        assertEquals(listOf("Me", RSRC.translate("Invité"), "Kid"), Fx.call { cards.map { (it.lookup("#name") as Label).text } })
        // Choosing tom puts tom on every session until the map is changed.
        assertEquals(listOf("tom", "tom", "tom"), Fx.call { cards.map { (it.lookup("#childProfile") as ButtonBase).text } })
        val icons = Fx.call { cards.map { (it.lookup("#icon") as ImageView).image } }
        // The current user's card uses the account image. Kid's icon has no URL, consistent with
        // an image made from the bytes of subtype 8.
        assertTrue(icons[0].url.endsWith("account.png"))
        assertNull(icons[2].url)
        // The guest moves to the shared device profile and kid to no profile.
        cards[1].fire("sharedProfile")
        cards[2].fire("noProfile")
        map.fire("defaultButton")

        // Finish sends one add request, with the shared device spec first and tom's guest spec
        // second.
        val specs = added.poll(20, SECONDS)!!
        assertEquals(2, specs.size)
        val (shared, tom) = specs
        // The shared spec is kind 1 with the host name as its name. Its uuid is new, so it is only
        // matched against the assignments below.
        assertEquals(listOf(1, "family-pc"), listOf(shared[0], shared[2]))
        assertEquals(listOf(0, "u-tom"), tom)
        // Assignments follow the card order, and "__guest_account__" is the guest's identifier.
        assertEquals(listOf(user to "u-tom", "__guest_account__" to shared[1], "kid" to null), assigned.poll(20, SECONDS))
        Fx.until("the home window") { Fx.find<WebView>("webView") != null }
    }

    @Test
    fun `a new child needs a name, Back keeps what was typed, and only the new profile is sent`() {
        // With no profiles and only the current user, the wizard opens directly on creating a
        // profile.
        profiles = emptyList()
        users = listOf(SystemUser(user, "Me"))
        startDashboard()
        val result = CompletableFuture<Pair<String?, Boolean>>()
        wizard(false) { build, cancelled -> result.complete(build to cancelled) }
        val newProfile = page("boyButton")                                // no profile yet: create one
        // Back is hidden on the first page.
        assertFalse(Fx.call { newProfile.lookup("#cancelButton").isVisible })
        newProfile.fire("boyButton")
        val child = page("nameField")
        // Next with an empty name raises the incomplete-form alert and stays on the name page.
        child.fire("defaultButton")
        Fx.closeAlert(RSRC.translate("Formulaire incomplet"))
        page("nameField")
        Fx.call { (child.lookup("#nameField") as TextField).text = "Léa" }
        // Back returns to the gender choice, and the typed name must survive the round trip.
        child.fire("cancelButton")
        // This time the girl choice leads again to the name page.
        page("boyButton").fireText(RSRC.translate("Une fille"))
        val again = page("nameField")
        assertEquals("Léa", Fx.call { (again.lookup("#nameField") as TextField).text })
        Fx.call { (again.lookup("#birthDatePicker") as DatePicker).value = LocalDate.of(2015, 3, 9) }
        again.fire("defaultButton")

        // Only the new child is sent, as kind 2. spec[1] is its new uuid, which is reused in the
        // assignment check.
        val spec = added.poll(20, SECONDS)!!.single()
        assertEquals(listOf(2, "Léa", Gender.GIRL, LocalDate.of(2015, 3, 9)), listOf(spec[0], spec[2], spec[3], spec[4]))
        assertEquals(listOf(user to spec[1]), assigned.poll(20, SECONDS))
        // The delegate gets "b-42" from subtype 6 and false, meaning not cancelled.
        assertEquals("b-42" to false, result.get(20, SECONDS))
        assertNull(Fx.call { Fx.find<Label>("message") })             // the progress dialog ended with the wizard
    }

    @Test
    fun `the shared device covers the host's users and the current user it lacks, and the wizard refuses moves while it waits`() {
        users = listOf(SystemUser("someone-else", null))                 // the host lacks the current user
        startDashboard()
        // Holds the add request so the wizard stays in its waiting state during the checks below.
        addLatch = CountDownLatch(1)
        val result = CompletableFuture<Pair<String?, Boolean>>()
        val wizard = wizard(false) { build, cancelled -> result.complete(build to cancelled) }
        page("profileList").fireText(RSRC.translate("Ajouter un enfant"))
        // Chooses the shared device profile instead of creating a child.
        page("boyButton").fire("sharedProfile")
        val map = page("sessionsView")
        // There are two cards: the host's one user plus the current user the host lacked.
        assertEquals(2, Fx.call { (map.lookup("#sessionsView") as HBox).children.size })
        map.fire("defaultButton")
        val spec = added.poll(20, SECONDS)!!.single()
        // While the add request is held, both next and previous throw IllegalStateException.
        assertThrows(IllegalStateException::class.java) { Fx.call { wizard.next() } }
        assertThrows(IllegalStateException::class.java) { Fx.call { wizard.previous() } }
        // Releasing the latch lets the add reply arrive and the assignment request follow.
        addLatch.countDown()
        assertEquals(listOf(1, "family-pc"), listOf(spec[0], spec[2]))
        // The appended current user comes after the host's user, and both are on the shared
        // profile.
        assertEquals(listOf("someone-else" to spec[1], user to spec[1]), assigned.poll(20, SECONDS))
        assertEquals("b-42" to false, result.get(20, SECONDS))
    }

    @Test
    fun `Back on the first page cancels the wizard, as does a service error or no host info before any page, and the Dashboard shows the login view`() {
        startDashboard()
        val result = CompletableFuture<Pair<String?, Boolean>>()
        val wizard = wizard(false) { build, cancelled -> result.complete(build to cancelled) }
        val choose = page("profileList")
        assertFalse(Fx.call { choose.lookup("#cancelButton").isVisible })
        // previous on the first page cancels, so the delegate gets no build and true.
        Fx.call { wizard.previous() }
        assertEquals(null to true, result.get(20, SECONDS))

        // A failing profile list ends setup before any page is shown, with the service error
        // alert, and the Dashboard returns to login.
        refuseProfiles = true
        Fx.call { dashboard.showSetup(false, null) }
        Fx.closeAlert("WebService error: UNEXPECTED_ERROR")
        Fx.until("the login view") { Fx.find<Button>("connectButton") != null }

        refuseProfiles = false
        // A reply without host info also ends setup, with the generic error alert.
        hostInfo = false
        Fx.call { dashboard.showSetup(false, null) }
        Fx.closeAlert("unexpected error !")
        Fx.until("the login view") { Fx.find<Button>("connectButton") != null }
    }
}
