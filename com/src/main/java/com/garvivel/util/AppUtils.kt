/*
 * Holds small shared helpers: reading a whole stream into a string, decoding license and error
 * records from a MsgpackReader, hover transitions in JavaFX, and running work on the JavaFX
 * application thread. The hover handlers share one Transition, so the exit handler reverses from
 * wherever the enter animation stopped.
 */
package com.garvivel.util

import com.garvivel.http.ErrorCode
import com.garvivel.desktop.msgpack.MsgpackReader
import com.garvivel.desktop.license.ErrorInfo
import com.garvivel.desktop.license.License
import com.garvivel.desktop.license.LicenseType
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.io.Reader
import java.nio.charset.Charset
import javafx.animation.Interpolator
import javafx.animation.Transition
import javafx.application.Platform
import javafx.event.EventHandler
import javafx.scene.Node
import javafx.scene.input.MouseEvent

object AppUtils {
    @JvmStatic
    fun readText(stream: InputStream, charset: Charset, close: Boolean): String {
        return readAll(BufferedReader(InputStreamReader(stream, charset)), close)
    }

    private fun readAll(reader: Reader, close: Boolean): String {
        val buffer = CharArray(4096)
        val target = StringBuilder()

        try {
            var read: Int

            // Reads 4096-char chunks until read reports -1 at end of stream. The close in finally
            // also runs when reading throws.
            while ((reader.read(buffer).also { read = it }) >= 0) {
                target.append(buffer, 0, read)
            }
        } finally {
            if (close) {
                reader.close()
            }
        }

        return target.toString()
    }

    @JvmStatic
    fun isNotEmpty(s: CharSequence?): Boolean {
        return s != null && s.isNotEmpty()
    }

    @JvmStatic
    fun MsgpackReader.toLicense(): License {
        // Arguments are evaluated in call order, so this read order must match the order in which
        // the fields were written. The same holds for toErrorInfo.
        return License(
            readEnum(LicenseType::class.java),
            readNullableString(),
            readBoolean(),
            readLong(),
            readBoolean()
        )
    }

    @JvmStatic
    fun MsgpackReader.toErrorInfo(): ErrorInfo {
        return ErrorInfo(
            readInt(),
            ErrorCode.fromCode(readInt()),
            readNullableString(),
            readNullableString()
        )
    }

    @JvmStatic
    fun Node.playOnHover(transition: Transition) {
        transition.isAutoReverse = true
        transition.interpolator = Interpolator.EASE_BOTH

        onMouseEntered = EventHandler { restartTransition(transition, it) }

        onMouseExited = EventHandler { reverseTransition(transition, it) }
    }

    private fun restartTransition(transition: Transition, mouseEvent: MouseEvent) {
        transition.stop()
        transition.cycleCount = 1
        transition.playFromStart()
    }

    /**
     * Plays the second cycle, which auto-reverse runs backward, from the mirror of the current
     * time. Example: a 200 ms cycle stopped at 150 ms plays from 400 - 150 = 250 ms, which is 150
     * ms into the reverse pass, and reaches the start state after 150 ms.
     */
    private fun reverseTransition(transition: Transition, mouseEvent: MouseEvent) {
        val currentTime = transition.currentTime
        transition.stop()
        transition.cycleCount = 2
        transition.playFrom(transition.cycleDuration.multiply(2.0).subtract(currentTime))
    }

    @JvmStatic
    fun runOnFxThread(action: () -> Unit) {
        if (Platform.isFxApplicationThread()) {
            action()
        } else {
            Platform.runLater { action() }
        }
    }
}
