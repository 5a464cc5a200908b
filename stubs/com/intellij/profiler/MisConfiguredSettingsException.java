// Stand-in for the profiler plug-in: com.intellij.profiler.MisConfiguredSettingsException.
package com.intellij.profiler;

public class MisConfiguredSettingsException {
}
