package com.garvivel.desktop.dashboard.wizard

import com.garvivel.util.AppUtils.isNotEmpty
import com.garvivel.util.AppUtils.runOnFxThread
import com.garvivel.desktop.ui.MultiPaneView
import com.garvivel.desktop.ui.ProgressController
import java.net.URL
import java.util.ArrayDeque
import java.util.ResourceBundle
import javafx.application.Platform
import javafx.event.ActionEvent
import javafx.event.EventHandler
import javafx.scene.Node
import javafx.scene.control.Alert

/**
 * Multi page user input view.
 *
 * In general the wizard manages pages of FXML elements and ask for user input on those page
 * and validate them. When all the pages are done the wizard calls its delegate with the result.
 * The pane provider answers asynchronously through callbacks.
 */
abstract class WizardView<PaneTy : WizardPane, ResultTy, N : Node>
/**
 * Build an instance of a WizardView
 *
 * @param _pages Provider of the wizard's panes
 * @param _delegate Delegate, called with the result when the wizard is finished, or with null
 * and true when the wizard is cancelled.
 */
protected constructor(
        private val _pages: WizardPaneProvider<PaneTy, ResultTy>,
        private val _delegate: (ResultTy?, Boolean) -> Unit) : MultiPaneView<PaneTy, N>() {
    // Waiting state of the wizard and its progress dialog
    private var _waiting = false
    private var _waitDialog: ProgressController? = null

    // A deque which is used as stack of previous pages of the wizard
    private val _panes = ArrayDeque<PaneTy>()

    override fun initialize(location: URL, resources: ResourceBundle) {
        super.initialize(location, resources)
        // The first page is requested at once, with null as the current page.
        doNext()
    }

    override fun setContent(pane: PaneTy, forward: Boolean) {
        super.setContent(pane, forward)
        // Only forward moves load the pane; going back shows an already loaded pane without
        // loading it again.
        if (forward) {
            _pages.load(this, pane)
        }
    }

    private fun doNext() {
        _waiting = true
        _pages.next(this, if (hasContent()) getContent() else null, CallBacks.Pages(this))
    }

    internal fun onPagesOk(page: PaneTy, clear: Boolean) {
        stopWaiting()
        // The provider must answer with a pane other than the one shown.
        val isNew = if (hasContent()) (page != getContent()) else true
        assert(isNew)
        // The current page becomes the Back target unless clear is set; clear empties the history,
        // so Back on the new page cancels the wizard.
        if (hasContent() && !clear) {
            _panes.offerFirst(getContent())
        }
        if (clear) {
            _panes.clear()
        }
        setContent(page, true)
    }

    internal fun onFinish(result: ResultTy?) {
        // The last page request is answered here, so its wait and progress dialog end too.
        stopWaiting()
        _delegate(result, false)
    }

    internal fun onPageError(title: String?, message: String?, level: Alert.AlertType) {
        error(title, message, level)
        // An error before any page is shown leaves nothing to display, so the wizard is cancelled.
        if (!hasContent()) {
            _delegate(null, true)
        }
    }

    internal fun onReplyOk() {
        assert(Platform.isFxApplicationThread())
        stopWaiting()
        // Validation passed, so stop waiting, then ask for the next page, which sets waiting
        // again.
        doNext()
    }

    internal fun error(title: String?, message: String?, level: Alert.AlertType) {
        assert(Platform.isFxApplicationThread())
        stopWaiting()
        // cancel() passes a null title, so it only stops waiting and shows no alert.
        if (title != null && isNotEmpty(title)) {
            showAlert(level, title, message)
        }
    }

    private fun stopWaiting() {
        // Each request sets _waiting and exactly one reply must clear it, so a second ok, error or
        // cancel for the same request throws here.
        this._waiting = if (this._waiting) false else throw IllegalStateException("Not waiting a reply")
        _waitDialog = _waitDialog?.let {
            it.close()
            null // Return null from `let` block to make assignment
        }
    }

    internal fun wait(title: String?, message: String?, onCancel: EventHandler<ActionEvent>) {
        assert(Platform.isFxApplicationThread())
        // The dialog is shown only with a non-blank title and a non-empty message, reusing an open
        // one; otherwise an open dialog is closed.
        _waitDialog = if (!title.isNullOrBlank() && !message.isNullOrEmpty()) {
            (_waitDialog ?: ProgressController(stage)).apply {
                setOnCancel(onCancel)
                titleProperty().value = title
                messageProperty().value = message
                open()
            }
        } else {
            _waitDialog?.close()
            null
        }
    }

    /**
     * @return a boolean indicating if the wizard has a previous element.
     */
    fun hasPrevious(): Boolean {
        // False means Back cancels the wizard instead of showing a page.
        if (_panes.isNotEmpty()) return true
        return false
    }

    /**
     * This method ask to move to the next page of the wizard.
     *
     * @throws IllegalStateException if we are waiting a reply.
     */
    fun next() {
        if (_waiting)
            throw IllegalStateException("Please, wait reply before requesting an other action.")
        // A pending reply throws before this check, while a running animation just drops the
        // request.
        if (isForwardTransitionRunning()) return // Ignore because the animation has not finished
        _waiting = true
        _pages.validate(this, getContent(), CallBacks.Reply(this))
    }

    /**
     * This method ask to move to the previous page of the wizard
     */
    fun previous() {
        if (_waiting)
            throw IllegalStateException("Please, wait reply before requesting an other action.")
        if (isBackwardTransitionRunning()) return // Ignore because the animation has not finished
        // Pops the page last left going forward; with none left, Back cancels the wizard.
        val pane = _panes.pollFirst()
        if (pane != null) {
            val current = getContent()
            // The provider is told which page is left before the view switches back.
            _pages.back(this, current)
            setContent(pane, false)
        } else { // Call delegate we are done with the wizard
            _delegate(null, true)
        }
    }

    /**
     * This class implements callbacks to transmit actions to the wizard.
     *
     * This class calls WizardView functions from the JavaFX thread.
     */
    private abstract class CallBacks private constructor() : WizardCallBacks {

        protected abstract fun onError(title: String?, message: String?, level: Alert.AlertType = Alert.AlertType.ERROR)
        protected abstract fun onWait(title: String?, message: String?, onCancel: EventHandler<ActionEvent>)

        override fun wait(title: String?, message: String?, onCancel: EventHandler<ActionEvent>) {
            runOnFxThread { onWait(title, message, onCancel) }
        }

        override fun cancel() = runOnFxThread { onError(null, null) }

        open fun error(title: String, message: String?, level: Alert.AlertType) {
            runOnFxThread { onError(title, message, level) }
        }

        override fun warn(title: String, message: String?) {
            error(title, message, Alert.AlertType.WARNING)
        }

        override fun error(title: String, message: String?) {
            error(title, message, Alert.AlertType.ERROR)
        }

        /**
         * CallBacks implementation for page requests
         */
        class Pages<Ty : WizardPane, ResultTy>(
                internal val wizardView: WizardView<Ty, ResultTy, *>
        ) : CallBacks(), WizardPageCallbacks<Ty, ResultTy> {
            override fun onError(title: String?, message: String?, level: Alert.AlertType) {
                wizardView.onPageError(title, message, level)
            }

            override fun onWait(title: String?, message: String?, onCancel: EventHandler<ActionEvent>) {
                wizardView.wait(title, message, onCancel)
            }

            override fun ok(page: Ty, reset: Boolean) {
                // Replies may arrive from any thread, so each is run on the JavaFX thread, where
                // the view's assertions expect it.
                runOnFxThread { wizardView.onPagesOk(page, reset) }
            }

            override fun done(result: ResultTy?) {
                runOnFxThread { wizardView.onFinish(result) }
            }
        }

        /**
         * CallBacks implementation for validation replies
         */
        class Reply(internal val wizardView: WizardView<*, *, *>) :
                CallBacks(), WizardReplyCallBacks {
            override fun onError(title: String?, message: String?, level: Alert.AlertType) {
                wizardView.error(title, message, level)
            }

            override fun onWait(title: String?, message: String?, onCancel: EventHandler<ActionEvent>) {
                wizardView.wait(title, message, onCancel)
            }

            override fun ok() {
                runOnFxThread { wizardView.onReplyOk() }
            }
        }
    }
}
