/*
 * Licence kinds that the test service writes into licence data with writeEnum.
 */
package com.garvivel.desktop.license

enum class LicenseType {
    UNDEFINED, TRIAL
}
