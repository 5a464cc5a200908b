// Stand-in for the host platform's com.intellij.openapi.module.ModuleManager.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ModuleListener;
import standin.HostModule;

import java.util.ArrayList;
import java.util.List;

/** The project's modules: the stand-in host makes one, named after the project, for the project folder. */
public class ModuleManager {
  private final Project myProject;
  private final List<Module> myModules = new ArrayList<>();

  public ModuleManager(Project project) {
    myProject = project;
    if (!project.isDefault() && project.getBasePath() != null) {
      HostModule module = new HostModule(project, project.getName());
      myModules.add(module);
    }
  }

  public static ModuleManager getInstance(Project project) {
    return project.getService(ModuleManager.class);
  }

  public synchronized Module[] getModules() {
    return myModules.toArray(Module.EMPTY_ARRAY);
  }

  public synchronized Module findModuleByName(String name) {
    for (Module module : myModules) {
      if (module.getName().equals(name)) return module;
    }
    return null;
  }

  public synchronized Module newModule(String filePath, String moduleTypeId) {
    String name = new java.io.File(filePath).getName().replaceFirst("\\.iml$", "");
    Module existing = findModuleByName(name);
    if (existing != null) return existing;
    HostModule module = new HostModule(myProject, name);
    module.setOption("type", moduleTypeId);
    myModules.add(module);
    myProject.getMessageBus().syncPublisher(ModuleListener.TOPIC).moduleAdded(myProject, module);
    return module;
  }

  public void disposeModule(Module module) {
    synchronized (this) {
      if (!myModules.remove(module)) return;
    }
    myProject.getMessageBus().syncPublisher(ModuleListener.TOPIC).moduleRemoved(myProject, module);
    module.dispose();
  }

  /**
   * This stub's model does nothing on commit, so its changes take effect at once; in the platform,
   * a modifiable model's changes apply only on commit.
   */
  public ModifiableModuleModel getModifiableModel() {
    return new ModifiableModuleModel(this);
  }

  public Project getProject() {
    return myProject;
  }
}
