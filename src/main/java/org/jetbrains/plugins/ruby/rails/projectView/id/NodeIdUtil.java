/*
 * Holds the string constants of this package, each a distinct non-translatable value, and they are
 * all spelled as their field names except APPLICATION_FOLDER, whose value is the shorter
 * "APPLICATION". The class has no state or behaviour of its own, and its private constructor keeps
 * it from being instantiated, so callers only reach the constants statically.
 */
package org.jetbrains.plugins.ruby.rails.projectView.id;

import org.jetbrains.annotations.NonNls;

public class NodeIdUtil {
  /**
   * The value is "APPLICATION", not the field name, so searching for the field name as text will
   * not find it.
   */
  @NonNls public static final String APPLICATION_FOLDER = "APPLICATION";

  @NonNls public static final String CONTROLLERS_SUBTREE = "CONTROLLERS_SUBTREE";
  @NonNls public static final String CHANNELS_SUBTREE = "CHANNELS_SUBTREE";
  @NonNls public static final String ASSETS_SUBTREE = "ASSETS_SUBTREE";
  @NonNls public static final String SHARED_PARTIALS_SUBTREE = "SHARED_PARTIALS_SUBTREE";
  @NonNls public static final String CONTROLLER_IN_CONTROLLERS_SUBTREE = "CONTROLLER_IN_CONTROLLERS_SUBTREE";
  @NonNls public static final String CHANNEL_IN_CHANNELS_SUBTREE = "CHANNEL_IN_CHANNELS_SUBTREE";
  @NonNls public static final String ACTION_IN_CONTROLLERS_SUBTREE = "ACTION_IN_CONTROLLERS_SUBTREE";
  @NonNls public static final String ACTION_IN_CHANNELS_SUBTREE = "ACTION_IN_CHANNELS_SUBTREE";

  @NonNls public static final String MODELS_SUBTREE = "MODELS_SUBTREE";
  @NonNls public static final String AR_MODELCLASS_IN_MODELS_SUBTREE = "AR_MODELCLASS_IN_MODELS_SUBTREE";

  @NonNls public static final String CONTROLLERS_LAYOUT = "CONTROLLERS_LAYOUT";

  @NonNls public static final String TEST_UNIT_SUBTREE = "TEST_UNIT_SUBTREE";

  @NonNls public static final String MAILERS_SUBTREE = "MAILERS_SUBTREE";
  @NonNls public static final String MAILER_IN_MAILERS_SUBTREE = "MAILER_IN_MAILERS_SUBTREE";

  /**
   * Private and empty so the class is used only as a holder of constants.
   */
  private NodeIdUtil() {
  }
}
