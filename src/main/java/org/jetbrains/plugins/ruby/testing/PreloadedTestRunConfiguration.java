/*
 * Lets an implementing run configuration be given a preload server through a single setter.
 */
package org.jetbrains.plugins.ruby.testing;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.preload.PreLoadUtil;

public interface PreloadedTestRunConfiguration {
  void setPreloadServer(@NotNull PreLoadUtil.PreLoadServer preloadServer);
}
