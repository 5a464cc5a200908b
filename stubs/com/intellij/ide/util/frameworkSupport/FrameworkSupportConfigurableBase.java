// Stand-in for the host platform's com.intellij.ide.util.frameworkSupport.FrameworkSupportConfigurableBase.
package com.intellij.ide.util.frameworkSupport;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.libraries.Library;

import javax.swing.JComponent;
import javax.swing.JPanel;

/** The form of a framework in the new module wizard; adding the support goes to its provider. */
public class FrameworkSupportConfigurableBase {
  protected final FrameworkSupportProviderBase myFrameworkSupportProvider;
  protected final FrameworkSupportModel myFrameworkSupportModel;

  public FrameworkSupportConfigurableBase(FrameworkSupportProviderBase provider, FrameworkSupportModel model) {
    myFrameworkSupportProvider = provider;
    myFrameworkSupportModel = model;
  }

  public JComponent getComponent() {
    return new JPanel();
  }

  public FrameworkVersion getSelectedVersion() {
    // Always null here; the platform's form returns the version picked in it.
    return null;
  }

  public void addSupport(Module module, ModifiableRootModel rootModel, Library library) {
    myFrameworkSupportProvider.addSupportFor(module, rootModel, getSelectedVersion(), library);
  }
}
