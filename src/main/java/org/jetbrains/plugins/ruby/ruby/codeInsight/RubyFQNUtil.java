/*
 * Looks up Ruby classes, modules and constants by fully qualified name through the project's
 * FQNCache, and can narrow the candidates to those the calling file can reach through its
 * requires. The cache returns a pair whose first part holds library containers and whose second
 * holds project content containers. When the "ruby.disable.require.processing" registry flag is on
 * (it defaults to true), both parts are just concatenated. Otherwise the invocation point's module
 * and top-level container select a processed-files map from FileRequireCache, each candidate is
 * checked by symbol type and by file membership, and the survivors are sorted in the map's
 * processing order.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight;

import com.google.common.collect.Lists;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.ImplicitRequireProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.TypeSet;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.cache.FQNCache;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.cache.FileRequireCache;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.LoadPathUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.RubyProcessedFilesMap;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RTopLevelContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;

public class RubyFQNUtil {

  /**
   * Collects every declaration sharing this container's nested FQN, looking for classes when it is
   * an RClass and for modules otherwise; with addContainerItself false, the given instance is
   * dropped by reference comparison, so other declarations with the same name stay.
   */
  public static List<RContainer> getFQNBasedPartialDeclarations(@NotNull final RContainer classOrModule,
                                                                boolean addContainerItself,
                                                                @Nullable PsiElement invocationPoint) {
    final List<RContainer> containers = findContainersByFQN(
            classOrModule.getProject(),
            classOrModule instanceof RClass ? Type.CLASS.asSet() : Type.MODULE.asSet(),
            classOrModule.getFQNWithNesting(),
            invocationPoint
    );
    if (addContainerItself) {
      return containers;
    }
    return ContainerUtil.filter(containers, container -> classOrModule != container);
  }

  /**
   * When the type set has neither CLASS nor MODULE, it falls back to the full filtered list and
   * takes its first element; otherwise it asks the cache for any element that is a class or module
   * allowed by the set, and the invocation point plays no part in that branch.
   */
  @Nullable
  public static RContainer findContainerByFQN(@NotNull Project project, @NotNull TypeSet types, @NotNull FQN fqn,
                                              @Nullable PsiElement invocationPoint) {
    if (!types.contains(Type.CLASS) && !types.contains(Type.MODULE)) {
      final List<RContainer> containers = findContainersByFQN(project, types, fqn, invocationPoint);
      return containers.isEmpty() ? null : containers.iterator().next();
    }
    return FQNCache.getInstance(project).getAnyClassModule(
            project,
            fqn,
            element -> (element instanceof RClass && types.contains(Type.CLASS)) ||
                       (element instanceof RModule && types.contains(Type.MODULE))
    );
  }

  @Nullable
  public static RPsiElement findConstantByFQN(@NotNull final Project project, @NotNull FQN fqn, @Nullable PsiElement invocationPoint) {
    // The assertion records that the cache yields only modules, classes or plain constants here,
    // or null when nothing matches.
    final RPsiElement constant = FQNCache.getInstance(project).getAnyConstant(project, fqn, invocationPoint);
    assert constant == null || constant instanceof RModule || constant instanceof RClass || constant instanceof RConstant;
    return constant;
  }

  @NotNull
  public static List<RContainer> findContainersByFQN(
          @NotNull Project project, @NotNull TypeSet types, @NotNull FQN fqn, @Nullable PsiElement invocationPoint) {
    // FQN.INVALID is checked by reference, so an equal but separate instance would still reach the
    // cache.
    if (fqn == FQN.INVALID) {
      return Collections.emptyList();
    }
    final Pair<Collection<RContainer>, Collection<RContainer>> result = FQNCache.getInstance(project).get(project, types, fqn);
    // The second argument is the value used when the key is absent, so require-based filtering is
    // skipped unless the flag is set to false.
    if (Registry.is("ruby.disable.require.processing", true)) {
      return passContainers(result);
    }
    return filterContainers(project, types, invocationPoint, result);
  }

  /**
   * Appends to the accumulator each container whose symbol type is in the set; with no
   * processed-files map, type is the only test.
   */
  private static void filterContainersForFQN(@NotNull List<RContainer> accumulator, @NotNull Project project,
                                             @Nullable Module module, @NotNull TypeSet types,
                                             @NotNull Collection<RContainer> containersForFQN, @Nullable RubyProcessedFilesMap map,
                                             boolean isInLib) {
    for (RContainer container : containersForFQN) {
      // The empty set is only a placeholder: when map is null the short-circuit below never reads
      // it.
      final Set<VirtualFile> files = map != null ? map.getFiles() : Collections.emptySet();
      boolean accepted = types.contains(container.getSymbolType()) &&
                         (map == null || isInProcessedFiles(project, container, module, files, isInLib));
      if (accepted) {
        accumulator.add(container);
      }
    }
  }

  /**
   * Accepts the element if it passes as a project file or, failing that, under the looser library
   * rules.
   */
  public static <T extends RPsiElement> boolean isInProcessedFiles(@NotNull Project project,
                                                                   @NotNull T element,
                                                                   @Nullable Module module,
                                                                   @NotNull Collection<VirtualFile> files) {
    return isInProcessedFiles(project, element, module, files, false) ||
           isInProcessedFiles(project, element, module, files, true);
  }

  /**
   * Checks in order: no module or no backing virtual file accepts; an invalid element rejects; a
   * file among the processed files accepts; outside library mode anything else rejects; in library
   * mode any provider that suppresses gem auto-require for the file rejects, and otherwise
   * acceptance depends on the module having at least one gem.
   */
  private static <T extends RPsiElement> boolean isInProcessedFiles(@NotNull Project project,
                                                                    @NotNull T element,
                                                                    @Nullable Module module,
                                                                    @NotNull Collection<VirtualFile> files,
                                                                    boolean isInLib) {
    if (module == null) {
      return true;
    }
    if (!element.isValid()) {
      return false;
    }
    final VirtualFile location = element.getContainingFile().getVirtualFile();
    if (location == null) {
      return true;
    }
    if (files.contains(location)) {
      return true;
    }
    if (!isInLib) {
      return false;
    }
    for (ImplicitRequireProvider provider : ImplicitRequireProvider.EP_NAME.getExtensions()) {
      if (provider.gemAutoRequireSuppressedFor(project, location, location)) {
        return false;
      }
    }
    return !GemManager.getAllGems(module).isEmpty();
  }

  /**
   * Unfiltered result with content containers ahead of library containers; an empty pair gives an
   * empty list.
   */
  @NotNull
  private static List<RContainer> passContainers(@NotNull Pair<Collection<RContainer>, Collection<RContainer>> containersForFQN) {
    if (containersForFQN.equals(Pair.empty())) {
      return Collections.emptyList();
    }
    ArrayList<RContainer> containers = new ArrayList<>(containersForFQN.getSecond());
    containers.addAll(containersForFQN.getFirst());
    return containers;
  }

  private static List<RContainer> filterContainers(
          @NotNull Project project, @NotNull TypeSet types, @Nullable PsiElement invocationPoint,
          @NotNull Pair<Collection<RContainer>, Collection<RContainer>> containersForFQN) {
    if (containersForFQN.equals(Pair.empty())) {
      return Collections.emptyList();
    }

    final Collection<RContainer> libContainersForFQN = containersForFQN.getFirst();
    final Collection<RContainer> contentContainersForFQN = containersForFQN.getSecond();
    if (libContainersForFQN.isEmpty() && contentContainersForFQN.isEmpty()) {
      return Collections.emptyList();
    }
    // Without an invocation point there is no module, so isInProcessedFiles accepts every
    // candidate of a matching type.
    final Module module = invocationPoint != null ? ModuleUtilCore.findModuleForPsiElement(invocationPoint) : null;
    RTopLevelContainer topLevelContainer = invocationPoint instanceof RTopLevelContainer
            ? (RTopLevelContainer)invocationPoint : PsiTreeUtil.getStubOrPsiParentOfType(invocationPoint, RTopLevelContainer.class);
    // No top-level container means no map, and then only the symbol type is checked and the list
    // is left unsorted.
    final RubyProcessedFilesMap map = topLevelContainer != null ?
            FileRequireCache.getInstance(project).getProcessedFilesMap(topLevelContainer) : null;

    final List<RContainer> filteredFqns = Lists.newArrayList();
    // Library candidates are added before content candidates; that order survives only when there
    // is no map to sort by.
    filterContainersForFQN(filteredFqns, project, module, types, libContainersForFQN, map, true);
    filterContainersForFQN(filteredFqns, project, module, types, contentContainersForFQN, map, false);

    return map == null ? filteredFqns : LoadPathUtil.sortByProcessingOrder(filteredFqns, map.getComparator());
  }

}
