/*
 * Resolves an HBox by fx:id from the owning controller's FXML loader namespace the first time the
 * delegated property is read, then keeps returning that same HBox.
 */
package com.garvivel.desktop.dashboard.setup.panes

import com.garvivel.desktop.ui.FXMLController
import javafx.scene.layout.HBox
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class SessionsViewFxid(private val propName: String? = null) : ReadOnlyProperty<FXMLController, HBox> {

    private var value: HBox? = null

    override fun getValue(thisRef: FXMLController, property: KProperty<*>): HBox {
        if (value == null) {
            // An explicit propName wins; otherwise the fx:id must equal the Kotlin property name,
            // for example sessionsView.
            val realName = propName ?: property.name
            val property = thisRef.loader.namespace[realName]
                ?: throw IllegalArgumentException("Property $realName of $thisRef was not resolved because there is no matching fx:id in ${thisRef.loader.location}")
            value = property as? HBox ?: throw IllegalArgumentException("Property $realName of $thisRef did not resolve to the correct type. Check declaration in ${thisRef.loader.location}")
        }
        return value!!
    }

}
