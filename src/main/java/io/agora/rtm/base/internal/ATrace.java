/*
 * Tracing hooks with empty bodies: beginSection, endSection and traceCounter do nothing for any
 * argument, and ENABLE_TRACE and VERBOSE_LOG are constant false.
 */
package io.agora.rtm.base.internal;

import java.lang.reflect.Method;

public class ATrace {
	private static final String TAG = "ATrace";
	public static final boolean ENABLE_TRACE = false;
  	public static final boolean VERBOSE_LOG = false;
	private static final long TRACE_TAG_APP = 1 << 12;
	private static Method traceCounterMethod;
	private static boolean traceCounterMethodFailed;

  	public static void beginSection(String sectionName) {
  	}

  	public static void endSection() {
  	}

  	public static void traceCounter(String counterName, int value) {
  	}
}
