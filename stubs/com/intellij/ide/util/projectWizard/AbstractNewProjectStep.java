// Stand-in for the host platform's com.intellij.ide.util.projectWizard.AbstractNewProjectStep.
package com.intellij.ide.util.projectWizard;

import com.intellij.ide.util.projectWizard.actions.ProjectSpecificAction;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootModificationUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.DirectoryProjectGenerator;
import com.intellij.platform.ProjectGeneratorPeer;
import standin.Host;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The root of the new project dialog: one entry per project generator (the empty project first, then those that
 * plugin.xml registers as directoryProjectGenerator), each opening the generator's settings page.
 */
public class AbstractNewProjectStep<T> extends DefaultActionGroup {
  private final Customization<T> myCustomization;

  protected AbstractNewProjectStep(Customization<T> customization) {
    super("New Project", true);
    myCustomization = customization;
    AbstractCallback<T> callback = customization.createCallback();
    addProjectSpecificAction(customization.createProjectSpecificAction(callback));
    addAll(customization.getActions(customization.getProjectGenerators(), callback));
  }

  public Customization<T> getCustomization() {
    return myCustomization;
  }

  protected void addProjectSpecificAction(ProjectSpecificAction projectSpecificAction) {
    add(projectSpecificAction);
  }

  /** What a new project dialog offers and how it makes its pages. */
  public static class Customization<T> {
    protected AbstractCallback<T> createCallback() {
      return new AbstractCallback<>();
    }

    protected DirectoryProjectGenerator<T> createEmptyProjectGenerator() {
      throw new IllegalStateException("The new project dialog needs an empty project generator");
    }

    protected ProjectSettingsStepBase<T> createProjectSpecificSettingsStep(DirectoryProjectGenerator<T> projectGenerator,
                                                                         AbstractCallback<T> callback) {
      return new ProjectSettingsStepBase<>(projectGenerator, callback);
    }

    protected ProjectSpecificAction createProjectSpecificAction(AbstractCallback<T> callback) {
      return createProjectSpecificAction(createEmptyProjectGenerator(), callback);
    }

    private ProjectSpecificAction createProjectSpecificAction(DirectoryProjectGenerator<T> generator, AbstractCallback<T> callback) {
      return new ProjectSpecificAction(generator, createProjectSpecificSettingsStep(generator, callback));
    }

    /** The project generators that plugin.xml registers. */
    @SuppressWarnings("unchecked")
    protected DirectoryProjectGenerator<T>[] getProjectGenerators() {
      List<DirectoryProjectGenerator<T>> generators = new ArrayList<>();
      try {
        for (Object generator : Host.get().extensions("com.intellij.directoryProjectGenerator")) {
          if (generator instanceof DirectoryProjectGenerator<?> known) generators.add((DirectoryProjectGenerator<T>)known);
        }
      }
      catch (IllegalStateException notStarted) {
        // no host: no registered generators
      }
      return generators.toArray(new DirectoryProjectGenerator[0]);
    }

    public AnAction[] getActions(DirectoryProjectGenerator<T>[] generators, AbstractCallback<T> callback) {
      List<AnAction> actions = new ArrayList<>();
      for (DirectoryProjectGenerator<T> generator : generators) {
        for (AnAction action : getActions(generator, callback)) actions.add(action);
      }
      return actions.toArray(AnAction.EMPTY_ARRAY);
    }

    public AnAction[] getActions(DirectoryProjectGenerator<T> generator, AbstractCallback<T> callback) {
      return new AnAction[]{createProjectSpecificAction(generator, callback)};
    }
  }

  /** Makes the project when a settings page's "Create" is pressed. */
  public static class AbstractCallback<T> {
    /**
     * Makes the project's folder and lets the generator make the project there with the page's settings. The stand-in
     * host opens no second project: the new project is a module of the open one, named after its folder and rooted there.
     */
    public void consume(ProjectSettingsStepBase<T> settings, ProjectGeneratorPeer<T> projectGeneratorPeer) {
      File location = new File(settings.getProjectLocation());
      System.out.println("[new project] " + settings.getProjectGenerator().getName() + " at " + location);
      location.mkdirs();
      VirtualFile baseDir = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(location);
      Project project = Host.get().project;
      Module module = WriteAction.compute(() -> {
        // The module type is always RUBY_MODULE, whatever the generator; the platform opens the
        // new project instead of adding a module to the open one.
        Module made = ModuleManager.getInstance(project).newModule(new File(location, location.getName() + ".iml").getPath(), "RUBY_MODULE");
        ModuleRootModificationUtil.updateModel(made, model -> model.addContentEntry(baseDir));
        return made;
      });
      settings.getProjectGenerator().generateProject(project, baseDir, projectGeneratorPeer.getSettings(), module);
    }
  }
}
