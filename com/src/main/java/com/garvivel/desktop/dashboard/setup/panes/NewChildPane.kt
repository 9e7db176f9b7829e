/*
 * Shows a setup wizard page that records a child's name and birth date in
 * state.currentProfile.child. load fills both fields from an existing child. validate needs a
 * non-blank name before it saves and calls cb.ok. back saves without any check. initialize makes a
 * typed date count once the editor loses focus, and makes unparsable text become null instead of
 * throwing.
 */
package com.garvivel.desktop.dashboard.setup.panes

import com.garvivel.i18n.GettextLookup
import com.garvivel.desktop.dashboard.RSRC
import com.garvivel.desktop.dashboard.setup.ProfileState
import com.garvivel.desktop.dashboard.setup.SetupPages
import com.garvivel.desktop.dashboard.setup.SetupState
import com.garvivel.desktop.dashboard.setup.SetupWizardPane
import com.garvivel.desktop.dashboard.wizard.WizardReplyCallBacks
import com.garvivel.desktop.dashboard.wizard.WizardView
import java.net.URL
import java.time.LocalDate
import java.time.format.DateTimeParseException
import java.util.ResourceBundle
import javafx.application.Platform
import javafx.scene.control.DatePicker
import javafx.scene.control.TextField
import javafx.util.StringConverter

internal class NewChildPane(wizard: WizardView<SetupWizardPane, *, *>, state: SetupState, identifier: SetupPages.Page) :
  SetupWizardPane(wizard, state, identifier) {


  private val nameField: TextField by fxid()
  private val birthDatePicker: DatePicker by fxid()

  /**
   * Saves after super.back() so the entered values survive going back, even when the name is
   * blank.
   */
  override fun back() {
    super.back()
    save()
  }

  override fun load() {
    super.load()
    state.currentProfile.child?.apply {
      nameField.text = name
      birthDatePicker.value = birthDate
    }
  }

  private fun save() {
    // Replaces the whole Child each time; the birth date is null when nothing was picked.
    state.currentProfile.child = ProfileState.Child(nameField.text, birthDatePicker.value)
  }

  override fun validate(cb: WizardReplyCallBacks) {
    // Warns and returns without saving, so state keeps whatever child it held before.
    if (nameField.text.isNullOrBlank()) {
      cb.warn(
        GettextLookup.translate(RSRC, "Formulaire incomplet"),
        GettextLookup.translate(RSRC, "le champs ‘nom’ est requis")
      )
      return
    }
    save()
    cb.ok()
  }

  override fun initialize(location: URL, resources: ResourceBundle) {
    super.initialize(location, resources)
    // On focus loss the editor text is parsed and pushed into value, so a typed date is kept even
    // if Enter was never pressed; parse errors are swallowed and leave the value unchanged.
    birthDatePicker.editor.focusedProperty().addListener { _, _, newVal ->
      if (!newVal) {
        try {
          val value = birthDatePicker.converter.fromString(birthDatePicker.editor.text)
          if (value != null && value != birthDatePicker.value)
            birthDatePicker.value = value
        } catch (e: Exception) {
        }
      }
    }
    // The default converter is captured first so the wrapper below delegates to it rather than to
    // itself.
    val converter = birthDatePicker.converter
    birthDatePicker.converter = object : StringConverter<LocalDate>() {
      override fun toString(`object`: LocalDate?) = converter.toString(`object`)

      // Text that cannot be parsed yields null instead of a DateTimeParseException.
      override fun fromString(string: String?): LocalDate? {
        return try {
          converter.fromString(string)
        } catch (e: DateTimeParseException) {
          null
        }
      }
    }

    // Deferred with runLater, so the focus request runs only after initialize has returned.
    Platform.runLater {
      nameField.requestFocus()
    }
  }
}
