// Stand-in for the host platform's com.intellij.openapi.roots.OrderEnumerator.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Processor;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Walks the order entries of a module (or of all the project's modules), with filters, and collects their roots. */
public class OrderEnumerator {
  private final List<ModuleRootModel> myModels = new ArrayList<>();
  private boolean myWithoutSdk;
  /**
   * Nothing here sets this flag or the two below, unlike the platform, whose withoutLibraries,
   * withoutModuleSourceEntries and withoutDepModules set such filters.
   */
  private boolean myWithoutLibraries;
  private boolean myWithoutModuleSource;
  private boolean myWithoutDepModules;
  private boolean myRecursively;
  private Condition<? super OrderEntry> myCondition;

  OrderEnumerator(ModuleRootModel model) {
    myModels.add(model);
  }

  private OrderEnumerator(Project project) {
    for (Module module : ModuleManager.getInstance(project).getModules()) myModels.add(ModuleRootManager.getInstance(module));
  }

  public static OrderEnumerator orderEntries(Module module) {
    return new OrderEnumerator(ModuleRootManager.getInstance(module));
  }

  public static OrderEnumerator orderEntries(Project project) {
    return new OrderEnumerator(project);
  }

  public OrderEnumerator withoutSdk() {
    myWithoutSdk = true;
    return this;
  }

  public OrderEnumerator recursively() {
    myRecursively = true;
    return this;
  }

  public OrderEnumerator satisfying(Condition<? super OrderEntry> condition) {
    myCondition = condition;
    return this;
  }

  private List<OrderEntry> entries() {
    List<OrderEntry> result = new ArrayList<>();
    Set<Module> visited = new LinkedHashSet<>();
    for (ModuleRootModel model : myModels) collect(model, result, visited);
    return result;
  }

  private void collect(ModuleRootModel model, List<OrderEntry> result, Set<Module> visited) {
    if (!visited.add(model.getModule())) return;
    for (OrderEntry entry : model.getOrderEntries()) {
      if (myWithoutSdk && entry instanceof JdkOrderEntry) continue;
      if (myWithoutLibraries && entry instanceof LibraryOrderEntry) continue;
      if (myWithoutModuleSource && entry instanceof ModuleSourceOrderEntry) continue;
      if (entry instanceof ModuleOrderEntry) {
        if (myWithoutDepModules) continue;
        Module dependency = ((ModuleOrderEntry)entry).getModule();
        if (myRecursively && dependency != null) {
          collect(ModuleRootManager.getInstance(dependency), result, visited);
          continue;
        }
      }
      if (myCondition != null && !myCondition.value(entry)) continue;
      result.add(entry);
    }
  }

  public void forEach(Processor<? super OrderEntry> processor) {
    for (OrderEntry entry : entries()) {
      if (!processor.process(entry)) return;
    }
  }

  private VirtualFile[] roots(OrderRootType type) {
    Set<VirtualFile> result = new LinkedHashSet<>();
    for (OrderEntry entry : entries()) {
      if (entry instanceof ModuleSourceOrderEntry && type == OrderRootType.CLASSES) continue;
      result.addAll(List.of(entry.getFiles(type)));
    }
    return result.toArray(VirtualFile.EMPTY_ARRAY);
  }

  public VirtualFile[] getClassesRoots() {
    return roots(OrderRootType.CLASSES);
  }

  public VirtualFile[] getSourceRoots() {
    return roots(OrderRootType.SOURCES);
  }
}
