/*
 * Delegate giving an FXMLController typed access to a ToggleButton declared with a matching fx:id,
 * looked up once in the loader namespace and cached for later reads.
 */
package com.garvivel.desktop.dashboard.setup.panes

import com.garvivel.desktop.ui.FXMLController
import javafx.scene.control.ToggleButton
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class ChildProfileFxid(private val propName: String? = null) : ReadOnlyProperty<FXMLController, ToggleButton> {

    private var value: ToggleButton? = null

    override fun getValue(thisRef: FXMLController, property: KProperty<*>): ToggleButton {
        if (value == null) {
            // Read before the local below shadows the parameter named property; with no propName,
            // a delegated val named childProfile looks up fx:id childProfile.
            val realName = propName ?: property.name
            val property = thisRef.loader.namespace[realName]
                ?: throw IllegalArgumentException("Property $realName of $thisRef was not resolved because there is no matching fx:id in ${thisRef.loader.location}")
            value = property as? ToggleButton ?: throw IllegalArgumentException("Property $realName of $thisRef did not resolve to the correct type. Check declaration in ${thisRef.loader.location}")
        }
        return value!!
    }

}
