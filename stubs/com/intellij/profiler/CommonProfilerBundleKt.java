// Stand-in for the profiler framework's com.intellij.profiler.CommonProfilerBundleKt.
package com.intellij.profiler;

import java.util.Map;

/** The profiler framework's own texts. */
public final class CommonProfilerBundleKt {
  private static final Map<String, String> TEXTS = Map.of("profiler.valid.password.required", "A valid password is required to attach the profiler");

  private CommonProfilerBundleKt() {
  }

  public static String commonProfilerMessage(String key) {
    return TEXTS.getOrDefault(key, key);
  }
}
