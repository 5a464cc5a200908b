// Stand-in for the performance-testing plug-in: com.jetbrains.performancePlugin.utils.ActionCallbackProfilerStopper.
package com.jetbrains.performancePlugin.utils;

public class ActionCallbackProfilerStopper {
}
