/*
 * Lazily binds a controller property to the ImageView with the same fx:id, or the fx:id given as
 * propName, from the controller's FXML loader namespace.
 */
package com.garvivel.desktop.dashboard.setup.panes

import com.garvivel.desktop.ui.FXMLController
import javafx.scene.image.ImageView
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class IconFxid(private val propName: String? = null) : ReadOnlyProperty<FXMLController, ImageView> {

    private var value: ImageView? = null

    override fun getValue(thisRef: FXMLController, property: KProperty<*>): ImageView {
        if (value == null) {
            val realName = propName ?: property.name
            val property = thisRef.loader.namespace[realName]
                ?: throw IllegalArgumentException("Property $realName of $thisRef was not resolved because there is no matching fx:id in ${thisRef.loader.location}")
            // The as? cast turns a node of another type into an IllegalArgumentException pointing
            // at the FXML location instead of a ClassCastException.
            value = property as? ImageView ?: throw IllegalArgumentException("Property $realName of $thisRef did not resolve to the correct type. Check declaration in ${thisRef.loader.location}")
        }
        return value!!
    }

}
