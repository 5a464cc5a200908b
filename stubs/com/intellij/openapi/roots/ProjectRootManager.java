// Stand-in for the host platform's com.intellij.openapi.roots.ProjectRootManager.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ex.ProjectRootManagerEx;
import com.intellij.openapi.util.SimpleModificationTracker;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/** The project's SDK and the roots of all its modules; counts the changes to roots. */
public class ProjectRootManager extends SimpleModificationTracker {
  private static final AtomicLong ourLibraryRootChanges = new AtomicLong();
  protected final Project myProject;
  private Sdk myProjectSdk;

  public ProjectRootManager(Project project) {
    myProject = project;
  }

  public static ProjectRootManager getInstance(Project project) {
    return project.getService(ProjectRootManagerEx.class);
  }

  /** A library, a library table or an SDK has changed its roots: a change to the roots of every project. */
  public static void libraryRootsChanged() {
    ourLibraryRootChanges.incrementAndGet();
  }

  @Override
  public long getModificationCount() {
    return super.getModificationCount() + ourLibraryRootChanges.get();
  }

  public ProjectFileIndex getFileIndex() {
    return ProjectFileIndex.getInstance(myProject);
  }

  public Sdk getProjectSdk() {
    return myProjectSdk;
  }

  public void setProjectSdk(Sdk sdk) {
    makeRootsChange(() -> myProjectSdk = sdk);
  }

  public VirtualFile[] getContentRoots() {
    List<VirtualFile> result = new ArrayList<>();
    for (Module module : ModuleManager.getInstance(myProject).getModules()) {
      result.addAll(List.of(ModuleRootManager.getInstance(module).getContentRoots()));
    }
    return result.toArray(VirtualFile.EMPTY_ARRAY);
  }

  public String[] getContentRootUrls() {
    List<String> result = new ArrayList<>();
    for (Module module : ModuleManager.getInstance(myProject).getModules()) {
      result.addAll(List.of(ModuleRootManager.getInstance(module).getContentRootUrls()));
    }
    return result.toArray(new String[0]);
  }

  public OrderEnumerator orderEntries() {
    return OrderEnumerator.orderEntries(myProject);
  }

  /** Runs a change to roots: the roots listeners hear of it before and after, and the change count goes up. */
  public void makeRootsChange(Runnable change) {
    // Unlike the platform, this asks for no write action and takes no flags for file types or for
    // muting the events.
    ModuleRootListener publisher = myProject.getMessageBus().syncPublisher(ModuleRootListener.TOPIC);
    ModuleRootEvent event = new ModuleRootEvent(myProject, false);
    publisher.beforeRootsChange(event);
    try {
      change.run();
    }
    finally {
      incModificationCount();
      publisher.rootsChanged(event);
    }
  }
}
