/*
 * Runs a setup wizard that fetches account profiles and host information from the dashboard
 * server, lets the user choose or create a profile for each system session, and then sends the
 * resulting profiles and session assignments back. The wizard framework calls next with the
 * current pane, and next dispatches on the pane's Page identifier to build the following pane or
 * finish. The panes and this class share one SetupState, which welcome creates only after both
 * profiles and info are known, so every path that touches state must run after welcome. Server
 * calls go through backendRequest, which turns non-OK replies into wizard errors.
 */
package com.garvivel.desktop.dashboard.setup

import com.garvivel.desktop.msgpack.MsgpackReader
import com.garvivel.desktop.msgpack.MsgpackWriter
import com.garvivel.desktop.msgpack.Command
import com.garvivel.desktop.msgpack.ResponseStatus
import com.garvivel.desktop.license.HostInfo
import com.garvivel.desktop.license.SystemUser
import com.garvivel.desktop.license.addSystemUser
import com.garvivel.desktop.license.profile
import com.garvivel.desktop.license.addProfile
import com.garvivel.desktop.license.toHostInfo
import com.garvivel.desktop.dashboard.RSRC
import com.garvivel.desktop.dashboard.net.DashboardServer
import com.garvivel.desktop.dashboard.setup.panes.ChooseProfilePane
import com.garvivel.desktop.dashboard.setup.panes.NewChildPane
import com.garvivel.desktop.dashboard.setup.panes.NewProfilePane
import com.garvivel.desktop.dashboard.setup.panes.SessionMap
import com.garvivel.desktop.dashboard.setup.panes.WelcomePane
import com.garvivel.desktop.dashboard.wizard.WizardPageCallbacks
import com.garvivel.desktop.dashboard.wizard.WizardPaneProvider
import com.garvivel.desktop.dashboard.wizard.WizardReplyCallBacks
import com.garvivel.desktop.dashboard.wizard.WizardView
import com.garvivel.model.NamedItem
import com.garvivel.model.UserSummary
import com.garvivel.i18n.GettextLookup.translate
import com.garvivel.util.AppUtils.toErrorInfo
import java.io.ByteArrayInputStream
import java.io.IOException
import javafx.scene.image.Image

/**
 * A null profiles list is fetched from the server on the first welcome call; a non-null list skips
 * that request.
 */
class SetupPages(private val _srv: DashboardServer, private val firstInstall: Boolean, internal var profiles : List<UserSummary>?) : WizardPaneProvider<SetupWizardPane, String> {
    enum class Page {
        CHILDREN_MAP, SESSIONS_MAP, NEW_CHILD, NEW_PROFILE, CHOOSE_CHILD, WELCOME
    }

    /**
     * welcome assigns this before any pane is built; reading it earlier throws because it is
     * lateinit.
     */
    internal lateinit var state : SetupState
    internal var info : HostInfo? = null

    /**
     * Requests icons one user at a time: the next request is sent only from the callback of a
     * successful reply. Any failure ends the chain, and the remaining users get no icon.
     */
    internal fun loadUserIcon(users: Iterator<SystemUser>) {
        if (users.hasNext()) {
            val user = users.next()
            _srv.send(Command.SETUP, /* get_user_icon */ 8,
                    { it.addSystemUser(user) },
                    { responseStatus, bodyReader ->
                        if (responseStatus == ResponseStatus.OK) {
                            try {
                                bodyReader?.readBytes()?.let { arr ->
                                    val image = Image(ByteArrayInputStream(arr), 256.0, 256.0, true, true)
                                    state.userIcons[user] = image
                                }
                                loadUserIcon(users)
                            } catch (ex : IOException) {
                                println("error while loading user icon: ")
                                println(ex)
                            }
                        } else if (responseStatus == ResponseStatus.WEB_SERVICE_ERROR) {
                            // A WEB_SERVICE_ERROR reply without a body throws here on the !!.
                            val error = bodyReader?.toErrorInfo()!!
                            println("WebService error: ${error.code}")
                        } else {
                            println("Unexpected Service error !")
                        }
                    })
        }
    }

