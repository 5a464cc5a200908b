// Stand-in for the host platform's com.intellij.openapi.roots.ui.configuration.PlatformContentEntriesConfigurable.
package com.intellij.openapi.roots.ui.configuration;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.SourceFolder;
import org.jetbrains.jps.model.module.JpsModuleSourceRootType;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import java.util.List;

/** The content roots of a module on a modifiable model, written back on apply. */
public class PlatformContentEntriesConfigurable implements Configurable {
  private final Module myModule;
  private final List<JpsModuleSourceRootType<?>> myRootTypes;
  private ModifiableRootModel myModel;

  public PlatformContentEntriesConfigurable(Module module, JpsModuleSourceRootType<?>... rootTypes) {
    myModule = module;
    myRootTypes = List.of(rootTypes);
  }

  @Override
  public String getDisplayName() {
    return "Project Structure";
  }

  @Override
  public JComponent createComponent() {
    myModel = ModuleRootManager.getInstance(myModule).getModifiableModel();
    // A read-only list that leaves out excluded folders and source folders of other types, where
    // the platform shows an editable tree of the roots.
    DefaultListModel<String> lines = new DefaultListModel<>();
    for (ContentEntry entry : myModel.getContentEntries()) {
      lines.addElement(entry.getUrl());
      for (SourceFolder folder : entry.getSourceFolders()) {
        if (myRootTypes.contains(folder.getRootType())) lines.addElement("  " + folder.getRootType() + ": " + folder.getUrl());
      }
    }
    return new JScrollPane(new JList<>(lines));
  }

  @Override
  public boolean isModified() {
    return myModel != null && myModel.isChanged();
  }

  @Override
  public void apply() {
    if (myModel != null && myModel.isChanged()) {
      myModel.commit();
      myModel = ModuleRootManager.getInstance(myModule).getModifiableModel();
    }
  }

  @Override
  public void disposeUIResources() {
    if (myModel != null && !myModel.isDisposed()) myModel.dispose();
    myModel = null;
  }
}
