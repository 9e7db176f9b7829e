/*
 * Main window layout: an optional menu bar on top, handed to the platform's system menu bar where
 * one exists, and replaceable center content.
 */
package com.garvivel.desktop.ui

import javafx.scene.Node
import javafx.scene.Parent
import javafx.scene.control.MenuBar
import javafx.scene.layout.BorderPane

class MainView(bar: MenuBar?) {
    private val _pane = BorderPane()

    val view: Parent
        get() = _pane

    fun setContent(content: Node) {
        _pane.center = content
    }

    init {
        if (bar != null) {
            bar.isUseSystemMenuBar = true
            _pane.top = bar
        }
    }
}
