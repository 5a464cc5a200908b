// Stand-in for the host platform's com.intellij.ide.util.projectWizard.ModuleBuilder.
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModifiableModuleModel;
import com.intellij.openapi.module.ModuleType;
import com.intellij.openapi.module.ModuleWithNameAlreadyExists;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ui.configuration.ModulesProvider;
import com.intellij.openapi.util.InvalidDataException;
import org.jdom.JDOMException;

import javax.swing.Icon;
import java.io.File;
import java.io.IOException;

/** Makes a module of its type: the wizard's pages for it, its name and folders, and the setup of its roots. */
public abstract class ModuleBuilder {
  private String myName;
  private String myModuleFilePath;
  private String myContentEntryPath;

  public abstract ModuleType getModuleType();

  /** Sets up the new module's roots (SDK, content and source folders). */
  public void setupRootModel(ModifiableRootModel modifiableRootModel) throws ConfigurationException {
  }

  public String getName() { return myName; }
  public void setName(String name) { myName = name; }
  public String getModuleFilePath() { return myModuleFilePath; }
  public void setModuleFilePath(String path) { myModuleFilePath = path; }
  public String getContentEntryPath() { return myContentEntryPath; }
  public void setContentEntryPath(String path) { myContentEntryPath = path; }

  public String getBuilderId() { return getClass().getName(); }
  public String getPresentableName() { return getName(); }
  public String getDescription() { return ""; }
  public String getParentGroup() { return null; }
  public int getWeight() { return 0; }
  public Icon getNodeIcon() { return null; }

  public ModuleWizardStep[] createWizardSteps(WizardContext wizardContext, ModulesProvider modulesProvider) {
    return ModuleWizardStep.EMPTY_ARRAY;
  }

  public ModuleWizardStep getCustomOptionsStep(WizardContext context, Disposable parentDisposable) {
    return null;
  }

  public ModuleWizardStep modifyProjectTypeStep(SettingsStep settingsStep) {
    return null;
  }

  /** Makes the module in the model, of this builder's type, and sets up its roots. */
  public Module createModule(ModifiableModuleModel moduleModel)
    throws InvalidDataException, IOException, ModuleWithNameAlreadyExists, JDOMException, ConfigurationException {
    if (myModuleFilePath == null) throw new ConfigurationException("No module file path given for the module " + myName);
    Module module = moduleModel.newModule(myModuleFilePath, getModuleType().getId());
    setupModule(module);
    return module;
  }

  /** Sets up the module's roots through a modifiable model, and commits it. */
  protected void setupModule(Module module) throws ConfigurationException {
    ModifiableRootModel model = ModuleRootManager.getInstance(module).getModifiableModel();
    setupRootModel(model);
    model.commit();
  }

  /** Adds the content folder (when a content path is given) to the module's roots. */
  protected ContentEntry doAddContentEntry(ModifiableRootModel modifiableRootModel) {
    String path = getContentEntryPath();
    if (path == null) return null;
    new File(path).mkdirs();
    VirtualFile root = LocalFileSystem.getInstance().refreshAndFindFileByPath(path.replace(File.separatorChar, '/'));
    return root == null ? null : modifiableRootModel.addContentEntry(root);
  }
}
