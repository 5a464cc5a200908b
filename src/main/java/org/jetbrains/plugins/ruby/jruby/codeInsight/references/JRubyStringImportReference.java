/*
 * A reference to a Java package or class named by a dotted path inside a Ruby string literal that
 * is a call argument. The reference is reported on the call, and its range covers only the last
 * segment of the string. The earlier segments form the qualifier. Resolution splits the qualifier
 * into parts, appends the name, and asks JavaResolveUtil for an element. Only packages and classes
 * become symbols, and each comes with its type. Completion lists entries from the type of the
 * resolved qualifier and falls back to the base completion when that yields nothing. Rename and
 * bind rebuild the whole literal.
 */
package org.jetbrains.plugins.ruby.jruby.codeInsight.references;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiPackage;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.jruby.symbols.JavaResolveUtil;
import org.jetbrains.plugins.ruby.jruby.symbols.RJavaClassSymbol;
import org.jetbrains.plugins.ruby.jruby.symbols.RJavaPackageSymbol;
import org.jetbrains.plugins.ruby.jruby.types.JavaSymbolTypes;
import org.jetbrains.plugins.ruby.ruby.codeInsight.RubyRenameHelper;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.ReferenceCompletionUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.RQualifiedReference;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.RQualifiedReferenceBase;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.SymbolResolveResult;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RBaseString;

public class JRubyStringImportReference extends RQualifiedReferenceBase {
  @NotNull
  private final RBaseString myWholeReference;

  @NotNull
  private final RPossibleCall myCall;

  public JRubyStringImportReference(@NotNull final RPossibleCall call,
                                    @NotNull final RBaseString wholeReference,
                                    @NotNull String prefixString,
                                    @NotNull String value) {
    super(wholeReference.getProject(), prefixString, value);
    myWholeReference = wholeReference;
    myCall = call;
  }

  @NotNull
  @Override
  protected Predicate<Symbol> createCompletionFilter(final boolean getVariants) {
    // Accepts method symbols or Java classes and packages; for variant listing the name filter
    // must also pass.
    Predicate<Symbol> filter = Symbol.Filter.byTypes(SymbolUtil.getMethodTypes()).
      or(Symbol.Filter.byTypes(JavaSymbolTypes.JAVA_CLASS_OR_PACKAGE));
    if (getVariants) {
      filter = RQualifiedReference.NAME_FILTER.and(filter);
    }
    return filter;
  }

  @NotNull
  @Override
  public RType getRefObjectType() {
    // Untyped object type, used when the qualifier does not resolve.
    return RTypeFactory.createNotTypedObjectSymbolType(getProject());
  }

  @NotNull
  @Override
  public PsiElement getElement() {
    return myCall;
  }

  @NotNull
  @Override
  public TextRange getRangeInElement() {
    // skip the opening quote and, if present, the qualifier with its separator
    final int startFault = myQualifier.length() != 0 ? myQualifier.length() + 2 : 1;
    // Example: a literal starting 10 characters into the call with text 'java.util.List' has
    // qualifier "java.util" of length 9, so the shift is 11, the start is 21 and the length 4
    // covers List; for 'List' alone the start is 11.
    final int relativeStartOffset = (myWholeReference.getTextRange().getStartOffset() -
                                     myCall.getTextRange().getStartOffset()) + startFault;
    return TextRange.from(relativeStartOffset, myName.length());
  }

  @NotNull
  @Override
  public String getCanonicalText() {
    return myName;
  }

  @Override
  public PsiElement handleElementRename(@NotNull final String newElementName) throws IncorrectOperationException {
    // The first rename helper that returns a name overrides the plain new name.
    checkName(newElementName);
    String name = newElementName;
    for (RubyRenameHelper helper : RubyRenameHelper.EP_NAME.getExtensionList()) {
      final String s = helper.calculateNewName(this, myName, newElementName);
      if (s != null) {
        name = s;
        break;
      }
    }

    // The whole string literal is replaced by its text with only the name part changed, so the
    // qualifier and quotes are kept.
    final String text = getRangeInElement().shiftRight(myCall.getTextRange().getStartOffset() -
                                                       myWholeReference.getTextRange().getStartOffset())
      .replace(myWholeReference.getText(), name);
    // The name range is shifted back into literal coordinates and replaced in its text, e.g.
    // 'java.util.List' renamed to Map becomes 'java.util.Map', which is parsed back into an
    // element and swapped in.
    final PsiElement elementToReplaceWith = RubyElementFactory.createElementFromText(myWholeReference, text);
    RubyPsiUtil.replaceInParent(myWholeReference, elementToReplaceWith);
    return elementToReplaceWith;
  }

