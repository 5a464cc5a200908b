/*
 * Holds the dynamic methods registered for one module name. It serves them grouped by method name,
 * keeping only those whose required gem is present in some project module. The grouping is cached
 * per PSI element and tied to the project root modification tracker, so a change in project roots
 * drops the cached map.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootModificationTracker;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;

public class DynamicMethodList {

  
  /**
   * The key is created per instance, so two lists caching their maps on the same element never
   * overwrite each other's value.
   */
  private final Key<CachedValue<Map<String, List<DynamicMethod>>>> myNameMethodMappingKey =
    Key.create("DynamicMethodList.nameMethodMapping");
  private final @NotNull FQN myQualifiedModuleName;
  private final @NotNull List<DynamicMethod> myMethods;

  public DynamicMethodList(@NotNull FQN qualifiedModuleName, @NotNull List<DynamicMethod> methods) {
    myQualifiedModuleName = qualifiedModuleName;
    // The list is stored as given, so methods appended to it later through getMethods, as
    // DynamicMethodsTable does, belong to this list.
    myMethods = methods;
  }

  public @NotNull FQN getQualifiedModuleName() {
    return myQualifiedModuleName;
  }

  public @NotNull List<DynamicMethod> getMethods() {
    return myMethods;
  }



  public @NotNull Map<String, List<DynamicMethod>> getNameMethodMapping(@NotNull final PsiElement element) {
    final Project project = element.getProject();
    return CachedValuesManager.getManager(project).getCachedValue(element, myNameMethodMappingKey, () -> {
        Set<GemInfo> gems = new HashSet<>();
        // Gems from every module are pooled, so a method applies if any module of the project
        // provides its gem.
        for (Module module : ModuleManager.getInstance(project).getModules()) {
            gems.addAll(GemManager.getAllGems(module));
        }
        //We should first filter dynamic methods list by present gems
        Map<String, List<DynamicMethod>> computedMap = StreamEx.of(myMethods).filter(it -> it.isApplicable(gems)).groupingBy(DynamicMethod::getName);
        // Within each name, methods keep their registration order. For example, two applicable
        // entries named find end up in one list under "find".
        return new CachedValueProvider.Result<>(computedMap, ProjectRootModificationTracker.getInstance(project));
    }, false);
  }
}
