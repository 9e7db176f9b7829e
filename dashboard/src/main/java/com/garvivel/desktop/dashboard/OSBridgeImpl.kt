package com.garvivel.desktop.dashboard

import com.garvivel.desktop.bridge.PlatformBridge as OSBridge
import java.awt.Desktop
import javafx.stage.Stage

class OSBridgeImpl : OSBridge() {

  override fun activate(stage: Stage) {
    // Passing true asks AWT to bring all application windows forward, not only this stage.
    Desktop.getDesktop().requestForeground(true)
  }
}
