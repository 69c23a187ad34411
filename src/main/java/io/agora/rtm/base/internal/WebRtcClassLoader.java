/*
 * Returns, as a plain Object, the class loader that loaded this class.
 */
package io.agora.rtm.base.internal;

class WebRtcClassLoader {
  static Object getClassLoader() {
    return WebRtcClassLoader.class.getClassLoader();
  }
}