    /**
     * Re-entrant: each missing value is fetched, stored, and then welcome calls itself again. With
     * both values null, that is two round trips, profiles first and then host info, before state
     * is built.
     */
    internal fun welcome(view : WizardView<SetupWizardPane, String, *>, callbacks : WizardPageCallbacks<SetupWizardPane, String>) {
        if (profiles == null) {
            callbacks.wait("Fetching account profiles", "Please wait…") { callbacks.cancel() }
            backendRequest(callbacks, Command.SETUP, /* list_profiles */ 2)
            { reader ->
                profiles = reader?.readList(MsgpackReader::profile) ?: emptyList()
                welcome(view, callbacks)
            }
        } else if (info == null) {
            backendRequest(callbacks, Command.SETUP, /* host_info */ 4)
            { reader ->
                // Without a body there is no host to set up, so the wizard ends on an error
                // instead of asking again.
                info = reader?.toHostInfo() ?: return@backendRequest callbacks.error("unexpected error !", null)
                welcome(view, callbacks)
            }
        } else {
            // Both values are non-null on this branch, because the two branches above handle the
            // null cases.
            state = SetupState(profiles!!, info!!)
            // The icon requests are not awaited, so the first pane can appear before any icon has
            // arrived.
            loadUserIcon(state.systemUsers.iterator())

            if (firstInstall) {
                callbacks.ok(WelcomePane(view, state, Page.WELCOME))
            } else {
                chooseOrCreateProfile(view, callbacks)
            }
        }
    }

    /**
     * Shows the choose pane only when state reports existing profiles; otherwise the user goes
     * straight to creating one.
     */
    private fun chooseOrCreateProfile(view : WizardView<SetupWizardPane, String, *>, callbacks : WizardPageCallbacks<SetupWizardPane, String>) {
        if (state.hasProfiles) {
            callbacks.ok(ChooseProfilePane(view, state, Page.CHOOSE_CHILD))
        } else {
            callbacks.ok(NewProfilePane(view, state, Page.NEW_PROFILE))
        }
    }

    /**
     * A null remoteProfile means the shared profile. The first choice fills every system user;
     * later choices change only currentSession. With three users, picking X maps all three to X,
     * and then picking Y for one selected session changes only that entry.
     */
    private fun finalizeSession(view : WizardView<SetupWizardPane, String, *>, callbacks: WizardPageCallbacks<SetupWizardPane, String>, remoteProfile : UserSummary?) {
        @Suppress("NAME_SHADOWING")
        val profile = remoteProfile?.let { UserProfile(it) } ?: SharedProfile

        if (state.sessionMap.isEmpty()) {
            state.systemUsers.forEach { s -> state.sessionMap[s] = profile }
        } else {
            // The map is non-empty here, so currentSession must already be set, or the !! throws.
            state.sessionMap[state.currentSession!!] = profile
        }
        // Cleared so that the SESSIONS_MAP step goes to finalize unless another session is
        // selected.
        state.currentSession = null

        if (state.isMultiUserDevice) {
            callbacks.ok(SessionMap(view, state, Page.SESSIONS_MAP), true)
        } else {
            finalize(view, callbacks)
        }
    }

    /**
     * Builds the set of profile specs to create, sends them with add_profiles, then sends one
     * assignment per session, and ends the wizard with the optional string from the second reply.
     */
    private fun finalize(view : WizardView<SetupWizardPane, String, *>, callbacks: WizardPageCallbacks<SetupWizardPane, String>) {
        with(state) {
            val sessionMap = state.sessionMap
            val newProfiles = mutableSetOf<NamedItem>()

            // Is the generic/shared profile needed ?
            if (sessionMap.values.any { s -> s == SharedProfile }) {
                // Requires profileSpecs to hold an entry for sharedSession; otherwise the !!
                // throws.
                newProfiles.add(profileSpecs[sharedSession]!!)
            }

            val userProfiles = sessionMap.values.mapNotNull { v ->
                if (v is UserProfile) {
                    v.profile
                } else {
                    null
                }
            }

            // Profiles with no entry in profileSpecs are skipped. Because newProfiles is a set, a
            // spec chosen for several sessions is added once.
            for (userProfile in userProfiles) {
                val p = profileSpecs[userProfile.uuid]
                if (p != null) newProfiles.add(p)
            }

            callbacks.wait(translate(RSRC, "Création des profils"), translate(RSRC, "Veuillez patienter…")) { callbacks.cancel() }
            backendRequest(
                    callbacks = callbacks, cmd = Command.SETUP, type = /* add_profiles */ 5,
                    block = { it.writeList(newProfiles, MsgpackWriter::addProfile) },
                    next = {
                        // Create assignments
                        val assignments = ArrayList<Pair<SystemUser, String?>>(sessionMap.size)
                        sessionMap.forEach { assignments.add(Pair(it.key, when (val p = it.value) {
                            // The shared profile is sent as the sharedSession identifier, and
                            // NoProfile is sent as a null id. Assignments follow sessionMap's
                            // iteration order.
                            SharedProfile -> state.sharedSession
                            NoProfile -> null
                            is UserProfile -> p.profile.uuid
                        })) }
                        backendRequest(
                                callbacks = callbacks, cmd = Command.SETUP, type = /* assign_session_id_list */ 6,
                                block = { writer ->
                                    writer.writeList(assignments) { w, p ->
                                        w.writeString(p.first.identifier).writeString(p.second)
                                    }
                                },
                                next = { r ->
                                    callbacks.done(r?.readNullableString())
                                }
                        )
                    }
            )
        }
    }

