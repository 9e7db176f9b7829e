/*
 * Delegate exposing a ToggleGroup declared in FXML: it is looked up in the owning controller's
 * loader namespace by fx:id on first access and kept afterwards.
 */
package com.garvivel.desktop.dashboard.setup.panes

import com.garvivel.desktop.ui.FXMLController
import javafx.scene.control.ToggleGroup
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class ProfileFxid(private val propName: String? = null) : ReadOnlyProperty<FXMLController, ToggleGroup> {

    /**
     * Once set, it is returned for every later read regardless of thisRef, so one delegate
     * instance serves one controller.
     */
    private var value: ToggleGroup? = null

    override fun getValue(thisRef: FXMLController, property: KProperty<*>): ToggleGroup {
        if (value == null) {
            val realName = propName ?: property.name
            val property = thisRef.loader.namespace[realName]
                ?: throw IllegalArgumentException("Property $realName of $thisRef was not resolved because there is no matching fx:id in ${thisRef.loader.location}")
            value = property as? ToggleGroup ?: throw IllegalArgumentException("Property $realName of $thisRef did not resolve to the correct type. Check declaration in ${thisRef.loader.location}")
        }
        return value!!
    }

}
