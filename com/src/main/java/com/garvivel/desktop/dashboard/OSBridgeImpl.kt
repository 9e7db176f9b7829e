/*
 * Extends PlatformBridge: init titles the stage returned by the base setup using
 * GettextLookup.translate, and activate brings an existing stage forward.
 */
package com.garvivel.desktop.dashboard

import com.garvivel.i18n.GettextLookup
import com.garvivel.desktop.bridge.PlatformBridge
import javafx.stage.Stage

class OSBridgeImpl : PlatformBridge() {
    override fun init(stage: Stage): Stage {
        return super.init(stage).apply { title = GettextLookup.translate(RSRC, "Garvivel Digital Coach") }
    }

    override fun activate(stage: Stage) {
        stage.apply {
            // Un-minimizes first, so toFront and requestFocus act on a visible window.
            if (isIconified) isIconified = false
            toFront()
            requestFocus()
        }
    }
}
