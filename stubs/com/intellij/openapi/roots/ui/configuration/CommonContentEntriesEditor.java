// Stand-in for the host platform's com.intellij.openapi.roots.ui.configuration.CommonContentEntriesEditor.
package com.intellij.openapi.roots.ui.configuration;

import com.intellij.openapi.module.ModuleConfigurationEditor;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ExcludeFolder;
import com.intellij.openapi.roots.SourceFolder;
import org.jetbrains.jps.model.module.JpsModuleSourceRootType;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import java.util.List;

/** The sources tab of a module: its content roots with their source and excluded folders. */
public class CommonContentEntriesEditor implements ModuleConfigurationEditor {
  private final String myModuleName;
  private final ModuleConfigurationState myState;
  private final List<JpsModuleSourceRootType<?>> myRootTypes;

  public CommonContentEntriesEditor(String moduleName, ModuleConfigurationState state, JpsModuleSourceRootType<?>... rootTypes) {
    myModuleName = moduleName;
    myState = state;
    myRootTypes = List.of(rootTypes);
  }

  @Override
  public JComponent createComponent() {
    // A read-only list of all roots, source folders of any type and excluded folders; the given
    // root types go unused, where the platform's editor offers marking only those.
    DefaultListModel<String> lines = new DefaultListModel<>();
    for (ContentEntry entry : myState.getRootModel().getContentEntries()) {
      lines.addElement(entry.getUrl());
      for (SourceFolder folder : entry.getSourceFolders()) lines.addElement("  source (" + folder.getRootType() + "): " + folder.getUrl());
      for (ExcludeFolder folder : entry.getExcludeFolders()) lines.addElement("  excluded: " + folder.getUrl());
    }
    return new JScrollPane(new JList<>(lines));
  }

  @Override
  public String getDisplayName() {
    return "Sources of " + myModuleName;
  }

  @Override
  public boolean isModified() {
    return myState.getRootModel().isChanged();
  }

  @Override
  public void apply() {
  }
}
