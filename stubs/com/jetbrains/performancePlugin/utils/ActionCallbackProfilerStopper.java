// Stand-in for the Performance Testing plug-in: com.jetbrains.performancePlugin.utils.ActionCallbackProfilerStopper.
package com.jetbrains.performancePlugin.utils;

import com.intellij.openapi.util.ActionCallback;

/** A callback that a command marks done when its measured work ends; no profiler runs in the stand-in host. */
public class ActionCallbackProfilerStopper extends ActionCallback {
}
