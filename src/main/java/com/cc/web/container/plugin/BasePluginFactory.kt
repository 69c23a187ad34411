/*
 * Registers the container's standard plugins with an H5PluginManager when the manager calls
 * onPluginRegister, and identifies this factory by a fixed tag string.
 */
package com.cc.web.container.plugin

import com.cc.web.container.core.H5PluginManager
import com.cc.web.container.plugin.account.AccountActionPlugin
import com.cc.web.container.plugin.calendar.CalendarActionPlugin
import com.cc.web.container.plugin.course.CourseActionPlugin
import com.cc.web.container.plugin.dialog.DialogActionPlugin
import com.cc.web.container.plugin.image.ImageActionPlugin
import com.cc.web.container.plugin.page.PageActionPlugin
import com.cc.web.container.plugin.page.PagePlugin
import com.cc.web.container.plugin.page.PageStatusPlugin
import com.cc.web.container.web.H5WebView
import com.yupaopao.android.h5container.plugin.device.DevicePlugin

class BasePluginFactory : H5PluginManager.PluginFactory{
    override fun onPluginRegister(manager: H5PluginManager?) {
        // The web view is read once, before any plugin is added. Only PagePlugin and
        // PageStatusPlugin receive it; the rest get null as the second argument. A null manager or
        // context leaves webView null, and a null manager turns every addPlugin call into a no-op.
        val webView: H5WebView? = manager?.h5Context?.getWebView()
        manager?.addPlugin(CalendarActionPlugin::class.java, null, null)
        manager?.addPlugin(PagePlugin::class.java, webView, null)
        manager?.addPlugin(PageStatusPlugin::class.java, webView, null)
        manager?.addPlugin(PageActionPlugin::class.java, null, null)
        manager?.addPlugin(DevicePlugin::class.java, null, null)
        manager?.addPlugin(AccountActionPlugin::class.java, null, null)
        manager?.addPlugin(CourseActionPlugin::class.java, null, null)
        manager?.addPlugin(ImageActionPlugin::class.java, null, null)
        manager?.addPlugin(DialogActionPlugin::class.java, null, null)
    }

    override fun getTag(): String {
        return "h5coreBasePluginFactory"
    }
}
