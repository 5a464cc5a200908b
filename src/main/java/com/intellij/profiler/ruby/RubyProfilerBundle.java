/*
 * Looks up localized strings in the messages.RubyProfilerBundle resource bundle through one static
 * method, backed by a single private instance.
 */
package com.intellij.profiler.ruby;

import com.intellij.AbstractBundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public class RubyProfilerBundle extends AbstractBundle {
  private static final String PATH_TO_BUNDLE = "messages.RubyProfilerBundle";
  private static final AbstractBundle MY_INSTANCE =  new RubyProfilerBundle();

  /**
   * The params fill the placeholders of the message found for the key.
   */
  public static String message(@NotNull @PropertyKey(resourceBundle = PATH_TO_BUNDLE) String key, @NotNull Object... params) {
    return MY_INSTANCE.getMessage(key, params);
  }

  private RubyProfilerBundle() {
    super(PATH_TO_BUNDLE);
  }
}
