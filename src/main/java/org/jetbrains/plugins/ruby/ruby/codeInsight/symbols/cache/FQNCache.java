/*
 * Caches lookups of Ruby classes, modules, constants and methods by fully qualified path, so
 * repeated resolution does not query RubyResolutionIndex each time. Three soft-value maps are
 * keyed by the FQN's full path string: one for any constant, one for a single container, and one
 * for a pair of library and content container lists. Each lookup checks its map first, otherwise
 * searches the index and stores the result, even a null one. getAnyClassModule and get recompute
 * entries that hold a container which is no longer valid. Both overridden clear hooks empty all
 * three maps.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.cache;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.IndexNotReadyException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.ProjectScope;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Optional;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.TypeSet;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyResolutionIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;

public class FQNCache extends AbstractRubyPsiModificationCache
{
    private final static Logger LOG = Logger.getInstance(FQNCache.class);

    /**
     * Pair values are (library candidates, content candidates) as built by computeFQNCacheValue;
     * soft values may be collected under memory pressure, which only turns a hit into a
     * recomputation.
     */
    private final ConcurrentMap<String, Pair<Collection<RContainer>, Collection<RContainer>>> myFQNMap = ContainerUtil.createConcurrentSoftValueMap();

    /**
     * The Ref wrapper lets a null result be cached: a Ref holding null is a remembered miss, while
     * an absent key means the path has not been looked up yet.
     */
    private final ConcurrentMap<String, Ref<RContainer>> mySingleEntryMap = ContainerUtil.createConcurrentSoftValueMap();

    /**
     * Same Ref convention as above, but entries here are never checked for validity.
     */
    private final ConcurrentMap<String, Ref<RPsiElement>> myConstantCache = ContainerUtil.createConcurrentSoftValueMap();

    /**
     * Finds one class, module or constant for fqn, searching project content first and libraries
     * only when content finds nothing; invocationPoint is not read.
     */
    @Nullable
    public RPsiElement getAnyConstant(@NotNull final Project project,
                                      @NotNull final FQN fqn,
                                      @Nullable final PsiElement invocationPoint)
    {
        final String fqnStr = fqn.getFullPath();
        final Ref<RPsiElement> cached = myConstantCache.get(fqnStr);
        if (cached != null)
        {
            // A cached null is returned as a hit, and a cached element is returned without
            // checking isValid().
            return cached.get();
        }

        final Predicate<RPsiElement> predicate = (candidate) -> candidate instanceof RClass || candidate instanceof RModule || candidate instanceof RConstant;

        final RPsiElement element = Optional.ofNullable(RubyResolutionIndex.findOne(project, fqn, predicate, ProjectScope.getContentScope(project)))
                .orElseGet(() -> RubyResolutionIndex.findOne(project, fqn, predicate, ProjectScope.getLibrariesScope(project)));

        // Null is stored too, so a failed lookup is not repeated until clearEverything runs.
        myConstantCache.put(fqnStr, Ref.create(element));
        return element;
    }

    /**
     * The predicate accepts any RContainer passing filter, but the cache key is only the path, so
     * the first call's filter decides the cached answer for later calls with another filter.
     */
    @Nullable
    public RContainer getAnyClassModule(@NotNull final Project project,
                                        @NotNull final FQN fqn,
                                        @Nullable Predicate<RContainer> filter)
    {
        final String strFqn = fqn.getFullPath();
        final Ref<RContainer> value = mySingleEntryMap.get(strFqn);
        if (value != null)
        {
            final RContainer container = value.get();
            // A cached null is a hit; a cached container that is no longer valid falls through to
            // a fresh search.
            if (container == null || container.isValid())
            {
                return container;
            }
        }

        final GlobalSearchScope libScope = ProjectScope.getLibrariesScope(project);
        final GlobalSearchScope contentScope = ProjectScope.getContentScope(project);
        final Predicate<RPsiElement> predicate = (element) -> (element instanceof RContainer && (filter == null || filter.test((RContainer) element)));
        // The cast holds because the predicate only passes RContainer instances; content scope
        // wins over library scope when both match.
        final RContainer result = (RContainer) Optional.ofNullable(RubyResolutionIndex.findOne(project, fqn, predicate, contentScope))
                .orElseGet(() -> RubyResolutionIndex.findOne(project, fqn, predicate, libScope));

        mySingleEntryMap.put(strFqn, Ref.create(result));
        return result;
    }

    /**
     * Returns (library, content) containers whose kind is allowed by types; types is not part of
     * the cache key, so a cached pair is reused for any types with the same path.
     */
    public Pair<Collection<RContainer>, Collection<RContainer>> get(@NotNull final Project project,
                                                                    @NotNull final TypeSet types,
                                                                    @NotNull final FQN fqn)
    {
        final String strFqn = fqn.getFullPath();
        Pair<Collection<RContainer>, Collection<RContainer>> value = myFQNMap.get(strFqn);
        // Drop the cached value if any of its containers has been invalidated
        if (value != null && ((value.first != null && value.first.stream().anyMatch(container -> container != null && !container.isValid())) ||
                (value.second != null && value.second.stream().anyMatch(container -> container != null && !container.isValid()))))
        {
            value = null;
        }
        if (value == null)
        {
            if (LOG.isDebugEnabled())
            {
                // The guard is debug level but the message is written at info level.
                LOG.info("Cache not found: " + strFqn);
            }

            // Indexes are unavailable in dumb mode, so an empty pair is returned without being
            // cached and the next call after indexing computes it.
            if (DumbService.getInstance(myProject).isDumb())
            {
                LOG.info("Dumb mode: return empty result");
                return Pair.empty();
            }

            value = computeFQNCacheValue(project, types, fqn);
            // Empty results are cached as well; Pair.empty() has null first and second, which the
            // null checks above allow for.
            myFQNMap.put(strFqn, value);
        }
        else
        {
            if (LOG.isDebugEnabled())
            {
                LOG.info("Cache HIT: " + strFqn);
            }
        }
        return value;
    }

    /**
     * One instance per project, obtained as a project service.
     */
    public static FQNCache getInstance(Project project)
    {
        return ServiceManager.getService(project, FQNCache.class);
    }

    public FQNCache(final Project project)
    {
        super(project);
    }

    @Override
    protected void clearModuleCache(@NotNull final Module module)
    {
        clearEverything();
    }

    @Override
    protected void clearProjectCache()
    {
        clearEverything();
    }

    public void clearEverything()
    {
        // myFQNMap is final and assigned at declaration, so it can only be null if this runs
        // before field initializers, such as from the superclass constructor.
        if (myFQNMap == null)
        {
            return;
        }

        myFQNMap.clear();
        mySingleEntryMap.clear();
        myConstantCache.clear();
    }

    /**
     * Library candidates are gathered before content candidates; an IndexNotReadyException from
     * either returns an empty pair, which get then caches.
     */
    private static Pair<Collection<RContainer>, Collection<RContainer>> computeFQNCacheValue(@NotNull final Project project,
                                                                                             @NotNull final TypeSet types,
                                                                                             @NotNull final FQN fqn)
    {
        final GlobalSearchScope libScope = ProjectScope.getLibrariesScope(project);
        final GlobalSearchScope contentScope = ProjectScope.getContentScope(project);

        final Collection<RContainer> libCandidates;
        final Collection<RContainer> contentCandidates;
        try
        {
            libCandidates = getScopedContainers(libScope, types, project, fqn);
            contentCandidates = getScopedContainers(contentScope, types, project, fqn);
        }
        catch (IndexNotReadyException e)
        {
            LOG.warn(e);
            return Pair.empty();
        }

        // When nothing matches, Pair.empty() is returned rather than two empty lists, so callers
        // see null members.
        if (libCandidates.isEmpty() && contentCandidates.isEmpty())
        {
            return Pair.empty();
        }
        else
        {
            return Pair.create(libCandidates, contentCandidates);
        }
    }

    /**
     * Keeps index hits whose kind is allowed by types: classes need CLASS, modules need MODULE,
     * methods need either method type, and anything else, such as constants, is dropped; for
     * example types {CLASS} with a class and a module at the same path keeps only the class.
     */
    @NotNull
    private static Collection<RContainer> getScopedContainers(@Nullable final GlobalSearchScope scope,
                                                              @NotNull final TypeSet types,
                                                              @NotNull final Project project,
                                                              @NotNull final FQN fqn)
    {
        // SmartList keeps the common zero- or one-element result small.
        final Collection<RContainer> candidates = new SmartList<>();
        RubyResolutionIndex.find(project, fqn, scope)
                .stream()
                .filter((element) ->
                        {
                            if (element instanceof RClass)
                            {
                                return types.contains(Type.CLASS);
                            }

                            if (element instanceof RModule)
                            {
                                return types.contains(Type.MODULE);
                            }

                            if (element instanceof RMethod)
                            {
                                return types.contains(Type.INSTANCE_METHOD) || types.contains(Type.CLASS_METHOD);
                            }
                            return false;
                        }
                ).forEach(e -> candidates.add((RContainer) e));
        return candidates;
    }
}
