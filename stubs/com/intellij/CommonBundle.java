// Stand-in for the host platform's com.intellij.CommonBundle.
package com.intellij;

import java.util.ResourceBundle;

import org.jetbrains.annotations.NotNull;

/**
 * The host's common texts (button captions, the settings menu path), read from the properties file
 * of the same name beside this stand-in, and the formatting of any bundle's messages.
 */
public final class CommonBundle {
  private static final AbstractBundle BUNDLE = new AbstractBundle("com.intellij.CommonBundle");

  private CommonBundle() {
  }

  public static @NotNull String message(@NotNull ResourceBundle bundle, @NotNull String key, Object @NotNull ... params) {
    return AbstractBundle.message(bundle, key, params);
  }

  public static @NotNull String getYesButtonText() {
    return BUNDLE.getMessage("button.yes");
  }

  public static @NotNull String getNoButtonText() {
    return BUNDLE.getMessage("button.no");
  }

  public static @NotNull String getOkButtonText() {
    return BUNDLE.getMessage("button.ok");
  }

  /** The menu path that leads to the settings, for texts that send the user there. */
  public static @NotNull String settingsActionPath() {
    return BUNDLE.getMessage("action.settings.path");
  }
}
