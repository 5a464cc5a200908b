package org.jetbrains.plugins.ruby;

import com.intellij.AbstractBundle;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.PropertyKey;

/**
 * The Ruby plug-in's messages, read from org/jetbrains/plugins/ruby/RBundle.properties.
 */
public final class RBundle {
  private static Reference<ResourceBundle> ourBundle;
  @NonNls
  private static final String BUNDLE = "org.jetbrains.plugins.ruby.RBundle";

  /**
   * The params are formatted into the message found under key.
   */
  public static String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, @NotNull Object... params) {
    return AbstractBundle.message(getBundle(), key, params);
  }

  /**
   * Like message, but null where the bundle has no such key.
   */
  public static @Nullable String messageOfNull(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, @NotNull Object... params) {
    return AbstractBundle.messageOrNull(getBundle(), key, params);
  }

  private RBundle() {
  }

  /**
   * The bundle is held only softly. If memory pressure clears it, the next call loads it again.
   */
  private static ResourceBundle getBundle() {
    ResourceBundle bundle = ourBundle == null ? null : ourBundle.get();
    if (bundle == null) {
      bundle = ResourceBundle.getBundle(BUNDLE);
      ourBundle = new SoftReference<>(bundle);
    }
    return bundle;
  }
}
