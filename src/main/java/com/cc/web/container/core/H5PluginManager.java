/*
 * Holds the plugins for one page context and indexes them by the actions each plugin declares.
 * Construction runs BasePluginFactory, which registers its plugins through addPlugin. Each new
 * plugin is initialized with the context, fills an H5EventFilter, and is then listed under every
 * action in that filter. Listeners are looked up per action with getH5PluginList. onResult passes
 * activity results to every plugin in registration order.
 */
package com.cc.web.container.core;

import android.content.Intent;
import android.util.Log;

import com.cc.web.container.plugin.BasePluginFactory;
import com.cc.web.container.web.H5WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 管理页面的Plugin，按action分发Event
 */
public class H5PluginManager {
    private final H5Context h5Context;
    private final List<H5Plugin> plugins = new ArrayList<>();
    private final Map<String, List<H5Plugin>> actionMap = new HashMap<>();

    public H5PluginManager(H5Context h5Context) {
        this.h5Context = h5Context;
        new BasePluginFactory().onPluginRegister(this);
    }

    public H5Context getH5Context() {
        return h5Context;
    }

    public void addPlugin(Class<? extends H5Plugin> cls, H5WebView webView, Object extra) {
        H5Plugin plugin;
        try {
            // With a web view, the plugin needs a public constructor that takes H5WebView; without
            // one, the no-arg constructor is used. Any reflection failure is logged and the plugin
            // is skipped, leaving both collections unchanged.
            plugin = webView != null ? cls.getConstructor(H5WebView.class).newInstance(webView) : cls.newInstance();
        } catch (Exception e) {
            Log.e("H5PluginManager", "addPlugin failed: " + cls.getName(), e);
            return;
        }
        // onInitialize runs before onPrepare, so a plugin already has its context when it declares
        // its actions.
        plugin.onInitialize(h5Context);
        H5EventFilter filter = new H5EventFilter();
        plugin.onPrepare(filter);
        Iterator<String> iterator = filter.actionIterator();
        while (iterator.hasNext()) {
            String action = iterator.next();
            List<H5Plugin> list = actionMap.get(action);
            if (list == null) {
                list = new ArrayList<>();
                actionMap.put(action, list);
            }
            // Lists grow by appending, so within each action earlier-registered plugins come
            // first.
            list.add(plugin);
        }
        plugins.add(plugin);
    }

    /**
     * @return 监听该action的Plugin，未注册时返回null
     */
    public List<H5Plugin> getH5PluginList(String action) {
        return actionMap.get(action);
    }

    public void onResult(int requestCode, int resultCode, Intent data) {
        for (H5Plugin plugin : plugins) {
            plugin.onResult(requestCode, resultCode, data);
        }
    }

    public interface PluginFactory {
        void onPluginRegister(H5PluginManager manager);

        String getTag();
    }
}
