/*
 * Delegate resolving a Button by fx:id, from propName or the delegated property's name, in the
 * FXML loader namespace of the controller it belongs to, cached after the first read.
 */
package com.garvivel.desktop.dashboard.setup.panes

import com.garvivel.desktop.ui.FXMLController
import javafx.scene.control.Button
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class NewChildFxid(private val propName: String? = null) : ReadOnlyProperty<FXMLController, Button> {

    private var value: Button? = null

    override fun getValue(thisRef: FXMLController, property: KProperty<*>): Button {
        if (value == null) {
            val realName = propName ?: property.name
            val property = thisRef.loader.namespace[realName]
                ?: throw IllegalArgumentException("Property $realName of $thisRef was not resolved because there is no matching fx:id in ${thisRef.loader.location}")
            value = property as? Button ?: throw IllegalArgumentException("Property $realName of $thisRef did not resolve to the correct type. Check declaration in ${thisRef.loader.location}")
        }
        // Non-null here: the branch above either assigned a Button or threw, and value is never
        // reset to null.
        return value!!
    }

}
