/*
 * Loads the Puppet message bundle on first use and formats keyed messages from it. The message
 * method hands the bundle, key and arguments to AbstractBundle, and getBundle keeps one loaded
 * copy behind a soft reference.
 */
package com.intellij.lang.puppet;

import com.intellij.AbstractBundle;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * The Puppet support's messages, read from com/intellij/lang/puppet/PuppetBundle.properties.
 */
public final class PuppetBundle {
  /**
   * A soft reference lets the bundle be reclaimed under memory pressure; getBundle then loads it
   * again.
   */
  private static Reference<ResourceBundle> ourBundle;
  @NonNls
  private static final String BUNDLE = "com.intellij.lang.puppet.PuppetBundle";

  public static String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, @NotNull Object... params) {
    return AbstractBundle.message(getBundle(), key, params);
  }

  private PuppetBundle() {
  }

  private static ResourceBundle getBundle() {
    // Null both before the first load and after the reference has been cleared; either way the
    // bundle is loaded again and cached anew.
    ResourceBundle bundle = ourBundle == null ? null : ourBundle.get();
    if (bundle == null) {
      bundle = ResourceBundle.getBundle(BUNDLE);
      ourBundle = new SoftReference<>(bundle);
    }
    return bundle;
  }
}
