// Stand-in for the host platform's com.intellij.openapi.roots.impl.PushedFilePropertiesUpdater.
package com.intellij.openapi.roots.impl;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Pushes file properties down the project's folders: each folder gets the pusher's value for it, or its
 * parent's (or the module's); a changed value is kept with the file and persisted.
 */
public class PushedFilePropertiesUpdater {
  private final Project myProject;
  private final List<FilePropertyPusher<?>> myPushers = new ArrayList<>();

  public PushedFilePropertiesUpdater(Project project) {
    myProject = project;
  }

  public static PushedFilePropertiesUpdater getInstance(Project project) {
    return project.getService(PushedFilePropertiesUpdater.class);
  }

  public void pushAll(FilePropertyPusher<?>... pushers) {
    for (FilePropertyPusher<?> pusher : pushers) {
      synchronized (myPushers) {
        if (myPushers.stream().noneMatch(p -> p.getClass() == pusher.getClass())) myPushers.add(pusher);
      }
      for (Module module : ModuleManager.getInstance(myProject).getModules()) {
        for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) {
          push(pusher, root, pusher.getImmediateValue(module));
        }
      }
    }
  }

  /** Pushes again the properties of a folder (or a file) and what it holds, for the files the condition accepts. */
  public void filePropertiesChanged(VirtualFile fileOrDir, Condition<? super VirtualFile> acceptFileCondition) {
    // Only pushers once given to pushAll are pushed again here. The platform takes its pushers
    // from the FilePropertyPusher extension point, so in this stub a registered pusher never
    // passed to pushAll is skipped.
    List<FilePropertyPusher<?>> pushers;
    synchronized (myPushers) {
      pushers = new ArrayList<>(myPushers);
    }
    Module module = ModuleUtilCore.findModuleForFile(fileOrDir, myProject);
    for (FilePropertyPusher<?> pusher : pushers) {
      Object inherited = parentValue(pusher, fileOrDir, module);
      pushFiltered(pusher, fileOrDir, inherited, acceptFileCondition);
    }
  }

  private <T> Object parentValue(FilePropertyPusher<T> pusher, VirtualFile file, Module module) {
    for (VirtualFile parent = file.getParent(); parent != null; parent = parent.getParent()) {
      T value = parent.getUserData(pusher.getFileDataKey());
      if (value != null) return value;
    }
    return module != null ? pusher.getImmediateValue(module) : pusher.getDefaultValue();
  }

  private <T> void push(FilePropertyPusher<T> pusher, VirtualFile file, Object inherited) {
    pushFiltered(pusher, file, inherited, f -> true);
  }

  @SuppressWarnings("unchecked")
  private <T> void pushFiltered(FilePropertyPusher<T> pusher, VirtualFile file, Object inherited, Condition<? super VirtualFile> condition) {
    boolean directory = file.isDirectory();
    if (directory ? !pusher.acceptsDirectory(file, myProject) : pusher.pushDirectoriesOnly() || !pusher.acceptsFile(file) || !condition.value(file)) {
      return;
    }
    T immediate = pusher.getImmediateValue(myProject, file);
    T value = immediate != null ? immediate : (T)inherited;
    if (value != null && !value.equals(file.getUserData(pusher.getFileDataKey()))) {
      file.putUserData(pusher.getFileDataKey(), value);
      try {
        pusher.persistAttribute(myProject, file, value);
      }
      catch (IOException e) {
        System.err.println("[WARN] Cannot keep " + pusher.getFileDataKey() + " for " + file.getPath() + ": " + e.getMessage());
      }
    }
    if (directory) {
      for (VirtualFile child : file.getChildren()) pushFiltered(pusher, child, value, condition);
    }
  }
}
