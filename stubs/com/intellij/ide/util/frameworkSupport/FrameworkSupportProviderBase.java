// Stand-in for the host platform's com.intellij.ide.util.frameworkSupport.FrameworkSupportProviderBase.
package com.intellij.ide.util.frameworkSupport;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleType;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.libraries.Library;

/** Adds a framework (such as gem support) to a new module. */
public abstract class FrameworkSupportProviderBase {
  private final String myId;
  private final String myTitle;

  protected FrameworkSupportProviderBase(String id, String title) {
    myId = id;
    myTitle = title;
  }

  public String getId() { return myId; }
  public String getTitle() { return myTitle; }

  public abstract boolean isEnabledForModuleType(ModuleType moduleType);

  protected abstract void addSupport(Module module, ModifiableRootModel rootModel, FrameworkVersion version, Library library);

  public FrameworkSupportConfigurableBase createConfigurable(FrameworkSupportModel model) {
    // In this stub the configurable selects no version, so addSupport gets null; the platform's
    // offers the provider's versions.
    return new FrameworkSupportConfigurableBase(this, model);
  }

  final void addSupportFor(Module module, ModifiableRootModel rootModel, FrameworkVersion version, Library library) {
    addSupport(module, rootModel, version, library);
  }
}
