// Stand-in for the host platform's com.intellij.AbstractBundle.
package com.intellij;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A message bundle read from the properties file named by its path (a class-path name such as
 * "org.jetbrains.plugins.ruby.RBundle"), loaded on first use and held softly.
 */
public class AbstractBundle {
  private final String myPathToBundle;
  private Reference<ResourceBundle> myBundle;

  public AbstractBundle(@NotNull String pathToBundle) {
    myPathToBundle = pathToBundle;
  }

  /** The text under key with the params formatted into it; the key itself where the bundle lacks it. */
  public @NotNull String getMessage(@NotNull String key, Object @NotNull ... params) {
    return message(getResourceBundle(), key, params);
  }

  /** The text under key with the params formatted into it, or null where the bundle lacks the key. */
  public @Nullable String messageOrNull(@NotNull String key, Object @NotNull ... params) {
    return messageOrNull(getResourceBundle(), key, params);
  }

  public @NotNull ResourceBundle getResourceBundle() {
    ResourceBundle bundle = myBundle == null ? null : myBundle.get();
    if (bundle == null) {
      bundle = ResourceBundle.getBundle(myPathToBundle, java.util.Locale.getDefault(), getClass().getClassLoader());
      myBundle = new SoftReference<>(bundle);
    }
    return bundle;
  }

  public static @NotNull String message(@NotNull ResourceBundle bundle, @NotNull String key, Object @NotNull ... params) {
    String text = messageOrNull(bundle, key, params);
    return text != null ? text : key;
  }

  public static @Nullable String messageOrNull(@NotNull ResourceBundle bundle, @NotNull String key, Object @NotNull ... params) {
    String pattern;
    try {
      pattern = bundle.getString(key);
    }
    catch (MissingResourceException e) {
      return null;
    }
    return format(pattern, params);
  }

  /** Fills {0}, {1}... from params; a text with no params is returned as written. */
  public static @NotNull String format(@NotNull String pattern, Object @NotNull ... params) {
    if (params.length == 0) return pattern;
    return new MessageFormat(pattern).format(params);
  }
}
