/*
 * Base plugin that keeps the context passed to onInitialize in a protected field for subclasses
 * and ignores activity results by default.
 */
package com.cc.web.container.plugin;

import android.content.Intent;

import com.cc.web.container.core.H5Context;
import com.cc.web.container.core.H5Plugin;

/**
 * Default H5 plugin implementation, which implement {@link #onInitialize(H5Context)}.
 */
public abstract class H5SimplePlugin implements H5Plugin {
   /**
    * Null until onInitialize runs, and subclasses dereference it while handling events, so
    * initialization must come first.
    */
   protected H5Context h5Context;

   @Override
   public void onInitialize(H5Context h5Context) {
      this.h5Context = h5Context;
   }

   @Override
   public void onResult(int requestCode, int resultCode, Intent data) {

   }

}
