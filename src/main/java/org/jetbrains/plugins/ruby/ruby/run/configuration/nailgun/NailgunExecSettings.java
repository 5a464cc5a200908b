/*
 * Holds one flag, whether a Ruby run configuration uses the Nailgun server, and moves it between
 * the configuration's copyable user data and an XML attribute. getFrom returns a new, disabled
 * instance when nothing is stored, without attaching it, so changes to that instance persist only
 * after putTo.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration.nailgun;

import com.intellij.openapi.util.Key;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;

public class NailgunExecSettings {
  /**
   * Kept as copyable user data so the settings follow the configuration when it is copied.
   */
  private static final Key<NailgunExecSettings> NAILGUN_EXEC_SETTINGS = new Key<NailgunExecSettings>("NailgunExecSettings");
  public static final String NAILGUN_EXEC_ENABLED = "NailgunExecEnabled";

  public boolean isNailgunServerEnabled;

  @NotNull
  public static NailgunExecSettings getFrom(@NotNull AbstractRubyRunConfiguration config) {
    final NailgunExecSettings result = config.getCopyableUserData(NAILGUN_EXEC_SETTINGS);
    return (result != null) ? result : createSettings(false);
  }

  public static void putTo(AbstractRubyRunConfiguration config, NailgunExecSettings settings) {
    config.putCopyableUserData(NAILGUN_EXEC_SETTINGS, settings);
  }

  public static NailgunExecSettings readExternal(Element element) {
    final String enabled = element.getAttributeValue(NAILGUN_EXEC_ENABLED);
    // A missing attribute gives null, which Boolean.valueOf turns into false, as it does for any
    // text other than "true" in any case.
    return createSettings(Boolean.valueOf(enabled));
  }

  public void writeExternal(Element element) {
    element.setAttribute(NAILGUN_EXEC_ENABLED, String.valueOf(isNailgunServerEnabled));
  }

  public static NailgunExecSettings createSettings(boolean enabled) {
    final NailgunExecSettings settings;
    settings = new NailgunExecSettings();
    settings.isNailgunServerEnabled = enabled;
    return settings;
  }
}
