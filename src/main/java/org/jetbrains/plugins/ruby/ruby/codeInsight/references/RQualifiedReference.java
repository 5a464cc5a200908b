package org.jetbrains.plugins.ruby.ruby.codeInsight.references;

import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.RubyRenameHelper;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;

/**
 * The reference of a name written after a receiver: obj.name, Mod::Name, or the method an
 * operator calls (a == b calls ==). The name is looked up among the members of the receiver's
 * type; without a receiver, among those of self.
 */
public class RQualifiedReference extends RQualifiedReferenceBase {
  /**
   * Symbols that can be offered by name: those that have one.
   */
  public static final Predicate<Symbol> NAME_FILTER = symbol -> StringUtil.isNotEmpty(symbol.getName());

  @NotNull
  private final RPsiElement myWholeReference;
  @Nullable
  private final RPsiElement myRefObject;
  @NotNull
  private final PsiElement myRefValue;

  public RQualifiedReference(@NotNull RPsiElement wholeReference, @Nullable RPsiElement refObject, @NotNull PsiElement refValue) {
    this(wholeReference, refObject, refValue, refValue.getText());
  }

  /**
   * @param name the name looked up, when it differs from the text of refValue (a != b calls ==)
   */
  public RQualifiedReference(@NotNull RPsiElement wholeReference,
                             @Nullable RPsiElement refObject,
                             @NotNull PsiElement refValue,
                             @NotNull String name) {
    // Without a receiver, the base gets an empty string as the receiver text.
    super(wholeReference.getProject(), refObject != null ? refObject.getText() : "", name);
    myWholeReference = wholeReference;
    myRefObject = refObject;
    myRefValue = refValue;
  }

  @Nullable
  public RPsiElement getRefObject() {
    return myRefObject;
  }

  @NotNull
  public PsiElement getRefValue() {
    return myRefValue;
  }

  @Override
  @NotNull
  public PsiElement getElement() {
    return myWholeReference;
  }

  @Override
  @NotNull
  public TextRange getRangeInElement() {
    // Covers only the name. In "obj.name" starting at 0, that is (4, 8).
    int start = myRefValue.getTextRange().getStartOffset() - myWholeReference.getTextRange().getStartOffset();
    return TextRange.from(start, myRefValue.getTextLength());
  }

  @Override
  @NotNull
  public String getCanonicalText() {
    // This is the looked-up name, which differs from the written text when an operator calls
    // another method, such as != calling ==.
    return myName;
  }

  /**
   * The type of the receiver, or of self when there is none.
   */
  @Override
  @NotNull
  public RType getRefObjectType() {
    if (myRefObject == null) {
      // Without a receiver, the type of self at this reference is used. A reference that is not an
      // expression gets the empty type.
      return myWholeReference instanceof RExpression ? RTypeUtil.getTypeForSelf((RExpression)myWholeReference) : REmptyType.INSTANCE;
    }
    return myRefObject instanceof RExpression ? ((RExpression)myRefObject).getType() : REmptyType.INSTANCE;
  }

  /**
   * Private methods are callable only without an explicit receiver (or on self); instance and
   * class variables are never members after a dot; completion also drops nameless symbols.
   */
  @Override
  @NotNull
  protected Predicate<Symbol> createCompletionFilter(boolean forCompletion) {
    // A receiver that is self, written or implied, sees every visibility. Any other receiver is
    // filtered by visibility.
    Predicate<Symbol> filter = isSelfReceiver() ? Symbol.Filter.ACCEPT_ALL : RQualifiedReferenceBase::doesSymbolHaveCorrectVisibility;
    // Instance and class variables are excluded whatever the receiver.
    filter = filter.and(symbol -> !Types.FIELDS.contains(symbol.getType()));
    // Nameless symbols are dropped only for completion. Resolution still sees them.
    return forCompletion ? NAME_FILTER.and(filter) : filter;
  }

  private boolean isSelfReceiver() {
    // Only the literal text "self" counts. An expression that evaluates to self is treated as
    // another receiver.
    return myRefObject == null || "self".equals(myRefObject.getText());
  }

  @Override
  public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
    // An invalid name is rejected before any helper is asked.
    checkName(newElementName);
    String name = newElementName;
    // The first helper that returns a name decides what is written, and the rest are not asked.
    // With no answer, the new name is used as given.
    for (RubyRenameHelper helper : RubyRenameHelper.EP_NAME.getExtensionList()) {
      final String s = helper.calculateNewName(this, myName, newElementName);
      if (s != null) {
        name = s;
        break;
      }
    }
    final PsiElement newValue = RubyElementFactory.createElementFromText(myRefValue, name);
    // Only the name element is replaced. The whole reference stays in place and is returned.
    myRefValue.replace(newValue);
    return myWholeReference;
  }
}
