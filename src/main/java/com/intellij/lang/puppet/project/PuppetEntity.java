package com.intellij.lang.puppet.project;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Puppet module or environment: a directory of the project with the modules it depends on.
 *
 * @param <T> the kind of entity
 */
public abstract class PuppetEntity<T extends PuppetEntity<T>> {
  private final Project myProject;
  private final VirtualFile myRoot;
  private final String myName;
  private final List<String> myDependencyNames;

  /**
   * The dependency list is stored as given, and getDependencyNames returns that same list.
   */
  protected PuppetEntity(@NotNull Project project, @NotNull VirtualFile root, @NotNull String name,
                         @NotNull List<String> dependencyNames) {
    myProject = project;
    myRoot = root;
    myName = name;
    myDependencyNames = dependencyNames;
  }

  @NotNull
  public Project getProject() {
    return myProject;
  }

  @NotNull
  public VirtualFile getRoot() {
    return myRoot;
  }

  @NotNull
  public String getName() {
    return myName;
  }

  /** "module" or "environment", for messages. */
  @NotNull
  public abstract String getDescriptiveName();

  @Nullable
  public Module getIdeaModule() {
    // Null when the root belongs to no IDE module of the project.
    return ModuleUtilCore.findModuleForFile(myRoot, myProject);
  }

  public boolean isValid() {
    // False once the project is disposed or the root is deleted. Entities are rebuilt on every
    // scan, so a caller holding one should check this.
    return !myProject.isDisposed() && myRoot.isValid();
  }

  /** The short names of the modules this one declares it depends on. */
  @NotNull
  public List<String> getDependencyNames() {
    return myDependencyNames;
  }

  /** The modules of the project that this one depends on. */
  @NotNull
  public PuppetModule[] getDependencies() {
    // Every lookup walks the whole project again. A name that matches several modules adds all of
    // them, and a name that matches none adds nothing.
    PuppetProjectManager manager = PuppetProjectManager.getInstance(myProject);
    List<PuppetModule> result = new ArrayList<>();
    for (String name : myDependencyNames) {
      result.addAll(manager.findModules(name));
    }
    return result.toArray(new PuppetModule[0]);
  }

  /** Where the entity's dependencies are installed, relative to its root. */
  @NotNull
  protected abstract List<String> getDependencyRootPaths();

  /** The existing directories that the entity's dependencies are installed into. */
  @NotNull
  public Collection<VirtualFile> getAllDependenciesRoots() {
    List<VirtualFile> result = new ArrayList<>();
    for (String path : getDependencyRootPaths()) {
      // Paths that are missing or that name a plain file are skipped, so the result may be empty.
      VirtualFile dir = myRoot.findFileByRelativePath(path);
      if (dir != null && dir.isDirectory()) result.add(dir);
    }
    return result;
  }

  @Override
  public String toString() {
    return getDescriptiveName() + " " + myName + " at " + myRoot.getPath();
  }
}
