// Stand-in for the host platform's com.intellij.application.options.ModulesComboBox.
package com.intellij.application.options;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/** A combo box of modules, by name; it may allow no selection. */
public class ModulesComboBox extends JComboBox<Module> {
  private boolean myAllowEmpty;

  public ModulesComboBox() {
    super(new DefaultComboBoxModel<>());
  }

  /**
   * The text is ignored here, while the platform shows it as the caption of the empty item.
   */
  public void allowEmptySelection(String emptySelectionText) {
    myAllowEmpty = true;
    DefaultComboBoxModel<Module> model = (DefaultComboBoxModel<Module>)getModel();
    if (model.getSize() == 0 || model.getElementAt(0) != null) model.insertElementAt(null, 0);
  }

  public void setModules(Collection<? extends Module> modules) {
    DefaultComboBoxModel<Module> model = (DefaultComboBoxModel<Module>)getModel();
    model.removeAllElements();
    if (myAllowEmpty) model.addElement(null);
    List<Module> sorted = modules.stream().sorted(Comparator.comparing(Module::getName)).collect(Collectors.toList());
    for (Module module : sorted) model.addElement(module);
  }

  public Module getSelectedModule() {
    return (Module)getSelectedItem();
  }

  public void setSelectedModule(Module module) {
    setSelectedItem(module);
  }
}
