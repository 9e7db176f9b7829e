/*
 * Defines how a wizard view and its page provider talk to each other. The view hands the provider
 * a page and a callback object, and the provider answers later through that object. It either
 * moves on, with a page to show, a finished result or leave to go, or it reports progress and
 * failures. The reply interfaces share the progress and failure calls and differ only in how
 * success is reported.
 */
package com.garvivel.desktop.dashboard.wizard

import javafx.event.ActionEvent
import javafx.event.EventHandler

/**
 * How a pane provider answers the wizard; the answers may come from any thread.
 */
interface WizardCallBacks {
    fun wait(title: String?, message: String?, onCancel: EventHandler<ActionEvent>)
    fun cancel()
    fun warn(title: String, message: String?)
    fun error(title: String, message: String?)
}

/** Answers a validation: the page may be left. */
interface WizardReplyCallBacks : WizardCallBacks {
    fun ok()
}

/** Answers a page request with the next page, or with the wizard's result. */
interface WizardPageCallbacks<Ty : WizardPane, ResultTy> : WizardCallBacks {
    fun ok(page: Ty, reset: Boolean = false)
    fun done(result: ResultTy?)
}

/**
 * Gives the wizard its pages: [next] with a null pane asks for the first one.
 */
interface WizardPaneProvider<PaneTy : WizardPane, ResultTy> {
    fun load(wizard: WizardView<PaneTy, ResultTy, *>, page: PaneTy)
    fun back(wizard: WizardView<PaneTy, ResultTy, *>, page: PaneTy)
    fun validate(wizard: WizardView<PaneTy, ResultTy, *>, page: PaneTy, cb: WizardReplyCallBacks)
    fun next(wizard: WizardView<PaneTy, ResultTy, *>, pane: PaneTy?, cb: WizardPageCallbacks<PaneTy, ResultTy>)
}
