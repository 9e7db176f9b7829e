package com.garvivel.desktop.dashboard.setup.panes

import com.garvivel.i18n.GettextLookup.translate
import com.garvivel.desktop.license.SystemUser
import com.garvivel.desktop.dashboard.RSRC
import com.garvivel.desktop.dashboard.setup.NoProfile
import com.garvivel.desktop.dashboard.setup.SessionProfile
import com.garvivel.desktop.dashboard.setup.SetupPages.Page
import com.garvivel.desktop.dashboard.setup.SetupState
import com.garvivel.desktop.dashboard.setup.SetupWizardPane
import com.garvivel.desktop.dashboard.setup.SharedProfile
import com.garvivel.desktop.dashboard.setup.UserProfile
import com.garvivel.desktop.dashboard.wizard.WizardView
import com.garvivel.desktop.ui.FXMLController
import java.net.URL
import java.util.ResourceBundle
import javafx.scene.control.MenuItem
import javafx.scene.image.Image
import proguard.annotation.KeepName

/**
 * Builds one card per entry of state.sessionMap, and writes each card's chosen profile back into
 * that map under the same user key.
 */
class SessionMap(
    wizard: WizardView<SetupWizardPane, *, *>,
    state: SetupState,
    identifier: Page
) : SetupWizardPane(wizard, state, identifier) {

    /**
     * Each property below resolves, on first read, to the FXML node whose fx:id equals the
     * property name.
     */
    class SessionCell : FXMLController() {

        @get:KeepName
        val name by NameFxid()

        @get:KeepName
        val icon by IconFxid()

        @get:KeepName
        val newChild by NewChildFxid()

        @get:KeepName
        val profile by ProfileFxid()

        @get:KeepName
        val noProfile by NoProfileFxid()

        @get:KeepName
        val childProfile by ChildProfileFxid()

        @get:KeepName
        val sharedProfile by SharedProfileFxid()

        @get:KeepName
        val childMenu by ChildMenuFxid()

        /**
         * Null only disables the child card and keeps its old text and userData. A later non-null
         * call does not clear isDisable.
         */
        fun setChildProfile(profile: UserProfile?) {
            if (profile != null) {
                childProfile.text = profile.profile.name
                childProfile.userData = profile
            } else {
                childProfile.isDisable = true
            }
        }

        companion object {
            fun create(): SessionCell = SessionCell::class.fromFxml("SessionCell", RSRC) { SessionCell() }
        }

    }

    @get:KeepName
    private val sessionsView by SessionsViewFxid()

    /**
     * Called when there is a change to the current selection in this session
     */
    private fun onSelectionChange(sessionCell: SessionCell, sessionProfile: SessionProfile) {
        // The toggle group's userData is set to the SystemUser in initialize, so this cast holds
        // for cells built there.
        val user = sessionCell.profile.userData as SystemUser
        state.sessionMap[user] = sessionProfile
    }

    override fun initialize(location: URL, resources: ResourceBundle) {
        super.initialize(location, resources)

        // Resolved relative to this class's package. If the resource is missing, getResource
        // returns null and toString throws.
        val defaultAvatar = Image(javaClass.getResource("account.png").toString())

        state.sessionMap.forEach { (user, profile) ->

            // Create session cell
            val sessionCell = SessionCell.create()
            sessionCell.name.text = when {
                user.isGuest -> RSRC.translate("Invité")
                else -> user.displayName
            }
            // Users without an entry in state.userIcons get the shared default avatar.
            sessionCell.icon.image = state.userIcons[user] ?: defaultAvatar
            sessionCell.profile.userData = user
            sessionCell.noProfile.userData = NoProfile
            sessionCell.sharedProfile.userData = SharedProfile

            // The initial toggle is selected before the listener is registered, so building the
            // cell does not write to state.sessionMap.
            when (profile) {
                NoProfile -> {
                    sessionCell.profile.selectToggle(sessionCell.noProfile)
                }
                SharedProfile -> {
                    sessionCell.profile.selectToggle(sessionCell.sharedProfile)
                }
                is UserProfile -> {
                    sessionCell.profile.selectToggle(sessionCell.childProfile)
                }
            }

            // Register for updates to the session (fired when the selected card changes)
            sessionCell.profile.selectedToggleProperty().addListener { _, prev, current ->
                if (current == null) {
                    // Clicking the selected toggle again leaves the group with no selection, and
                    // prev is then put back.
                    val group = prev?.toggleGroup
                    if (prev != null && group != null) {
                        // Restore selection (toggle buttons are not designed to deselect in this way)
                        group.selectToggle(prev)
                    }
                } else {
                    // Every toggle's userData must be a SessionProfile here. childProfile gets its
                    // userData only through setChildProfile.
                    onSelectionChange(sessionCell, current.userData as SessionProfile)
                }
            }

            // Fill the child menu
            sessionCell.childMenu.items.clear()
            sessionCell.childMenu.items += state.profiles.map { p ->
                MenuItem(p.name).also {
                    it.setOnAction { _ ->
                        // Only act when the chosen profile or the selected card actually changes
                        val newValue = UserProfile(p)

                        // Uses UserProfile's equals, so that decides whether picking the same
                        // profile again counts as no change.
                        if (sessionCell.childProfile.userData != newValue ||
                            sessionCell.profile.selectedToggle != sessionCell.childProfile
                        ) {

                            // Cause the child card to change
                            sessionCell.setChildProfile(newValue)

                            // If we are not yet on said card-- move to it! (and we will get an action
                            // run when the card is selected)
                            if (sessionCell.profile.selectedToggle != sessionCell.childProfile) {
                                // setChildProfile must run first, because the listener reads
                                // childProfile.userData when this selection fires it.
                                sessionCell.profile.selectToggle(sessionCell.childProfile)
                            } else {
                                // If we are already on the card-- no action run, manually
                                // fire onSelectionChange
                                onSelectionChange(sessionCell, newValue)
                            }

                        }
                    }
                }
            }
            // With zero or one profile there is nothing to switch to, since the single profile is
            // preset on the child card.
            sessionCell.childMenu.isDisable = state.profiles.size < 2
            // Keeps the menu's background matching the child card.
            sessionCell.childMenu.backgroundProperty().bind(sessionCell.childProfile.backgroundProperty())

            // Set default profile
            sessionCell.setChildProfile(
                when (profile) {
                    is UserProfile -> profile
                    else -> if (state.profiles.isNotEmpty()) {
                        // Non-child sessions still show the first profile on the child card. With
                        // no profiles the card is disabled.
                        UserProfile(state.profiles.first())
                    } else {
                        null
                    }
                }
            )

            // This sets this session to be the current session
            sessionCell.newChild.setOnAction {
                // currentSession must be set before moving on, so the next page knows which user
                // it is for.
                state.currentSession = user
                onNextPressed(it)
            }

            // Add the view to the list of sessions
            sessionsView.children.add(sessionCell.root)

        }

    }

}
