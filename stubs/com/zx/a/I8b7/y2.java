// Stand-in for the ZX device-id SDK's obfuscated y2: the error callback ZXTask reports to (a.c.onMessage).
package com.zx.a.I8b7;

import com.zx.sdk.common.utils.ZXTask;

public class y2 implements ZXTask.ErrorCallback {
    public final Core a;

    public y2(Core a) {
        this.a = a;
    }

    public static class Core {
        public final Listener c;

        public Core(Listener c) {
            this.c = c;
        }
    }

    public interface Listener {
        void onMessage(String type, String message);
    }
}
