/*
 * Property delegate resolving a ToggleButton by fx:id from the loader namespace of the controller
 * that owns the property, checked for type, and cached on the first read.
 */
package com.garvivel.desktop.dashboard.setup.panes

import com.garvivel.desktop.ui.FXMLController
import javafx.scene.control.ToggleButton
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class SharedProfileFxid(private val propName: String? = null) : ReadOnlyProperty<FXMLController, ToggleButton> {

    private var value: ToggleButton? = null

    override fun getValue(thisRef: FXMLController, property: KProperty<*>): ToggleButton {
        if (value == null) {
            val realName = propName ?: property.name
            val property = thisRef.loader.namespace[realName]
                ?: throw IllegalArgumentException("Property $realName of $thisRef was not resolved because there is no matching fx:id in ${thisRef.loader.location}")
            // Both failures throw before value is assigned, so a bad fx:id or node type fails on
            // every read, not only the first.
            value = property as? ToggleButton ?: throw IllegalArgumentException("Property $realName of $thisRef did not resolve to the correct type. Check declaration in ${thisRef.loader.location}")
        }
        return value!!
    }

}
