// Stand-in for the host platform's com.intellij.openapi.options.SettingsEditorGroup.
package com.intellij.openapi.options;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import java.util.ArrayList;
import java.util.List;

/** Several forms over one settings object, one tab each. */
public class SettingsEditorGroup<T> extends SettingsEditor<T> {
  private final List<String> myNames = new ArrayList<>();
  private final List<SettingsEditor<T>> myEditors = new ArrayList<>();

  public void addEditor(String name, SettingsEditor<T> editor) {
    myNames.add(name);
    myEditors.add(editor);
  }

  public List<SettingsEditor<T>> getEditors() {
    return myEditors;
  }

  @Override
  protected void resetEditorFrom(T settings) {
    for (SettingsEditor<T> editor : myEditors) editor.resetFrom(settings);
  }

  @Override
  protected void applyEditorTo(T settings) throws ConfigurationException {
    for (SettingsEditor<T> editor : myEditors) editor.applyTo(settings);
  }

  @Override
  protected JComponent createEditor() {
    JTabbedPane tabs = new JTabbedPane();
    for (int i = 0; i < myEditors.size(); i++) tabs.addTab(myNames.get(i), myEditors.get(i).getComponent());
    return tabs;
  }

  @Override
  protected void disposeEditor() {
    for (SettingsEditor<T> editor : myEditors) editor.dispose();
  }
}
