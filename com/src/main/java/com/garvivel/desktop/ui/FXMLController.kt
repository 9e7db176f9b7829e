/*
 * Connects FXML files to controller objects. A controller gets its FXMLLoader either from
 * fromFxml, which builds it through a factory and loads at once, or from an fxml delegate, which
 * loads on first read; both store it in _loader. The fxid delegates and the loader, root and stage
 * getters all read that shared loader, so fxid properties must only be read after one of those
 * loads has run, or the loader getter fails on null.
 */
package com.garvivel.desktop.ui

import javafx.fxml.FXMLLoader
import javafx.scene.Node
import javafx.stage.Stage
import java.io.IOException
import java.util.ResourceBundle
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KClass
import kotlin.reflect.KProperty
import kotlin.reflect.safeCast

open class FXMLController {
    companion object {
        /**
         * Loads <filename>.fxml next to this class, for example "DialogPane" gives DialogPane.fxml
         * in the same package, and returns the controller. With requiresControllerFactory the
         * factory runs only when FXMLLoader asks for a controller; otherwise it runs first and is
         * set directly. Either way the loader is stored on the controller before load, so its fxid
         * delegates can resolve.
         */
        @JvmOverloads
        fun <T : FXMLController> KClass<T>.fromFxml(
            filename: String,
            resource: ResourceBundle,
            requiresControllerFactory: Boolean = false,
            factory: () -> T
        ): T {
            val location = java.getResource(filename + ".fxml")
                ?: throw IllegalArgumentException("resource file not found: '$filename.fxml'")
            val loader = FXMLLoader(location, resource)

            if (requiresControllerFactory) {
                loader.setControllerFactory {
                    val controller = factory()
                    controller._loader = loader
                    controller
                }
            } else {
                val controller = factory()
                controller._loader = loader
                loader.setController(controller)
            }
            // The root must be a Node; a read failure becomes an AssertionError, and the assert
            // only runs when assertions are enabled.
            val rootClass = Node::class
            try {
                assert(loader.resources != null)
                val node = loader.load<Node>()
                rootClass.safeCast(node)
                    ?: throw IllegalArgumentException("invalid FXML root element. Expect $rootClass but found ${node.javaClass}")
            } catch (e: IOException) {
                throw AssertionError("Corrupted FXML file", e)
            }

            return loader.getController<T>()
        }

        /**
         * Resolves the node whose fx:id is propName, else the property name, on first read and
         * caches it.
         */
        inline fun <reified T : Any> fxid(propName: String? = null): ReadOnlyProperty<FXMLController, T> {
            // Each controller instance gets its own delegate, so the namespace lookup and type
            // check run once per controller and property.
            return object : ReadOnlyProperty<FXMLController, T> {
                private var value: T? = null
                override fun getValue(thisRef: FXMLController, property: KProperty<*>): T {
                    if (value == null) {
                        val realName = propName ?: property.name
                        val node = thisRef.loader.namespace[realName]
                            ?: throw IllegalArgumentException("Property $realName of $thisRef was not resolved because there is no matching fx:id in ${thisRef.loader.location}")
                        // Reified T lets this cast check the real node type, so an fx:id bound to
                        // the wrong kind of node fails here instead of later.
                        value = node as? T ?: throw IllegalArgumentException("Property $realName of $thisRef did not resolve to the correct type. Check declaration in ${thisRef.loader.location}")
                    }
                    return value!!
                }
            }
        }

        inline fun <reified T : Node> fxml(filename: String?, resources: ResourceBundle) = fxml(filename, resources, T::class)

        /**
         * Gives the controller's root node, loading the file named by filename or by the class's
         * simple name only when no loader is attached yet.
         */
        fun <T : Node> fxml(
            filename: String?,
            resources: ResourceBundle,
            type: KClass<T>
        ): ReadOnlyProperty<FXMLController, T> {
            return object : ReadOnlyProperty<FXMLController, T> {
                private var _value: T? = null
                override fun getValue(thisRef: FXMLController, property: KProperty<*>): T {
                    if (_value == null) {
                        // Reuses the root that fromFxml already loaded; the loader stays, so loader,
                        // root and stage can still be read through this controller.
                        if (thisRef._loader != null) {
                            _value = thisRef._loader!!.getRoot<T>()!!
                        } else {
                            val name = filename ?: thisRef.javaClass.simpleName
                            val fullFileName = "$name.fxml"
                            require(fullFileName.isNotEmpty()) { "The used class must have a valid simple name" }

                            val resource = thisRef.javaClass.getResource(fullFileName)
                                ?: throw IllegalArgumentException("resource file not found: '$fullFileName'")

                            val loader = FXMLLoader(resource, resources)
                            // Stored before load, so fxid delegates read during or after loading
                            // see this loader.
                            thisRef._loader = loader

                            assert(loader.resources != null)
                            loader.setController(thisRef)

                            try {
                                val node = loader.load<Node>()
                                val root = type.safeCast(node)
                                    ?: throw IllegalArgumentException("invalid FXML root element. Expect $type but found ${node.javaClass}")
                                _value = root
                            } catch (e: IOException) {
                                throw AssertionError("Corrupted FXML file", e)
                            }
                        }
                    }

                    return _value!!
                }
            }
        }
    }

    private var _loader: FXMLLoader? = null

    val loader: FXMLLoader
        get() = _loader!!

    open val root: Node
        get() = loader.getRoot()

    /**
     * Null while there is no loader, root, scene or window.
     */
    val stage: Stage?
        get() = _loader?.getRoot<Node?>()?.scene?.window as Stage?
}
