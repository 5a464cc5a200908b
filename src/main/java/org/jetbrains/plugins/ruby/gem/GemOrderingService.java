/*
 * Keeps one gem ordering per module and rebuilds it whenever the module's gems change.
 * createGemGraph gathers the module's gems and resolves each dependency to one of those gems. It
 * also fetches each gem's library, keeping the edge and library lists parallel to the gem list,
 * and passes them to GemOrdering.create. The static getComparator hands callers the comparator of
 * whichever ordering is current.
 */
package org.jetbrains.plugins.ruby.gem;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleServiceManager;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.roots.libraries.LibraryTable;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.messages.MessageBusConnection;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;

public class GemOrderingService {

  private final @NotNull Module myModule;
  private @NotNull GemOrdering myGemOrdering;

  public GemOrderingService(@NotNull Module module) {
    myModule = module;
    final MessageBusConnection messageBusConnection = myModule.getMessageBus().connect();
    messageBusConnection.subscribe(GemManager.MODULE_GEMS_CHANGED_TOPIC, new GemManager.ModuleGemsListener() {
      @Override
      public void gemsChanged() {
        // The whole ordering is replaced rather than changed in place, so comparators already
        // handed out keep the old mapping.
        myGemOrdering = createGemGraph();
      }
    });
    myGemOrdering = createGemGraph();
  }

  public static @NotNull Comparator<VirtualFile> getComparator(@NotNull Module module) {
    GemOrderingService myService = ModuleServiceManager.getService(module, GemOrderingService.class);
    if (myService == null) {
      // When the module has no such service, the comparator ranks every pair of files as equal.
      return (a, b) -> 0;
    }
    return myService.myGemOrdering.getComparator();
  }

  /**
   * Synchronized so that a rebuild from the listener and one from the constructor don't overlap.
   */
  private synchronized @NotNull GemOrdering createGemGraph() {
    List<GemInfo> gemInfos = new ArrayList<>(GemManager.getAllGems(myModule));
    List<List<GemInfo>> edges = new ArrayList<>();
    List<Library> libraries = new ArrayList<>();

    LibraryTable.ModifiableModel globalLibrariesModel = GemModificationUtil.getLibraryTableModifiableModel();

    for (var gemInfo : gemInfos) {
      List<GemInfo> currentEdges = new ArrayList<>();
      edges.add(currentEdges);
      for (var gemDependency : gemInfo.getDependencies()) {
        // Each dependency is resolved against this module's gems; a dependency with no matching
        // gem is skipped.
        var dependencyGem = GemSearchUtil.findGem(gemInfos, gemDependency);
        if (dependencyGem != null) {
          currentEdges.add(dependencyGem);
        }
      }
      Library library = gemInfo.getLibrary(globalLibrariesModel);

      // kept at the gem's index, even when null
      libraries.add(library);
    }

    var gemOrdering = GemOrdering.create(gemInfos, edges, libraries);
    // The model is disposed only after create has read the libraries' source files through it.
    GemModificationUtil.disposeLibraryTableModifiableModel(globalLibrariesModel);
    return gemOrdering;
  }
}
