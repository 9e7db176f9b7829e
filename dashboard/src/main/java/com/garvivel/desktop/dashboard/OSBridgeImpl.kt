/*
 * Brings the application forward through AWT Desktop whenever the bridge activates a stage.
 */
package com.garvivel.desktop.dashboard

import com.garvivel.desktop.bridge.PlatformBridge
import java.awt.Desktop
import javafx.stage.Stage

class OSBridgeImpl : PlatformBridge() {

  override fun activate(stage: Stage) {
    // The stage is unused; true asks for every application window, not only this one.
    Desktop.getDesktop().requestForeground(true)
  }
}
