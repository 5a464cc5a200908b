/*
 * Models a named argument of a Ruby call as a fake PSI element whose parent is that call. Text,
 * ranges, offsets and the AST node all come from the navigation element. That element is the first
 * argument whose evaluated strings contain the name, or the call itself when no argument matches.
 * Equality and hashing use the runtime class, the call and the name, so subclasses with the same
 * call and name stay distinct.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure;

import com.intellij.lang.ASTNode;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.RenameableFakePsiElement;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyEvalCallType;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public abstract class ArgumentFakePsiElement extends RenameableFakePsiElement implements RPsiElement, PsiNameIdentifierOwner {
  /**
   * The argument name this element matches against the evaluated strings of the call's arguments.
   */
  protected final String myName;

  public ArgumentFakePsiElement(@NotNull RCall call, @NotNull String name) {
    // The call becomes the parent, which getCall later casts back to RCall.
    super(call);
    myName = name;
  }

  @Override
  public boolean equals(@Nullable Object that) {
    if (this == that) return true;
    // Comparing exact classes keeps different subclasses apart even when they share a call and a
    // name.
    if (that == null || getClass() != that.getClass()) return false;

    ArgumentFakePsiElement element = (ArgumentFakePsiElement)that;
    return getCall().equals(element.getCall()) && myName.equals(element.myName);
  }

  @NotNull
  public RCall getCall() {
    return (RCall)getParent();
  }

  @Override
  @Nullable
  public TextRange getTextRange() {
    // Location data comes from the matched argument when one exists, otherwise from the whole
    // call.
    return getNavigationElement().getTextRange();
  }

  @Override
  public int getStartOffsetInParent() {
    return getNavigationElement().getStartOffsetInParent();
  }

  @Override
  public int getTextLength() {
    return getNavigationElement().getTextLength();
  }

  @Override
  @Nullable
  public PsiElement findElementAt(int offset) {
    return getNavigationElement().findElementAt(offset);
  }

  @Override
  public int getTextOffset() {
    return getNavigationElement().getTextOffset();
  }

  @Override
  @Nullable
  @NonNls
  public String getText() {
    return getNavigationElement().getText();
  }

  @NotNull
  @Override
  public char[] textToCharArray() {
    return getNavigationElement().textToCharArray();
  }

  @Override
  public boolean textContains(char c) {
    return getNavigationElement().textContains(c);
  }

  @Override
  @Nullable
  public ASTNode getNode() {
    return getNavigationElement().getNode();
  }

  @Override
  @NotNull
  public String getName() {
    return myName;
  }

  @NotNull
  @Override
  public TextRange getTextRangeInParent() {
    return getNavigationElement().getTextRangeInParent();
  }

  @Override
  @Nullable
  public PsiElement getNameIdentifier() {
    // This is recomputed on every call and returns null when no argument evaluates to a string set
    // containing the name.
    return getArgumentByName(myName);
  }

  @NotNull
  @Override
  public PsiElement getNavigationElement() {
    // For example, if the arguments evaluate to {"foo"} and {"bar"} and the name is "bar", the
    // second argument is used. If no argument matches, the call itself is used.
    return ObjectUtils.coalesce(getNameIdentifier(), getCall());
  }

  @Override
  @Nullable
  public RContainer getParentContainer() {
    return getCall().getParentContainer();
  }

  @Override
  @Nullable
  public LanguageLevel getLanguageLevel() {
    return getCall().getLanguageLevel();
  }

  @Override
  @Nullable
  public PsiReference getReferenceEx(boolean incompleteCode) {
    // These fake elements never supply a reference of their own.
    return null;
  }

  @Override
  public int hashCode() {
    // Built from the same call and name as equals, so equal elements hash alike.
    return getCall().hashCode() * 31 + myName.hashCode();
  }

  @Override
  public boolean isEquivalentTo(@NotNull PsiElement another) {
    // Elements from different files are never equivalent. Within one file the navigation elements
    // decide.
    if (!getManager().areElementsEquivalent(getContainingFile(), another.getContainingFile())) {
      return false;
    }

    return getNavigationElement().isEquivalentTo(another.getNavigationElement());
  }

  @Nullable
  public String getLocationString() {
    // Null when the call has no presentation.
    return ObjectUtils.doIfNotNull(getCall().getPresentation(), ItemPresentation::getLocationString);
  }

  @Nullable
  protected PsiElement getArgumentByName(@NotNull String name) {
    return ContainerUtil.find(getCall().getArguments(), element ->
      RubyEvalCallType.evaluateArgument(element, true).getAllStrings().contains(name));
  }

  @Nullable
  public static RCall getCallByArgument(@Nullable PsiElement argument) {
    // Gives null for null input or for any element that is not an ArgumentFakePsiElement.
    return ObjectUtils.doIfCast(argument, ArgumentFakePsiElement.class, e -> e.getCall());
  }
}
