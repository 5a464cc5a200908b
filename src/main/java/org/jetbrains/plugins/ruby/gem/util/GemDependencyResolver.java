/*
 * Base class for resolving gem requirements. The constructor copies the SDK gems, adds gems built
 * from path requirements, and stores the additional requirements. resolveDependencies gathers
 * requirements and calls the subclass's doResolve, and it repeats that work on every call until
 * isResolved is set. The result comes back as an unmodifiable view, or as an empty set if
 * doResolve left it null.
 */
package org.jetbrains.plugins.ruby.gem.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;

public abstract class GemDependencyResolver {

  @NotNull protected final Set<GemInfo> myGems;
  @NotNull protected final Set<GemInfo> mySdkGems;
  @NotNull private final Set<GemDependency> myAdditionalRequirements;

  protected final Set<GemDependency> myRequirements;
  protected Set<GemInfo> myResolveResult;
  protected boolean isResolved;

  public GemDependencyResolver(@NotNull final Collection<? extends GemInfo> sdkGems,
                               @NotNull final Set<? extends GemDependency> additionalRequirements) {
    myGems = new HashSet<GemInfo>();
    mySdkGems = new HashSet<GemInfo>();
    myAdditionalRequirements = new HashSet<GemDependency>();
    myRequirements = new HashSet<GemDependency>();

    myAdditionalRequirements.addAll(additionalRequirements);
    mySdkGems.addAll(sdkGems);

    // Gems described by path requirements join the searchable SDK gems, so those requirements can
    // be matched like installed gems.
    mySdkGems.addAll(GemManager.buildGemsFromPathRequirements(additionalRequirements));
  }

  @NotNull
  public Set<GemInfo> resolveDependencies() {
    update();
    return myResolveResult == null ? Collections.<GemInfo>emptySet() : Collections.unmodifiableSet(myResolveResult);
  }

  private void update() {
    // The default resolver sets isResolved at the end of doResolve, so later calls return the
    // stored result without resolving again.
    if (!isResolved) {
      gatherRequirements();
      doResolve();
    }
  }

  protected abstract void doResolve();

  protected static List<GemDependency> asRequirements(final GemInfo gem) {
    return Arrays.asList(gem.getDependencies());
  }

  private void gatherRequirements() {
    // Cleared first so that gathering again does not carry over requirements from an earlier run.
    myRequirements.clear();

    for (GemInfo gem : myGems) {
      myRequirements.addAll(asRequirements(gem));
    }

    myRequirements.addAll(myAdditionalRequirements);
  }
}
