/*
 * Resolves a set of gem requirements to concrete gems with a breadth-first walk. The starting
 * requirements are merged per gem name, then each queued requirement is matched first against gems
 * already chosen and otherwise against the SDK gems. The dependencies of each matched gem are
 * queued in turn, and requirements that match no gem are dropped without notice. The chosen gems
 * become the resolve result, and the resolver is marked as resolved.
 */
package org.jetbrains.plugins.ruby.gem.util;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.util.containers.MultiMap;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemInfo;

public class DefaultGemDependencyResolver extends GemDependencyResolver {

  private static final Logger LOG = Logger.getInstance(DefaultGemDependencyResolver.class);

  public DefaultGemDependencyResolver(@NotNull final Collection<GemInfo> rootGems,
                                      @NotNull final Set<GemDependency> additionalRequirements) {
    super(rootGems, additionalRequirements);
  }

  @Override
  protected void doResolve() {
    final Map<String, GemInfo> requiredGems = new HashMap<String, GemInfo>();
    final Set<GemInfo> result = new HashSet<GemInfo>();
    final Queue<GemDependency> queue = new LinkedList<GemDependency>(mergeRequirements(myRequirements));
    final Set<GemDependency> satisfiedRequirements = new HashSet<GemDependency>();

    while (!queue.isEmpty()) {
      final GemDependency requirement = queue.poll();
      // A requirement that has already been met is skipped, so shared or cyclic dependencies are
      // not expanded again and again.
      if (satisfiedRequirements.contains(requirement)) {
        continue;
      }

      // Searching the chosen gems first means a later requirement reuses a version picked earlier
      // whenever that version fits.
      final GemInfo gem = findGemByDependency(mySdkGems, requirement, result);

      if (gem != null) {
        satisfiedRequirements.add(requirement);
        result.add(gem);

        // put returns the gem recorded earlier under this name. A different gem means two versions
        // of one name are now both in the result; this is only logged, at debug level in unit test
        // mode and as a warning otherwise.
        final GemInfo oldGem = requiredGems.put(gem.getName(), gem);
        if (oldGem != null && !gem.equals(oldGem)) {
          final String msg = "Two different versions of gem is required (" + oldGem + ", " + gem + ") because of " + requirement;
          if (ApplicationManager.getApplication().isUnitTestMode()) {
            LOG.debug(msg);
          }
          else {
            LOG.warn(msg);
          }
        }

        // Dependencies of a gem are queued even when it had been chosen before; the satisfied set
        // filters out the ones already met.
        queue.addAll(asRequirements(gem));
      }
    }

    myResolveResult = result;
    isResolved = true;
  }

  /**
   * For each gem name, keeps only requirements that no other one can eat. A new requirement is
   * dropped if an existing one can eat it, and existing ones it can eat are removed. The loop runs
   * over an array copy so that removing entries does not disturb the iteration.
   */
  private static Collection<? extends GemDependency> mergeRequirements(final Set<GemDependency> requirements) {
    final MultiMap<String, GemDependency> result = MultiMap.createSet();

    for (GemDependency requirement : requirements) {
      final String name = requirement.getName();
      final Collection<GemDependency> deps = result.get(name);
      boolean shouldAdd = true;

      if (!deps.isEmpty()) {
        for (GemDependency dep : deps.toArray(new GemDependency[0])) {
          if (dep.canEat(requirement)) {
            shouldAdd = false;
          } else if (requirement.canEat(dep)) {
            deps.remove(dep);
          }
        }
      }

      if (shouldAdd) {
        result.putValue(name, requirement);
      }
    }

    return result.values();
  }

  @Nullable
  private static GemInfo findGemByDependency(final Collection<GemInfo> sdkGems,
                                             final GemDependency dependency,
                                             final Set<GemInfo> addedGems) {
    final GemInfo maxGem = GemSearchUtil.findGem(addedGems, dependency);
    return (maxGem != null) ? maxGem : GemSearchUtil.findGem(sdkGems, dependency);
  }
}
