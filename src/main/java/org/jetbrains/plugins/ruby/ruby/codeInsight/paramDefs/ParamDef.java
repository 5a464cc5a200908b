/*
 * Base type for definitions that describe what a Ruby call argument may hold and supply
 * completion, inspection, resolve and rename behaviour for it, each given a
 * RubyCallArgumentContext. Most methods are neutral defaults for subclasses to override: no
 * variants, an empty inspection result, no resolve target, and rename keeping the new name.
 * processVariants is the fixed completion entry point; it calls the overridable processAllVariants
 * and drops variants that sibling arguments already use.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.util.Consumer;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.inspections.paramdefs.InspectionResult;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher.ParamDefExpression;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher.ParamDefLeaf;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;

public abstract class ParamDef implements ParamDefExpressionConvertable {
  /**
   * Enclosing definition, stored only through setParent; null until that is called.
   */
  private ParamDef myParent;
  private final boolean myOptional;

  protected ParamDef() {this(false);}
  protected ParamDef(boolean optional) {
    myOptional = optional;
  }

  /**
   * Being final, the sibling filtering below applies to every subclass, which supplies variants
   * only through processAllVariants.
   */
  public final void processVariants(@NotNull
                                    final RubyCallArgumentContext context,
                                    @NotNull
                                    final Consumer<LookupElement> elementConsumer) {
    final PsiElement argument = context.getArgumentElement();
    final PsiElement parent = argument.getParent();

    // Inside a hash pair (key => value), every variant is passed on without comparing against
    // siblings.
    if (parent instanceof RAssoc) {
      // all possible variants are ok
      processAllVariants(context, elementConsumer);
      return;
    }

    // Texts of the parent's other children, such as arguments already typed in the call; hash
    // pairs contribute their key's text, and null texts are skipped.
    final Set<String> otherElements = new HashSet<String>();
    for (PsiElement psiElement : parent.getChildren()) {
      if (psiElement != argument) {
        ContainerUtil.addIfNotNull(otherElements, getText(psiElement));
      }
    }

    processAllVariants(context, item -> {
      if (item == null) {
        return;
      }

      // Quotes are stripped so a variant 'show' matches a sibling whose text is show.
      final String text = removeQuotes(item.getLookupString());

      if (otherElements.contains(text)) {
        return;
      }

      // A symbol variant :show is also dropped when a sibling's text is show.
      if (text.startsWith(":")) {
        final String withoutColon = text.substring(1);
        if (otherElements.contains(withoutColon)) {
          return;
        }
      }

      elementConsumer.consume(item);
    });
  }

  public void processAllVariants(@NotNull
                                 RubyCallArgumentContext context,
                                 @NotNull
                                 Consumer<LookupElement> elementsConsumer) {}

  @NotNull
  public InspectionResult inspectReference(@NotNull
                                           RubyCallArgumentContext context) {
    return InspectionResult.createEmptyResult(context.getArgumentElement());
  }

  @Nullable
  public PsiElement resolveReference(@NotNull
                                     RubyCallArgumentContext context) {
    return null;
  }

  /**
   * Gives at most one element: the resolveReference result in a list, or an empty list when it is
   * null.
   */
  @NotNull
  public List<PsiElement> multiResolve(@NotNull
                                       RubyCallArgumentContext context) {
    final PsiElement singleResolveResult = resolveReference(context);

    return singleResolveResult != null ? Collections.singletonList(singleResolveResult) : Collections.<PsiElement>emptyList();
  }

  public ParamDef getParent() {
    return myParent;
  }

  public void setParent(ParamDef parent) {
    this.myParent = parent;
  }

  protected boolean isOptional() {
    return myOptional;
  }

  @Nullable
  private static String getText(@NotNull PsiElement arg) {
    final String text;
    if ((arg instanceof RSymbol) || (arg instanceof RStringLiteral)) {
      text = RubyPsiUtil.getElementText(arg);
    }
    else if (arg instanceof RAssoc) {
      final RPsiElement key = ((RAssoc)arg).getKey();
      text = key != null ? getText(key) : null;
    }
    else {
      text = arg.getText();
    }

    return text;
  }

  @NotNull
  private static String removeQuotes(@NotNull final String text) {
    if (text.startsWith("'") && text.endsWith("'")) {
      return text.substring(1, text.length() - 1);
    }
    if (text.startsWith("\"") && text.endsWith("\"")) {
      return text.substring(1, text.length() - 1);
    }
    return text;
  }

  @NotNull
  public static String getTextPresentationForPsiElement(@NotNull final RPsiElement psiElement) {
    String text = RubyPsiUtil.getElementText(psiElement);
    if (text == null || (psiElement instanceof RSymbol)) {
      text = psiElement.getText();
    }
    return text;
  }

  @Nullable
  public String handleRename(@NotNull RubyCallArgumentContext context, @NotNull String newName) {
    return newName;
  }

  @Nullable
  public String handleBindToElement(@NotNull RubyCallArgumentContext context, @NotNull PsiElement element) {
    return null;
  }

  @NotNull
  public ParamDefExpression toExpr() {
    return new ParamDefLeaf(this);
  }

  @NotNull
  public TextRange getRange(@NotNull RubyCallArgumentContext callArgumentContext) { return TextRange.EMPTY_RANGE; }

  @NotNull
  public ParamDefExpression[] getChildrenParamDefExpressions() { return new ParamDefExpression[0]; }
}
