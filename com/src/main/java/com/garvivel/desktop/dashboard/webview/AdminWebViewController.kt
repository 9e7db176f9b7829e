/*
 * Publishes one DashboardObject to loaded pages as the JavaScript member window.dashboard,
 * exporting it both while a page loads and after it loads, and switches the body font to Arial on
 * pages whose location contains a fixed substring.
 */
package com.garvivel.desktop.dashboard.webview

import com.garvivel.desktop.license.LicenseStatus
import com.garvivel.desktop.dashboard.Dashboard
import javafx.scene.web.WebView
import netscape.javascript.JSObject
import proguard.annotation.Keep
import proguard.annotation.KeepName

class AdminWebViewController(
    dashboard: Dashboard,
    delegate: (WebViewController.WebViewParameters) -> Unit,
    url: String,
    local: Boolean,
) : WebViewController(delegate, url, local) {

    private val _jsobject = DashboardObject(dashboard)

    private fun exportObject(view: WebView) {
        val window = view.engine.executeScript("window") as JSObject?

        if (window != null && window.getMember("dashboard") !== _jsobject) {
            window.setMember("dashboard", _jsobject)
        }
    }

    override fun onPageLoading(webView: WebView) {
        super.onPageLoading(webView)
        exportObject(webView)
    }

    override fun onPageLoad(webView: WebView) {
        super.onPageLoad(webView)
        // Repeats the export after the page loads. When the member still holds this object, the
        // check above makes this call do nothing.
        exportObject(webView)

        val location = webView.engine.location
        if (location.contains("kids.portal.example")) {
            webView.engine.executeScript("document.body.style.fontFamily = 'Arial'")
        }
    }

    class DashboardObject(private val _dashboard: Dashboard) {
        /**
         * Page scripts can call this, and it does nothing.
         */
        @Keep @KeepName fun notifyChange() {}

        @Keep @KeepName fun isPremium(): Boolean {
            // Throws NullPointerException when the dashboard has no license. Any status other than
            // PREMIUM returns false.
            return _dashboard.license!!.status == LicenseStatus.PREMIUM
        }
    }
}
