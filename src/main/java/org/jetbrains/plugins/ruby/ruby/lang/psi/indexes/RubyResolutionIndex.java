/*
 * Maintains three string stub indexes over Ruby FQNs. KEY maps an element's full path to the
 * element, ForCompletion.KEY maps the path of its caller FQN to it, and ForDocumentation.KEY maps
 * a container's path and its container-plus-symbol paths to the container. The sink methods write
 * these entries during stub indexing, and the lookup methods read them back by full path. FQNs not
 * starting with "Object" are also stored with RTopLevelContainer.TOPLEVEL_FQN prefixed.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.indexes;

import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.stubs.StubIndexKey;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.DocumentationSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RDocumentationSymbolsHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RTopLevelContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers.RContainerStub;

public class RubyResolutionIndex extends StringStubIndexExtension<RPsiElement> {

  public static final StubIndexKey<String, RPsiElement> KEY = StubIndexKey.createIndexKey("Ruby.resolution.fqn");

  @Override
  @NotNull
  public StubIndexKey<String, RPsiElement> getKey() {
    return KEY;
  }

  @SuppressWarnings("unused") // api
  @NotNull
  public static Collection<RPsiElement> find(@NotNull Project project, @NotNull FQN fqn, @Nullable GlobalSearchScope scope) {
    return ReadAction.compute(() -> StubIndex.getElements(KEY, fqn.getFullPath(), project, scope, RPsiElement.class));
  }

  @SuppressWarnings("unused") // api
  @Nullable
  public static RPsiElement findOne(@NotNull Project project, @NotNull FQN fqn, @NotNull Predicate<? super RPsiElement> filter, @Nullable GlobalSearchScope scope) {
    // Holds the first match. It stays null when no element passes filter, and that null is what
    // the method returns.
    Ref<RPsiElement> result = Ref.create();
    ReadAction.compute(() -> StubIndex.getInstance().processElements(KEY,
                                                                           fqn.getFullPath(),
                                                                           project,
                                                                           scope,
                                                                           RPsiElement.class,
                                                                           (element) -> {
                                                                             if (filter.test(element)) {
                                                                               result.set(element);
                                                                               // Returning false stops processElements, so no
                                                                               // further elements are tested once a match is
                                                                               // stored.
                                                                               return false;
                                                                             }
                                                                             return true;
                                                                           }
    ));

    return result.get();
  }

  @SuppressWarnings("unused") // API
  public static boolean processAll(@NotNull Project project, @NotNull FQN fqn, @Nullable GlobalSearchScope scope, @NotNull Processor<? super RPsiElement> processor) {
    // Reads ForCompletion.KEY, where sink stores entries under the caller FQN's path, so fqn here
    // names the enclosing scope. The result is false when processor stopped the walk early.
    return StubIndex.getInstance().processElements(ForCompletion.KEY, fqn.getFullPath(), project, scope, RPsiElement.class, processor);
  }

  @NotNull
  public static Collection<Pair<DocumentationSymbol, RContainer>> findDocumentationSymbol(@NotNull Project project, @NotNull FQN fqn, @Nullable GlobalSearchScope scope) {
    // Containers come from ForDocumentation.KEY. Each one is cast to RDocumentationSymbolsHolder,
    // and its symbol is fetched by this last short name.
    String shortName = fqn.getShortName();
    return ContainerUtil.map(StubIndex.getElements(ForDocumentation.KEY, fqn.getFullPath(), project, scope, RContainer.class),
                             container -> Pair.create(((RDocumentationSymbolsHolder) container).getDocumentationSymbols().get(shortName), container));
  }

  public static void sink(@NotNull FQN fqn, @NotNull IndexSink sink) {

    // Defaults to also writing the ForCompletion entry.
    sink(fqn, sink, true);
  }

  public static void sink(@NotNull FQN fqn, @NotNull IndexSink sink, boolean addToForCompletion) {
    // FQN.INVALID writes nothing to any key, neither the plain entry nor a prefixed one.
    if (fqn == FQN.INVALID) return;
    sink.occurrence(KEY, fqn.getFullPath());
    FQN parentFQN = fqn.getCallerFQN();

    if (addToForCompletion) {
      // When false, the element still resolves by full path but is not listed under its caller for
      // processAll.
      sink.occurrence(ForCompletion.KEY, parentFQN.getFullPath());
    }

    // The flag passes unchanged into the recursive call, which repeats the INVALID and "Object"
    // tests on the prefixed FQN. An FQN with no segments throws AssertionError here.
    if (!"Object".equals(fqn.asStream().findFirst().orElseThrow(() -> new AssertionError()))) {
      // also adding TOPLEVEL
      sink(FQN.Builder.forceConcat(RTopLevelContainer.TOPLEVEL_FQN, fqn), sink, addToForCompletion);
    }
  }

  public static void sinkDocumentation(@NotNull RContainerStub container, @NotNull IndexSink sink) {
    // For a container with documentation symbols n1 and n2, three occurrences are written: the
    // container path, container+n1 and container+n2, all pointing at the same container.
    final FQN containerFQN = container.getFQNWithNesting();
    sink.occurrence(ForDocumentation.KEY, containerFQN.getFullPath());
    container.getDocumentationSymbols().forEach((name, symbol) -> sink.occurrence(ForDocumentation.KEY, FQN.Builder.concat(containerFQN, name).getFullPath()));
  }

  public static class ForCompletion extends StringStubIndexExtension<RPsiElement> {

    /**
     * Written by sink when addToForCompletion is true, and read by processAll.
     */
    public static final StubIndexKey<String, RPsiElement> KEY = StubIndexKey.createIndexKey("Ruby.completion.fqn");

    @Override
    @NotNull
    public StubIndexKey<String, RPsiElement> getKey() {
      return KEY;
    }

  }

  public static class ForDocumentation extends StringStubIndexExtension<RContainer> {

    /**
     * Keys are the container and container-plus-symbol paths written by sinkDocumentation.
     */
    public static final StubIndexKey<String, RContainer> KEY = StubIndexKey.createIndexKey("Ruby.documentation.fqn");

    @Override
    @NotNull
    public StubIndexKey<String, RContainer> getKey() {
      return KEY;
    }
  }
}
