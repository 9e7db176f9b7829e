package com.garvivel.desktop.ui

import java.net.URL
import java.util.ResourceBundle
import javafx.animation.Interpolator
import javafx.animation.ParallelTransition
import javafx.animation.Transition
import javafx.animation.TranslateTransition
import javafx.fxml.FXML
import javafx.fxml.Initializable
import javafx.scene.Node
import javafx.scene.layout.StackPane
import javafx.util.Duration

val DEFAULT_TRANSITION_DURATION: Duration = Duration.millis(300.0)

/**
 * Controller responsible of handling multiple content pane and animating
 * transition between them.
 *
 * @param <PaneTy> The base type of all panes held by this control.
 * @param <N> The type of the root {@link Node} of this view.
 */
open class MultiPaneView<PaneTy: ViewController<*>, N: Node>(fxmlPath: String? = null): ViewController<N>(fxmlPath), Initializable {

    // ===============================================================================================================
    //  FXML Components

    @FXML
    private lateinit var _content: StackPane


    // ===============================================================================================================
    //  Properties

    /** The current UI pane or {@code null} if no pane have benn set, yet. */
    private var _pane: PaneTy? = null


    // ===============================================================================================================
    //  Lifecycle

    /** {@inheritDoc} */
    override fun initialize(location: URL, resources: ResourceBundle) {
        // Noop
    }


    // ===============================================================================================================
    //  Transitions

    /** The transition currently in progress or {@code null} if there is none. */
    private var _transition: Transition? = null

    /**
     * @return The default transition duration.
     */
    protected val transitionDuration: Duration
        get() = DEFAULT_TRANSITION_DURATION


    /**
     * Creates the transition used to switch between two content or pane.
     *
     * You can override this method to create your own transition.
     *
     * @param from The {@link javafx.scene.Node} containing the current pane.
     * @param to The {@link Node} to display after the transition is finished.
     * @param parent The parent that is hosting the transition.
     *
     * @return A newly created transition.
     */
    protected open fun getTransition(from: Node, to: Node, parent: StackPane): Transition {
        // Get useful value
        val width = _content.width
        // The width comes from _content, not from the parent argument, and is read once when the
        // transition is created. A later resize does not change the distances.
        val duration = transitionDuration

        // Creates animation.
        return ParallelTransition(
                TranslateTransition(duration, from).also {
                    // The outgoing node slides left by one full width. With a width of 400 it
                    // moves from 0 to -400 while the incoming node moves from 400 to 0, so the two
                    // stay edge to edge.
                    it.fromX = 0.0
                    it.toX = -width
                },
                TranslateTransition(duration, to).also {
                    it.fromX = width
                    it.toX = 0.0
                }
        ).also {
            // Set the common properties for all animations
            it.interpolator = Interpolator.EASE_BOTH

        }
    }

    /**
     * @return {@code true} if a forward transition is currently in progress.
     */
    protected fun isForwardTransitionRunning() = _transition != null && _transition?.cycleCount == 1

    /**
     * @return {@code true} if a backward transition is currently in progress.
     */
    protected fun isBackwardTransitionRunning() = _transition != null && _transition?.cycleCount != 1

    /**
     * Animate the panel switch.
     *
     * @param newPane The target pane.
     * @param forward If {@code true} plays the transition, otherwise it is cancel or animated backward.
     */
    private fun setPanel(newPane: PaneTy, forward: Boolean) {
        // Revoke key-event listener
        getContent().setKeyPane(false)

        // A running transition is reversed only to go back to the pane it leaves. Any other switch
        // ends it at once, and a new transition starts from the pane it shows.
        _transition?.let {
            if ((it.cycleCount == 1) == forward || newPane.getView() !in _content.children) {
                it.jumpTo(it.totalDuration)
                it.stop()
                it.onFinished.handle(null)
            }
        }

        // A local copy lets the null check smart-cast.
        val transition = _transition
        if (transition != null) {
            // A cycleCount of 1 marks a forward run. A count of 2 with autoReverse marks a
            // backward run that plays only the reversed second cycle.
            val isForward = transition.cycleCount == 1
            val time = transition.currentTime

            // Stops existing transition
            transition.stop()

            // Switch direction if necessary
            assert(isForward != forward)
            if (isForward) {
                // If the new transition is backward, then add 1.
                transition.cycleCount = 2
            } else {
                transition.cycleCount = 1
            }
            // Jump to the correct position according to previous transition time
            transition.playFrom(transition.cycleDuration.multiply(2.0).subtract(time))
        } else {
            // Add new content
            _content.children.add(newPane.getView())

            // For a backward switch the nodes swap roles, so the reversed cycle slides the new
            // pane in from the left.
            val currentNode = if (forward) getContent().getView() else newPane.getView() as Node
            val nextNode = if (forward) newPane.getView() as Node else getContent().getView()

            // Create new transition
            _transition = getTransition(currentNode, nextNode, _content)
            // autoReverse is needed so that the second cycle runs backward.
            _transition!!.isAutoReverse = true
            _transition!!.setOnFinished {
                val t = _transition!!

                // Direction is the opposite of cycleCount in a multi-cycle autoReverse transition.
                val oldPane = if (t.cycleCount == 1) currentNode else nextNode

                // The node removed is the one that ended off screen, whichever direction the
                // transition finally ran.
                _content.children.remove(oldPane)

                // Clearing the field makes the next switch build a new transition instead of
                // reversing a finished one.
                _transition = null
            }

            // Play new transition
            if (forward) {
                _transition!!.cycleCount = 1
                _transition!!.playFromStart()
            } else {
                _transition!!.cycleCount = 2
                // Starting at one cycle duration skips the forward cycle.
                _transition!!.playFrom(_transition!!.cycleDuration)
            }
        }

        // Update content
        _pane = newPane;

        // Update for keyboard listener capabilities
        newPane.setKeyPane(true)
    }


    // ===============================================================================================================
    //  Panel Manipulation

    /**
     * @return The displayed pane.
     */
    fun getContent(): PaneTy {
        // This throws before the first pane is set; hasContent() tells whether it is safe to call.
        return _pane!!
    }

    /**
     * @return {@code true} if a content has been set yet; otherwise {@code false}.
     */
    @JvmName("hasContent")
    protected fun hasContent(): Boolean = _pane != null

    /**
     * Change the current pane.
     *
     * @param pane The new pane to display.
     * @param forward If {@code true} the animation play forward, otherwise backward.
     */
    @Suppress("UNCHECKED_CAST")
    protected open fun setContent(pane: PaneTy, forward: Boolean) {
        // If target is the current pane, does nothing
        if (_pane === pane) return

        // The previous pane is captured before setPanel overwrites _pane.
        val oldPane = _pane
        onStartTransition(oldPane, pane)

        // If content is consistant, switch pane
        if (hasContent()) {
            setPanel(pane, forward)
        } else {  // Otherwise by pass transition
            // Update current Pane
            _pane = pane;

            // Add view
            _content.children.add(pane.getView())

            // Update for keyboard listener capabilities
            pane.setKeyPane(true)
        }

        // This runs once the animation has started, before it finishes.
        onEndTransition(oldPane, pane)
    }

    /**
     * Method invoked before a transition begins.
     *
     * @param from The pane from which we switch.
     * @param to The pane to switch to.
     */
    protected open fun onStartTransition(from: PaneTy?, to: PaneTy) {

    }

    /**
     * Method invoked after a transition is played.
     *
     * @param from The pane from which we switched.
     * @param to The pane to switch to.
     */
    protected open fun onEndTransition(from: PaneTy?, to: PaneTy) {

    }
}
