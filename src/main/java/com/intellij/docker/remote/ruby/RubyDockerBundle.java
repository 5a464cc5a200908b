/*
 * Looks up localized Ruby Docker messages from one resource bundle through a single shared
 * instance.
 */
package com.intellij.docker.remote.ruby;

import com.intellij.AbstractBundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public class RubyDockerBundle extends AbstractBundle {

  private static final String PATH_TO_BUNDLE = "com.intellij.docker.remote.ruby.RubyDockerBundle";
  private static final AbstractBundle MY_INSTANCE = new RubyDockerBundle();

  private RubyDockerBundle() {
    super(PATH_TO_BUNDLE);
  }

  /**
   * The params fill the placeholders of the message found for key.
   */
  public static String message(@NotNull @PropertyKey(resourceBundle = PATH_TO_BUNDLE) String key, @NotNull Object... params) {
    return MY_INSTANCE.getMessage(key, params);
  }
}
