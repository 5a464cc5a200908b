/*
 * Per-module persisted flag recording whether a module was auto-created; it is obtained as a
 * module service and saved under the name RubyModuleProperties. The no-argument constructor leaves
 * the module null, while the module constructor gives the service instance its module. loadState
 * copies loaded values into the existing instance, so references to the service stay valid.
 */
package org.jetbrains.plugins.ruby.ruby.module;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleServiceManager;
import com.intellij.util.xmlb.XmlSerializerUtil;
import com.intellij.util.xmlb.annotations.Transient;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@State(name = "RubyModuleProperties")
public class RubyModuleProperties implements PersistentStateComponent<RubyModuleProperties> {
  private final Module myModule;

  private boolean myIsAutoCreated = false;

  @SuppressWarnings({"unused"})
  public RubyModuleProperties() {
    myModule = null;
  }

  public RubyModuleProperties(@NotNull Module module) {
    myModule = module;
  }

  public static RubyModuleProperties getInstance(@NotNull Module module) {
    return ModuleServiceManager.getService(module, RubyModuleProperties.class);
  }

  @Transient
  @NotNull
  public Module getModule() {
    if (myModule == null) {
      throw new IllegalStateException("Module field should not be used for reflection-populated instance");
    }
    return myModule;
  }

  public boolean isAutoCreated() {
    return myIsAutoCreated;
  }

  public void setAutoCreated(final boolean autoCreated) {
    myIsAutoCreated = autoCreated;
  }

  @Override
  @Nullable
  public RubyModuleProperties getState() {
    // Returning this makes the instance itself the saved state, so its flag field is written
    // directly.
    return this;
  }

  @Override
  public void loadState(@NotNull final RubyModuleProperties state) {
    // Copies the loaded bean's values onto this instance rather than replacing it.
    XmlSerializerUtil.copyBean(state, this);
  }
}
