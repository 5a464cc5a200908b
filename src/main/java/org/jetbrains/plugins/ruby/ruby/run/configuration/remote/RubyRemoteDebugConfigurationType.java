package org.jetbrains.plugins.ruby.ruby.run.configuration.remote;

import com.intellij.execution.configurations.ConfigurationTypeBase;
import com.intellij.openapi.util.NotNullLazyValue;

import icons.RubyIcons;
import org.jetbrains.plugins.ruby.RBundle;

/**
 * Configuration type for attaching the debugger to a Ruby program started elsewhere under its
 * debugger; its one factory makes the remote debug configurations that RubyRemoteDebugRunner runs.
 */
public final class RubyRemoteDebugConfigurationType extends ConfigurationTypeBase {
  /**
   * Saved configurations refer to their type by this ID, so changing it stops existing ones from
   * loading under this type.
   */
  public static final String ID = "RubyRemoteDebugConfigurationType";

  public RubyRemoteDebugConfigurationType() {
    // The same text serves as the display name and the description; the icon is loaded only when
    // first needed.
    super(ID, RBundle.message("run.configuration.remote.debug.name"), RBundle.message("run.configuration.remote.debug.name"),
          NotNullLazyValue.createValue(() -> RubyIcons.Ruby.Debugger.Ruby_remote));
    addFactory(new RubyRemoteDebugConfigurationFactory(this));
  }
}
