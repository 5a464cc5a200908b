/*
 * Rewrites a Java-style dotted member chain under the caret into Ruby scope syntax, joining its
 * parts with "::". getReference picks the outermost dot reference at the caret. getCallParts walks
 * down its first children, gathering member names until it reaches a Java class or a class-typed
 * expression. constructNewReference then rebuilds the text from that base. isAvailable and invoke
 * run the same lookup, so the intention is offered only when at least one name was gathered, and
 * invoke swaps the whole reference for the rebuilt element.
 */
package org.jetbrains.plugins.ruby.jruby.intentions;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.jruby.types.JavaSymbolTypes;
import org.jetbrains.plugins.ruby.jruby.types.RJavaClassType;
import org.jetbrains.plugins.ruby.ruby.actions.intention.base.AbstractRubyIntention;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.ResolveUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.RClassType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RDotReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;

public class JRubyJavaToRubyCallStyleIntention extends AbstractRubyIntention {
  private static final String TEXT = RBundle.message("ruby.intentions" +
          ".java.to.ruby.call.style");
  /**
   * A reference whose member name is in this list ends the walk in getCallParts, so in Foo.new.bar
   * only bar is rewritten and Foo.new is kept as the base.
   */
  private static final List<String> ignoreMethodNames = new ArrayList<String>();

  static {
    ignoreMethodNames.add("new");
  }

  @NotNull
  public String getText() {
    return TEXT;
  }

  @NotNull
  public String getFamilyName() {
    return TEXT;
  }

  public boolean isAvailable(@NotNull Project project,
                             Editor editor,
                             PsiFile file) {
    if (!super.isAvailable(project, editor, file)) {
      return false;
    }

    // The topmost dot reference is used so that the whole chain around the caret is converted, not
    // just its innermost segment.
    final RDotReference refElement = getReference(editor, file);
    if (refElement == null) {
      return false;
    }

    final Pair<PsiElement,List<PsiElement>> callParts = getCallParts(refElement);
    // An empty list means the first element already stopped the walk, so there is nothing to
    // rewrite.
    return callParts != null && !callParts.getSecond().isEmpty();
  }

  @Nullable
  private static RDotReference getReference(Editor editor, PsiFile file) {
    final PsiElement element = file.findElementAt(editor.getCaretModel()
                                                        .getOffset());
    return PsiTreeUtil.getTopmostParentOfType(element, RDotReference.class);
  }

  /**
   * Walks down the reference chain until a java class (or class-typed expression) is reached,
   * collecting the member names passed on the way.
   */
  @Nullable
  private static Pair<PsiElement,List<PsiElement>> getCallParts(RDotReference refElement) {
    final List<PsiElement> callParts = new ArrayList<PsiElement>();

    PsiElement element = refElement;
    Symbol symbol = ResolveUtil.resolveToSymbolWithCaching(element.getReference());
    // The walk goes on through a reference that resolves to nothing, or to something other than a
    // Java class or an instance field, provided its member name is present and not ignored. It
    // also goes on through a non-reference expression whose type is not a class type.
    while (element instanceof RReference &&
            (symbol == null ||
                    (symbol.getType() != JavaSymbolTypes.JAVA_CLASS &&
                    !acceptField(symbol))) &&
            !ignoreReferenceValue(((RReference) element).getValue()) ||

            element instanceof RExpression &&
                    !(element instanceof RReference) &&
                    !(((RExpression) element).getType() instanceof RClassType) &&
                    !(((RExpression) element).getType() instanceof RJavaClassType)) {

      // For a reference only its member name node is kept; any other expression is kept whole.
      if (element instanceof RReference) {
        callParts.add(((RReference) element).getValue());
      } else {
        callParts.add(element);
      }

      // Descends into the first child, which is the leftmost part of the current element's text.
      element = element.getFirstChild();
      symbol = ResolveUtil.resolveToSymbolWithCaching(element.getReference());
    }
    // A walk that ends on something other than an expression yields no base, and the intention is
    // then neither offered nor applied.
    if (!(element instanceof RExpression)) {
      return null;
    }

    return Pair.create(element, callParts);
  }

  /**
   * Only non-static Java fields stop the walk; static fields are gathered like any other member
   * name.
   */
  private static boolean acceptField(Symbol symbol) {
    final PsiElement psiElement = symbol.getPsiElement();
    return psiElement instanceof PsiField &&
            !((PsiField) psiElement).hasModifierProperty(PsiModifier.STATIC);
  }

  private static boolean ignoreReferenceValue(@Nullable RPsiElement value) {
    return value == null || ignoreMethodNames.contains(value.getText());
  }

  public void invoke(@NotNull Project project,
                     Editor editor,
                     PsiFile file) throws IncorrectOperationException {
    final RDotReference refElement = getReference(editor, file);
    if (refElement == null) {
      return;
    }

    final Pair<PsiElement,List<PsiElement>> callParts = getCallParts(refElement);
    if (callParts == null) {
      return;
    }
    
    final RPsiElement newElement = constructNewReference(callParts);
    refElement.replace(newElement);
  }

  private static RPsiElement constructNewReference(@NotNull Pair<PsiElement,List<PsiElement>> callParts) {
    // The names were gathered from the outermost segment inward, so they are appended in reverse:
    // [baz, bar] on base Foo gives Foo::bar::baz.
    final StringBuilder builder = new StringBuilder(callParts.getFirst().getText());

    final List<PsiElement> secondList = callParts.getSecond();
    for (int i = secondList.size() - 1; i >= 0; i--) {
      final PsiElement nameElement = secondList.get(i);
      builder.append("::");
      builder.append(nameElement.getText());
    }

    return RubyElementFactory.createElementFromText(
            callParts.getFirst(), builder.toString());
  }

  public boolean startInWriteAction() {
    return true;
  }
}
