// Stand-in for the host platform's com.intellij.openapi.roots.ui.configuration.ClasspathEditor.
package com.intellij.openapi.roots.ui.configuration;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.module.ModuleConfigurationEditor;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.OrderEntry;
import com.intellij.openapi.util.Disposer;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import java.util.ArrayList;
import java.util.List;

/** The dependencies tab of a module: its SDK and order entries, on the state's root model. */
public class ClasspathEditor implements ModuleConfigurationEditor {
  private final ModuleConfigurationState myState;
  private final List<Disposable> myDisposables = new ArrayList<>();
  private JComponent myComponent;

  public ClasspathEditor(ModuleConfigurationState state) {
    myState = state;
  }

  protected ModifiableRootModel getModel() {
    return myState.getRootModel();
  }

  protected ModuleConfigurationState getState() {
    return myState;
  }

  protected void registerDisposable(Disposable disposable) {
    myDisposables.add(disposable);
  }

  public void setSdk(Sdk sdk) {
    if (sdk == null) getModel().inheritSdk();
    else getModel().setSdk(sdk);
  }

  /** The order entries in a list. */
  protected JComponent createComponentImpl() {
    // Shows a read-only list of entry names, where the platform's tab is a table for adding,
    // removing and reordering dependencies.
    DefaultListModel<String> entries = new DefaultListModel<>();
    for (OrderEntry entry : getModel().getOrderEntries()) entries.addElement(entry.getPresentableName());
    return new JScrollPane(new JList<>(entries));
  }

  @Override
  public JComponent createComponent() {
    if (myComponent == null) myComponent = createComponentImpl();
    return myComponent;
  }

  @Override
  public String getDisplayName() {
    return "Dependencies";
  }

  @Override
  public boolean isModified() {
    return getModel().isChanged();
  }

  @Override
  public void apply() throws com.intellij.openapi.options.ConfigurationException {
  }

  @Override
  public void disposeUIResources() {
    for (Disposable disposable : myDisposables) Disposer.dispose(disposable);
    myDisposables.clear();
    myComponent = null;
  }
}
