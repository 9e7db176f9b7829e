/*
 * Property delegate that resolves a MenuButton from the owning controller's FXML loader namespace
 * on first read, keyed by propName or else the property's own name, and caches it.
 */
package com.garvivel.desktop.dashboard.setup.panes

import com.garvivel.desktop.ui.FXMLController
import javafx.scene.control.MenuButton
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class ChildMenuFxid(private val propName: String? = null) : ReadOnlyProperty<FXMLController, MenuButton> {

    /**
     * Null until a lookup succeeds; a throwing lookup leaves it null so the next read retries.
     */
    private var value: MenuButton? = null

    override fun getValue(thisRef: FXMLController, property: KProperty<*>): MenuButton {
        if (value == null) {
            val realName = propName ?: property.name
            val property = thisRef.loader.namespace[realName]
                ?: throw IllegalArgumentException("Property $realName of $thisRef was not resolved because there is no matching fx:id in ${thisRef.loader.location}")
            value = property as? MenuButton ?: throw IllegalArgumentException("Property $realName of $thisRef did not resolve to the correct type. Check declaration in ${thisRef.loader.location}")
        }
        return value!!
    }

}
