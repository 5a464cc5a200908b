/*
 * Formats keyed coverage messages through CommonBundle from a lazily loaded resource bundle. The
 * bundle is held by a soft reference, so it can be dropped under memory pressure and is reloaded
 * on the next lookup.
 */
package org.jetbrains.plugins.ruby.coverage;

import com.intellij.CommonBundle;
import com.intellij.reference.SoftReference;

import java.lang.ref.Reference;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * <p> Wrapper class to get internationalization messages.</p>
 */
public class RCovBundle {

  private static Reference<ResourceBundle> ourBundle;
  @NonNls private static final String BUNDLE = "org.jetbrains.plugins.ruby.coverage.RCovBundle";

  public static String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, @NotNull Object... params) {
    return CommonBundle.message(getBundle(), key, params);
  }

  private RCovBundle() {
  }

  public static String message(@PropertyKey(resourceBundle = BUNDLE) String key) {
    return CommonBundle.message(getBundle(), key);
  }

  /**
   * A null reference and a cleared one both lead to a fresh load that is cached again; returning
   * the local variable means a clear right after caching can't yield null.
   */
  protected static ResourceBundle getBundle() {
    ResourceBundle bundle = null;
    if (ourBundle != null) {
      bundle = ourBundle.get();
    }
    if (bundle == null) {
      bundle = ResourceBundle.getBundle(BUNDLE);
      ourBundle = new SoftReference<>(bundle);
    }
    return bundle;
  }
}
