/*
 * Describes a product with its version, license, trial flag and optional build.
 */
package com.garvivel.desktop.license

import com.garvivel.util.Version

class ProductInfo(val product: String, val version: Version, val license: License, val trial: Boolean, val build: String?)
