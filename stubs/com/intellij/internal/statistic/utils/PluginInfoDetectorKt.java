// Stand-in for the host platform's usage statistics: com.intellij.internal.statistic.utils.PluginInfoDetectorKt.
package com.intellij.internal.statistic.utils;

/** Tells where classes come from. */
public final class PluginInfoDetectorKt {
  private static final String[] KNOWN_PACKAGES = {"com.intellij.", "org.jetbrains.", "icons."};

  private PluginInfoDetectorKt() {
  }

  /** A class of the platform or of this plug-in's packages may be named in reports; any other may not. */
  public static PluginInfo getPluginInfo(Class<?> aClass) {
    // Judged by class name here; the platform checks the class's plug-in.
    String name = aClass.getName();
    for (String prefix : KNOWN_PACKAGES) {
      if (name.startsWith(prefix)) return new PluginInfo(true);
    }
    return new PluginInfo(false);
  }
}
