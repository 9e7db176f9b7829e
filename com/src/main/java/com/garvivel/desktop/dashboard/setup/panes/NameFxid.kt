/*
 * Read-only delegate that fetches a Label by fx:id from the owning controller's loader namespace
 * the first time it is read, then reuses it.
 */
package com.garvivel.desktop.dashboard.setup.panes

import com.garvivel.desktop.ui.FXMLController
import javafx.scene.control.Label
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class NameFxid(private val propName: String? = null) : ReadOnlyProperty<FXMLController, Label> {

    private var value: Label? = null

    override fun getValue(thisRef: FXMLController, property: KProperty<*>): Label {
        // Lookup runs only while nothing is cached; the first read must come after the loader has
        // filled its namespace, or it throws.
        if (value == null) {
            val realName = propName ?: property.name
            val property = thisRef.loader.namespace[realName]
                ?: throw IllegalArgumentException("Property $realName of $thisRef was not resolved because there is no matching fx:id in ${thisRef.loader.location}")
            value = property as? Label ?: throw IllegalArgumentException("Property $realName of $thisRef did not resolve to the correct type. Check declaration in ${thisRef.loader.location}")
        }
        return value!!
    }

}
