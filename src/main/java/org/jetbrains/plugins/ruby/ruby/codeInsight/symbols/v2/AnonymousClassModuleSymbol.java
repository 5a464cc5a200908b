/*
 * Models a class or module that a block call produces rather than a declaration, so it has no
 * container of its own. The superclass is encoded inside the FQN itself. createFQNWithSuperclass
 * appends it to the last component, and getSuperclassFromFQN parses it back so getSuperClassSymbol
 * can resolve it as a constant. The producing call is looked up in the anonymous-defining-call
 * index by the FQN's full path. It supplies both the parent symbol and a presentable name, which
 * is computed once and then cached.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.scopes.RubyResolveScopeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyAnonymousDefiningCallIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.AnonymousDefiningCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.ClassModuleCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;

public class AnonymousClassModuleSymbol extends ClassModuleSymbol {

  /**
   * Separates the class name from the serialized superclass inside the last FQN component.
   */
  private static final char SUPERCLASS_DELIMITER = '<';
  /**
   * Joins the superclass FQN's components, since the whole superclass must fit into a single
   * component.
   */
  private static final String SYMBOL_DELIMITER = "!!";
  /**
   * Null until computed. It is filled either in the constructor from a known producing call or
   * lazily by getPresentableName.
   */
  private @Nullable String myPresentableName;

  public AnonymousClassModuleSymbol(@NotNull Project project, @NotNull FQN fqn, @NotNull RBlockCall producingCall) {
    this(project, fqn, getParentSymbol(producingCall, fqn), producingCall);
  }

  private AnonymousClassModuleSymbol(@NotNull Project project,
                                     @NotNull FQN fqn,
                                     @Nullable Symbol parent,
                                     @Nullable RPossibleCall producingCall) {
    // The type is derived from the FQN and the container is null, so getPsiElement returns null
    // for these symbols.
    super(project, fqn, AnonymousDefiningCallType.getFQNType(fqn), null, parent);
    myPresentableName = producingCall != null ? computePresentableName(producingCall) : null;
  }

  private static @NotNull String computePresentableName(@NotNull RPossibleCall producingCall) {
    RubyCallType<?> callType = producingCall.getCallType();
    // Class/module call types give their own presentation name. Any other call falls back to its
    // command name.
    return callType instanceof ClassModuleCallType ? ((ClassModuleCallType)callType).getPresentationName() : callType.getCommandName();
  }

  @Override
  public @Nullable Symbol getSuperClassSymbol(@Nullable PsiElement invocationPoint) {
    // Resolves the superclass from the encoded FQN instead of from declarations. If no '<' is
    // present, the lookup receives FQN.INVALID.
    return SymbolUtil.findConstantByFQN(myProject, Type.CLASS, getSuperclassFromFQN(getFQNWithNesting()), invocationPoint);
  }

  public @Nullable String getPresentableName(@Nullable PsiElement invocationPoint) {
    if (myPresentableName != null) {
      return myPresentableName;
    }

    RPossibleCall possibleCall = getProducingCall(myProject, getFQNWithNesting(), invocationPoint);
    // Caches even the "anonymous" fallback, so the index is queried at most once per instance
    // after a miss.
    myPresentableName = possibleCall != null ? computePresentableName(possibleCall) : "anonymous";
    return myPresentableName;
  }

  public static @NotNull FQN createFQNWithSuperclass(@NotNull FQN origin, @NotNull FQN superclass) {
    // An invalid superclass leaves the origin FQN unchanged.
    if (superclass == FQN.INVALID) {
      return origin;
    }

    List<String> components = new SmartList<>(origin.asList());
    // With no components there is nothing to attach the superclass to, so the result is invalid.
    if (components.isEmpty()) {
      return FQN.INVALID;
    }

    String superclassSerialized = StreamEx.of(superclass.asStream()).joining(SYMBOL_DELIMITER);
    // Example: origin components [A, B] with superclass [Foo, Bar] become [A, "B<Foo!!Bar"],
    // keeping the origin's toplevel flag.
    components.set(components.size() - 1, components.get(components.size() - 1) + SUPERCLASS_DELIMITER + superclassSerialized);
    return FQN.Builder.create(components, origin.isToplevel());
  }

  public static @NotNull FQN getSuperclassFromFQN(@NotNull FQN fqn) {
    String path = fqn.getFullPath();
    // Takes the first '<' in the full path. Everything after it is split on "!!" into a toplevel
    // FQN, so "B<Foo!!Bar" yields Foo, Bar.
    int delimiterIndex = path.indexOf(SUPERCLASS_DELIMITER);
    if (delimiterIndex == -1) {
      return FQN.INVALID;
    } else {
      return FQN.Builder.create(StringUtil.split(path.substring(delimiterIndex + 1), SYMBOL_DELIMITER), true);
    }
  }

  private static @Nullable RPossibleCall getProducingCall(@NotNull Project project,
                                                          @NotNull FQN fqn,
                                                          @Nullable PsiElement invocationPoint) {
    GlobalSearchScope scope = RubyResolveScopeUtil.getGlobalSearchScope(invocationPoint, project);
    // Only the first indexed call in the resolve scope is used. The result is null when none is
    // found.
    return ContainerUtil.getFirstItem(RubyAnonymousDefiningCallIndex.find(project, fqn.getFullPath(), scope));
  }

  private static @Nullable Symbol getParentSymbol(@Nullable RPossibleCall producingCall, @NotNull FQN fqn) {
    // Without a caller FQN there is no parent. Otherwise the parent is the symbol of the call's
    // enclosing namespace, when that namespace is an RContainer.
    if (fqn.getCallerFQN() == FQN.INVALID) {
      return null;
    }
    return SymbolUtil.getSymbolByContainer(ObjectUtils.tryCast(RubyPsiUtil.getParentNamespace(producingCall), RContainer.class));
  }

  /**
   * Factory for when only the FQN is known: it finds the producing call through the index, then
   * derives the parent and name from it.
   */
  public static @NotNull AnonymousClassModuleSymbol create(@NotNull Project project,
                                                           @NotNull FQN fqn,
                                                           @Nullable PsiElement invocationPoint) {
    RPossibleCall producingCall = getProducingCall(project, fqn, invocationPoint);
    return new AnonymousClassModuleSymbol(project, fqn, getParentSymbol(producingCall, fqn), producingCall);
  }
}
