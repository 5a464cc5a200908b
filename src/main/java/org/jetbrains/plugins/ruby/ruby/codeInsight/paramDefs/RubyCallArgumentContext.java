package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

/**
 * Context for one argument of one call. Both the call and the argument element are fixed at
 * construction and never null.
 */
public class RubyCallArgumentContext {
  @NotNull private final RPsiElement myArgumentElement;
  @NotNull private final RCall myCall;

  public RubyCallArgumentContext(@NotNull RCall call, @NotNull RPsiElement element) {
    myCall = call;
    myArgumentElement = element;
  }

  /**
   * @deprecated Now answers with {@link #getArgumentElement}.
   * @see #getArgumentElement
   * @return {@link #getArgumentElement} instead.
   */
  @SuppressWarnings("ConstantConditions")
  @Deprecated
  @ApiStatus.ScheduledForRemoval(inVersion = "2020.1")
  @NotNull
  public RPsiElement getValueElement() {
    return getArgumentElement();
  }

  /**
   * Returns argument of whole method call argument list. Note that this argument can be complex functional expression.
   * @return argument of whole method call argument list
   */
  @NotNull
  public RPsiElement getArgumentElement() {
    return myArgumentElement;
  }

  /**
   * Returns current method call expression.
   * @return current method call expression
   */
  @NotNull
  public RCall getCall() {
    return myCall;
  }

  @NotNull
  public PsiFile getRFile() {
    return getCall().getContainingFile();
  }

  /**
   * Returns class that contains method call expression.
   * @return class that contains method call expression.
   */
  @Nullable
  public RClass getRClass() {
    return RubyPsiUtil.getContainingRClass(getCall());
  }

  @Nullable
  public Module getModule() {
    // The module is looked up from the argument element, not the call. It is null when the element
    // belongs to no module.
    return ModuleUtilCore.findModuleForPsiElement(getArgumentElement());
  }

  @NotNull
  public Project getProject() {
    return getCall().getProject();
  }

  /**
   * Answers with elements of the enclosing {@link RAssocList} or {@link RListOfExpressions} or empty list.
   *
   * @return elements of the enclosing {@link RAssocList} or {@link RListOfExpressions} or empty list
   * @deprecated use {@link #getNeighbourArguments}.
   * @see #getNeighbourArguments()
   */
  @Deprecated
  @ApiStatus.ScheduledForRemoval(inVersion = "2020.1")
  @NotNull
  public List<RPsiElement> getNeighboursForTopLevelElement() {
    return getNeighbourArguments();
  }

  @NotNull
  public List<RPsiElement> getNeighbourArguments() {
    // Walks upward starting at the argument itself, so an argument that is already a list returns
    // its own elements. The nearest enclosing list wins, whichever kind it is.
    PsiElement parent = getArgumentElement();
    while (parent != null && !isAssocList(parent)) {
      parent = parent.getParent();
    }
    if (parent instanceof RAssocList) {
      return ((RAssocList)parent).getElements();
    }
    else if (parent instanceof RListOfExpressions) {
      return ((RListOfExpressions)parent).getElements();
    }
    // Reached only when no ancestor is an assoc list or an expression list.
    return Collections.emptyList();
  }

  @Nullable
  public RPsiElement getArgument(int i) {
    // The index counts the call's arguments, not the neighbours from getNeighbourArguments.
    // Out-of-range and negative indices give null instead of throwing.
    final List<RPsiElement> args = getCall().getArguments();
    if (i < 0 || i >= args.size()) {
      return null;
    }
    return args.get(i);
  }

  @Nullable
  public RAssoc getArgument(@NotNull String key) {
    // Only the neighbours that are associations are checked, and the first key match is returned.
    // With a duplicate key, for example two :as entries, the earlier one wins.
    for (RAssoc assoc : ContainerUtil.filterIsInstance(getNeighbourArguments(), RAssoc.class)) {
      if (key.equals(assoc.getKeyText())) {
        return assoc;
      }
    }
    return null;
  }

  private static boolean isAssocList(PsiElement element) {
    return element instanceof RAssocList || element instanceof RListOfExpressions;
  }
}