  @Override
  public PsiElement bindToElement(@NotNull final PsiElement element) throws IncorrectOperationException {
    // A helper that supplies text wins, and its text is wrapped in single quotes to form the new
    // literal.
    for (RubyRenameHelper helper : RubyRenameHelper.EP_NAME.getExtensionList()){
      final String text = helper.calculateTextFromElement(this, element);
      if (text != null) {
        final RPsiElement newElement = RubyElementFactory.createElementFromText(getElement(), "'" + text + "'");
        return myWholeReference.replace(newElement);
      }
    }
    // Fallback renames in place from the target's name; this path returns null instead of the new
    // element.
    if (element instanceof PsiNamedElement) {
      handleElementRename(((PsiNamedElement) element).getName());
    }
    return null;
  }

  @Override
  public PsiElement resolve() {
    // Resolves the full path, qualifier parts plus the name, unlike completion, which resolves
    // only the qualifier.
    final List<String> list = new ArrayList<>(StringImportReferenceUtil.getParts(myQualifier));
    list.add(myName);
    final Pair<Symbol, RType> result = getQualifierSymbol(list);
    return result != null ? result.getFirst().getPsiElement() : null;
  }

  @Nullable
  private Pair<Symbol, RType> getQualifierSymbol(List<String> list) {
    // Anything other than a package or class, or one with a null name, gives null.
    final PsiElement element = JavaResolveUtil.getPsiElement(getProject(), list, myCall);
    Pair<Symbol, RType> result = null;
    if (element instanceof PsiPackage) {
      final String name = ((PsiPackage)element).getName();
      if (name != null) {
        RJavaPackageSymbol symbol = new RJavaPackageSymbol((PsiPackage)element, name);
        result = new Pair<Symbol, RType>(symbol, symbol.getType(Context.getContext(element)));
      }
    }
    else if (element instanceof PsiClass) {
      final String name = ((PsiClass)element).getName();
      if (name != null) {
        RJavaClassSymbol symbol = new RJavaClassSymbol((PsiClass)element, name);
        result = new Pair<Symbol, RType>(symbol, symbol.getType(Context.getContext(element)));
      }
    }

    return result;
  }


  @Override
  public void addCompletions(@NotNull CompletionParameters parameters,
                             ProcessingContext context,
                             @NotNull CompletionResultSet result) {
    String prefixText = myName;
    //remove dummy suffix
    prefixText = StringUtil.trimEnd(prefixText, "IntellijIdeaRulezzz");

    // Only the qualifier is resolved so that its members are offered for the name being typed.
    final Pair<Symbol, RType> pair = getQualifierSymbol(StringImportReferenceUtil.getParts(myQualifier));
    final RType type = pair != null ? pair.getSecond() : getRefObjectType();

    // A Ref lets the consumer lambda set the flag, since captured locals must be effectively
    // final.
    Ref<Boolean> gotSomething = Ref.create(false);
    ReferenceCompletionUtil.addLookupItemsByType(type, createCompletionFilter(true), prefixText, true, getElement(), lookupElement -> {
      gotSomething.set(true);
      result.addElement(lookupElement);
    });

    // Base completion runs only when the qualifier's type yielded no entries.
    if (!gotSomething.get()) {
      super.addCompletions(parameters, context, result);
    }
  }

  @NotNull
  @Override
  public SymbolResolveResult resolveToSymbol() {
    // Resolution can be slow, so cancellation is checked before doing it.
    ProgressManager.checkCanceled();
    final List<String> list = new ArrayList<>(StringImportReferenceUtil.getParts(myQualifier));
    list.add(myName);
    final Pair<Symbol, RType> pair = getQualifierSymbol(list);
    final RType type = pair != null ? pair.getSecond() : getRefObjectType();
    // Returns the Java symbol with its typed flag when resolved; otherwise the base resolution is
    // used.
    if (pair != null && type != null) {
      return SymbolResolveResult.create(pair.getFirst(), type.isTyped());
    }
    return super.resolveToSymbol();
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;
    final JRubyStringImportReference that = (JRubyStringImportReference)o;
    // Two references are equal only when they share both the same literal and the same call,
    // beyond what the base class compares.
    return Objects.equals(myWholeReference, that.myWholeReference) && Objects.equals(myCall, that.myCall);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), myWholeReference, myCall);
  }
}