    /**
     * load, back and validate forward to the pane itself, so each pane owns its own behaviour for
     * those steps.
     */
    override fun load(wizard: WizardView<SetupWizardPane, String, *>, page: SetupWizardPane) {
        page.load()
    }

    override fun back(wizard: WizardView<SetupWizardPane, String, *>, page: SetupWizardPane) {
        page.back()
    }

    override fun validate(wizard : WizardView<SetupWizardPane, String, *>, page : SetupWizardPane, cb : WizardReplyCallBacks) {
        page.validate(cb)
    }

    /**
     * A null pane marks the start of the wizard, so control goes to welcome, which also builds
     * state.
     */
    override fun next(wizard : WizardView<SetupWizardPane, String, *>, pane : SetupWizardPane?, cb : WizardPageCallbacks<SetupWizardPane, String>) {
        if (pane == null) {
            welcome(wizard, cb)
            return
        }

        with(state) {
            when (pane.identifier) {
                Page.WELCOME -> chooseOrCreateProfile(wizard, cb)

                Page.CHOOSE_CHILD -> {
                    // Use existing account
                    val remoteProfile = currentProfile.remoteProfile
                    // Choosing an entry without a remote profile leads to the new-profile pane
                    // instead of finishing.
                    if (remoteProfile != null) {
                        finalizeSession(wizard, cb, remoteProfile)
                    } else {
                        cb.ok(NewProfilePane(wizard, state, Page.NEW_PROFILE))
                    }
                }

                Page.NEW_PROFILE -> {
                    // A shared choice finishes with a null profile, which finalizeSession turns
                    // into SharedProfile.
                    if (currentProfile.isShared) {
                        finalizeSession(wizard, cb, null)
                    } else {
                        cb.ok(NewChildPane(wizard, state, Page.NEW_CHILD))
                    }
                }

                Page.NEW_CHILD -> {
                    // Needs the child and the gender to be set in currentProfile, or the !!
                    // throws. The profile returned by state.addProfile becomes the session's
                    // choice.
                    val profile = currentProfile.child!!
                    assert(currentProfile.remoteProfile == null)
                    finalizeSession(wizard, cb, state.addProfile(profile.name, currentProfile.gender!!, profile.birthDate))
                }

                Page.SESSIONS_MAP -> {
                    // With a session selected on the map, the wizard loops back to the new-profile
                    // pane for it; with none selected, it finishes.
                    if (currentSession != null) {
                        cb.ok(NewProfilePane(wizard, state, Page.NEW_PROFILE))
                    } else {
                        finalize(wizard, cb)
                    }
                }

                else -> {}
            }
        }
    }

    /**
     * Shorthand for requests that send no body.
     */
    private fun backendRequest(callbacks: WizardPageCallbacks<SetupWizardPane, String>, cmd: Command, type: Int, next: (MsgpackReader?) -> Unit) {
        backendRequest(callbacks, cmd, type, null, next)
    }

    /**
     * next runs only on OK. An IOException from next is reported and then rethrown.
     * WEB_SERVICE_ERROR replies must carry an error info body or the !! throws. Other statuses
     * read the body as an optional message.
     */
    internal fun backendRequest(callbacks: WizardPageCallbacks<SetupWizardPane, String>, cmd: Command, type: Int, block: ((MsgpackWriter)->Unit)?, next: (MsgpackReader?) -> Unit) {
        // A null block sends the command and type with no body written.
        _srv.send(cmd, type, block)
        { status, reader ->
            if (status == ResponseStatus.OK) {
                try {
                    next(reader)
                } catch (t : IOException) {
                    callbacks.error("unexpected error !", t.message)
                    throw t
                }
            } else if (status == ResponseStatus.WEB_SERVICE_ERROR) {
                val error = reader?.toErrorInfo()!!
                callbacks.error("WebService error: ${error.code}", error.message)
            } else {
                callbacks.error("unexpected error !", reader?.readNullableString())
            }
        }
    }
}
