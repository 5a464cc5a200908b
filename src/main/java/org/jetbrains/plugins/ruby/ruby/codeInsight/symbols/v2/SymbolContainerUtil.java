/*
 * Resolves the children, inheritance data and superclass of Ruby symbols by querying stub indexes
 * within a resolve scope taken from the invocation point. It then orders the found PSI elements so
 * that the most relevant declaration comes first. processOwnChildren feeds indexed elements
 * through a SymbolContainerVisitor and then passes documentation symbols to the processor.
 * sortElements is shared by the child, inheritance and superclass lookups, while
 * siftUpMainDeclarations ranks declarations by how closely their file path mirrors the FQN. A
 * summed index modification stamp, cached per PSI modification count, lets callers detect
 * hierarchy changes.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2;

import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.stubs.StubIndexImpl;
import com.intellij.psi.stubs.StubIndexKey;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemOrderingService;
import org.jetbrains.plugins.ruby.rdoc.DocumentationSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.scopes.RubyResolveScopeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolInheritanceInfo;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.util.SymbolPsiCachingProcessor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RDocumentationSymbolsHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.classes.RClassBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyAnonymousDefiningCallIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyClassModuleHierarchyIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyIncludedExtendedFQNIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyInheritanceDependencyIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyInheritanceResolutionIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyResolutionIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RInstanceVariable;
import org.jetbrains.plugins.ruby.utils.NamingConventions;

public class SymbolContainerUtil {
  /**
   * Matches directory names made of three single digits separated by dots with a trailing 0, such
   * as "2.7.0"; getDeclarationScore treats such a directory as a recognised root.
   */
  private static final Pattern STDLIB_ROOT_DIRNAME = Pattern.compile("\\d\\.\\d\\.0");

  /**
   * Returns false as soon as the processor asks to stop, and true otherwise; with a name it looks
   * only at elements indexed under parentFQN plus that name.
   */
  public static boolean processOwnChildren(@NotNull SymbolPsiProcessor processor, @NotNull Symbol symbol, @NotNull FQN parentFQN,
                                           @Nullable PsiElement invocationPoint) {
    SymbolContainerVisitor visitor = new SymbolContainerVisitor(processor, symbol, invocationPoint);
    Project project = symbol.getProject();
    GlobalSearchScope scope = RubyResolveScopeUtil.getGlobalSearchScope(invocationPoint, project);
    // Non-null only when the processor supports caching; it lets caching be suspended for
    // ambiguous lookups below.
    var symbolCachingProcessor = ObjectUtils.tryCast(processor, SymbolPsiCachingProcessor.class);

    String name = processor.getName();
    // A null name means every child is enumerated: class and module children first, then all
    // resolution entries, then documentation symbols. A false from any stage skips the rest.
    if (name == null) {
      if (!processClassModuleChildren(project, parentFQN, scope, processor, symbol)) return false;

      if (!RubyResolutionIndex.processAll(project, parentFQN, scope, element -> visitor.process(element))) return false;

      return StubIndex.getInstance().processElements(RubyResolutionIndex.ForDocumentation.KEY, parentFQN.getFullPath(), project, scope,
                                                     RContainer.class, container -> {
                                                       // The cast relies on each container in the
                                                       // documentation index holding documentation symbols;
                                                       // each one becomes a synthetic symbol nested under
                                                       // this symbol.
                                                       for (DocumentationSymbol s : ((RDocumentationSymbolsHolder)container).getDocumentationSymbols().values()) {
                                                         if (!processor.process(s.getSyntheticSymbol(symbol, container, invocationPoint))) {
                                                           return false;
                                                         }
                                                       }
                                                       return true;
                                                     });
    }

    FQN fqn = FQN.Builder.concat(parentFQN, name);

    List<RPsiElement> elements = new SmartList<>();
    // Sorting makes the visitor see the declaration most relevant to the invocation point first.
    elements.addAll(sortElements(RubyResolutionIndex.find(project, fqn, scope), invocationPoint));
    // Caching is switched off only for a non-capitalized name with several hits, e.g. a method
    // "foo" found in two files; "Foo" with several hits keeps caching. The finally block restores
    // caching even when the visitor stops early or throws.
    boolean shouldDisableCaching = symbolCachingProcessor != null && !StringUtil.isCapitalized(name) && elements.size() > 1;
    if (shouldDisableCaching) symbolCachingProcessor.disableCaching();
    try {
      for (RPsiElement element : elements) {
        if (!visitor.process(element)) return false;
      }
    }
    finally {
      if (shouldDisableCaching) symbolCachingProcessor.enableCaching();
    }

    // Documentation symbols are handled after the real PSI elements, so real declarations reach
    // the processor first.
    Collection<Pair<DocumentationSymbol, RContainer>> documentationSymbols =
      RubyResolutionIndex.findDocumentationSymbol(project, fqn, scope);
    for (Pair<DocumentationSymbol, RContainer> pair : documentationSymbols) {
      var documentationSymbol = pair.first;
      var nestingContext = pair.second;
      // Null documentation entries are skipped rather than ending the walk.
      if (documentationSymbol != null && !processor.process(documentationSymbol.getSyntheticSymbol(symbol, nestingContext, invocationPoint))) return false;
    }
    return true;
  }

  /**
   * Wraps each indexed direct child (name, type) of parentFQN in a ClassModuleSymbol whose FQN is
   * the parent plus the child name, with symbol as its parent; stops at the first false.
   */
  public static boolean processClassModuleChildren(@NotNull Project project, @NotNull FQN parentFQN, @NotNull GlobalSearchScope scope,
                                                   @NotNull Processor<? super Symbol> processor, @Nullable Symbol symbol) {
    for (Pair<String, Type> pair : RubyClassModuleHierarchyIndex.getChildren(parentFQN.getFullPath(), scope)) {
      if (!processor.process(new ClassModuleSymbol(project, FQN.Builder.concat(parentFQN, pair.first), pair.second, null, symbol))) {
        return false;
      }
    }
    return true;
  }

  @NotNull
  public static Symbol getSingletonClassSymbol(@NotNull Symbol symbol) {
    // A symbol whose FQN is already a singleton FQN is returned unchanged, so a singleton class is
    // never wrapped twice.
    if (RObjectClass.isSingletonFQN(symbol.getFQNWithNesting())) return symbol;

    // The PSI element is passed on only when it is an RContainer; otherwise null is passed.
    return new SingletonClassSymbol(symbol, ObjectUtils.tryCast(symbol.getPsiElement(), RContainer.class));
  }

  @NotNull
  public static SymbolInheritanceInfo getSymbolInheritanceInfo(@NotNull Symbol symbol, @Nullable PsiElement invocationPoint) {
    FQN symbolFQN = symbol.getFQNWithNesting();
    Project project = symbol.getProject();
    GlobalSearchScope scope = RubyResolveScopeUtil.getGlobalSearchScope(invocationPoint, project);
    Collection<RPsiElement> gathered = RubyInheritanceResolutionIndex.find(project, symbolFQN, scope);
    // Without a PSI element there is no file or module to rank against, so index order is kept.
    List<RPsiElement> dependencies = new SmartList<>(symbol.getPsiElement() == null ? gathered : sortElements(gathered, symbol.getPsiElement()));

    // Only a ClassModuleSymbol yields a superclass; any other symbol kind leaves it null.
    Symbol superClassSymbol = ObjectUtils.doIfCast(symbol, ClassModuleSymbol.class, s -> s.getSuperClassSymbol(invocationPoint));

    List<RCall> includeCalls = new SmartList<>();
    List<RCall> extendCalls = new SmartList<>();
    List<RCall> dynamicCalls = new SmartList<>();
    // Walking the sorted list in reverse puts the highest-ranked dependency last in each list;
    // elements that are not RCall are ignored.
    for (RPsiElement element : ContainerUtil.reverse(dependencies)) {
      if (element instanceof RCall) {
        RCall call = (RCall)element;
        if (RubyCallTypes.isIncludeCall(call)) {
          includeCalls.add(call);
        } else if (RubyCallTypes.isExtendCall(call)) {
          extendCalls.add(call);
        } else {
          // Any call that is neither an include nor an extend is classed as dynamic.
          dynamicCalls.add(call);
        }
      }
    }

    return new SymbolInheritanceInfo(superClassSymbol, includeCalls, extendCalls, dynamicCalls);
  }

  /**
   * Sums the modification stamps of the seven stub indexes that feed hierarchy resolution. The sum
   * is cached on the project and recomputed once the PSI modification count changes.
   */
  public static long getHierarchyModificationStamp(@NotNull Project project) {
    return CachedValuesManager.getManager(project).getCachedValue(project, () -> {
      // The index stamps are read inside a read action.
      long stamp = ReadAction.compute(() -> computeStamp(
        project,
        RubyResolutionIndex.KEY,
        RubyInheritanceResolutionIndex.KEY,
        RubyInheritanceDependencyIndex.KEY,
        RubyInheritanceResolutionIndex.ForSuperClasses.KEY,
        RubyIncludedExtendedFQNIndex.KEY,
        RubyAnonymousDefiningCallIndex.KEY,
        RubyResolutionIndex.ForDocumentation.KEY
      ));
      return CachedValueProvider.Result.create(stamp, PsiModificationTracker.MODIFICATION_COUNT);
    });
  }

  /**
   * Prefers the top-ranked class declaration that names a superclass; with none, it falls back to
   * Object unless the symbol is a module, BasicObject or Object itself.
   */
  @Nullable
  static Symbol findSuperclass(@NotNull Symbol symbol, @Nullable PsiElement invocationPoint) {
    FQN symbolFQN = symbol.getFQNWithNesting();
    Project project = symbol.getProject();
    GlobalSearchScope scope = RubyResolveScopeUtil.getGlobalSearchScope(invocationPoint, project);
    Collection<RClass> gathered = RubyInheritanceResolutionIndex.ForSuperClasses.find(project, symbolFQN, scope);
    List<RClass> rClasses = new SmartList<>(symbol.getPsiElement() == null ? gathered : sortElements(gathered, symbol.getPsiElement()));
    if (!rClasses.isEmpty()) {
      // Only the first declaration after sorting decides, so superclasses named by other
      // declarations are not consulted.
      return rClasses.get(0).resolveSuperClassSymbol(invocationPoint);
    }

    // Example: a class Foo with no indexed superclass resolves to Object, while a module,
    // BasicObject and Object get null, which ends the chain.
    if (symbol.getType() != Type.MODULE && !FQN.same(symbolFQN, "BasicObject") && !FQN.same(symbolFQN, "Object")) {
      return SymbolUtil.findConstantByFQN(project, Type.CLASS, RClassBase.OBJECT_FQN, invocationPoint);
    }
    return null;
  }

  private static long computeStamp(@NotNull Project project, StubIndexKey<?, ?>... indices) {
    StubIndex index = StubIndex.getInstance();
    // With any other StubIndex implementation the stamp is always 0.
    if (!(index instanceof StubIndexImpl)) return 0;
    StubIndexImpl stubIndex = (StubIndexImpl)index;
    // Adding the per-index stamps makes a change in any one index change the total.
    return StreamEx.of(indices).mapToLong(key -> stubIndex.getIndexModificationStamp(key, project)).sum();
  }

  @NotNull
  public static <T extends PsiElement> Collection<T> sortElements(@NotNull Collection<T> elements, @Nullable PsiElement invocationPoint) {
    // Zero or one element is returned as the same collection, without sorting.
    if (elements.size() <= 1) return elements;

    VirtualFile originalFile = RubyPsiUtil.getVirtualFileFromElement(invocationPoint);
    // A null invocation point leaves the input order untouched.
    if (invocationPoint == null) {
      return elements;
    }
    Module module = ModuleUtilCore.findModuleForPsiElement(invocationPoint);

    // The base order is the load-path processing order, compared by the module's gem ordering and
    // then by file name; without a module, only file names are compared.
    List<T> result = module != null
                     ? LoadPathUtil.sortByProcessingOrder(elements, GemOrderingService.getComparator(module).thenComparing(VirtualFile::getName))
                     : LoadPathUtil.sortByProcessingOrder(elements, Comparator.comparing(VirtualFile::getName));

    // Calls sort before instance variables; every other pair ties, so the stable List.sort keeps
    // the earlier orders for them.
    Comparator<T> sortByKind = (first, second) -> {
      if (first instanceof RCall && second instanceof RInstanceVariable) return -1;
      if (second instanceof RCall && first instanceof RInstanceVariable) return 1;

      return 0;
    };

    // Elements in the invocation file come first, then those in the invocation module
    Comparator<T> sortByScope = (first, second) -> {
      VirtualFile firstFile = RubyPsiUtil.getVirtualFileFromElement(first);
      VirtualFile secondFile = RubyPsiUtil.getVirtualFileFromElement(second);

      // An element without a virtual file sorts after one that has a file: when only the second
      // lacks a file, this yields -1, so the first element comes first.
      int compareNulls = Boolean.compare(secondFile == null, firstFile == null);
      if (firstFile != null && secondFile != null && compareNulls == 0) {
        boolean inFileFirst = firstFile.equals(originalFile);
        boolean inFileSecond = secondFile.equals(originalFile);
        // The arguments are swapped so that true sorts first, i.e. the element in the invocation
        // file precedes one elsewhere.
        int compareInFile = Boolean.compare(inFileSecond, inFileFirst);

        // Module membership only breaks ties left by the invocation-file test.
        if (compareInFile == 0 && module != null) {
          boolean inModuleFirst = module.getModuleScope(true).accept(firstFile);
          boolean inModuleSecond = module.getModuleScope(true).accept(secondFile);
          return Boolean.compare(inModuleSecond, inModuleFirst);
        }

        return compareInFile;
      }

      return compareNulls;
    };

    // Kind outranks scope, and the stable sort keeps the load-path order among elements that still
    // tie.
    result.sort(sortByKind.thenComparing(sortByScope));
    return result;
  }

  @NotNull
  public static <T extends PsiElement> List<T> siftUpMainDeclarations(@NotNull FQN symbolFQN, @NotNull Collection<T> declarations) {
    return siftUpMainDeclarations(symbolFQN, declarations, Function.identity());
  }

  /**
   * Sorts stably by ascending score, so equal scores keep the input order; keyExtractor maps each
   * item to the PSI element that is scored.
   */
  @NotNull
  public static <T> List<T> siftUpMainDeclarations(@NotNull FQN symbolFQN, @NotNull Collection<T> declarations, @NotNull Function<T, ? extends PsiElement> keyExtractor) {
    return declarations.stream()
      .map(decl -> Pair.create(decl, getDeclarationScore(symbolFQN, keyExtractor.apply(decl))))
      .sorted(Comparator.comparing(p -> p.second)).map(p -> p.first)
      .collect(Collectors.toList());
  }

  // Lower score means a more likely main declaration: file path matching the FQN under a source root, or a class with a superclass
  private static int getDeclarationScore(@NotNull FQN symbolFQN, @NotNull PsiElement element) {
    // A containing file with no virtual file skips the path matching, so the FQN cannot earn the
    // root bonus.
    VirtualFile containingFile = element.getContainingFile().getVirtualFile();
    // Walks the FQN from its last segment outward, climbing one directory per matching name. For
    // A::B in lib/a/b.rb, where the camel-cased names match, it ends at lib; any mismatch sets
    // null and stops.
    for (String fqnPart : ContainerUtil.reverse(symbolFQN.asList())) {
      if (containingFile == null) break;

      if (fqnPart.equals(NamingConventions.toCamelCase(containingFile.getNameWithoutExtension()))) {
        containingFile = containingFile.getParent();
      }
      else {
        containingFile = null;
      }
    }

    int score = 0;
    // A non-null value here is the directory left after every FQN segment matched.
    if (containingFile != null) {
      String dirName = containingFile.getName();
      if ("lib".equals(dirName) || dirName.startsWith("rubystubs") || STDLIB_ROOT_DIRNAME.matcher(dirName).matches() ||
          containingFile.getParent() != null && "app".equals(containingFile.getParent().getName())) {
        // A root match outweighs the superclass bonus, so the possible scores are 0, -1, -10 and
        // -11.
        score -= 10;
      }
    }
    // A class that declares a superclass gets one point lower, ranking it ahead of reopenings
    // without one.
    if (element instanceof RClass && ((RClass)element).getSuperClassFQN() != null) {
      score -= 1;
    }

    return score;
  }
}
