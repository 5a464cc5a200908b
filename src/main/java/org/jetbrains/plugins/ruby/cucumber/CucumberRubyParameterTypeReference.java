package org.jetbrains.plugins.ruby.cucumber;

import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.psi.search.GlobalSearchScope;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.cucumber.ruby.RubyCucumberParameterTypeIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

/**
 * The reference from a "{name}" placeholder in a step definition's expression to the
 * ParameterType declaration with that name. Standard types (int, word, ...) have no declaration,
 * so the reference is soft.
 */
public class CucumberRubyParameterTypeReference extends PsiReferenceBase<PsiElement> {
  private static final String NAME_ASSOC_KEY = "name";

  public CucumberRubyParameterTypeReference(@NotNull final PsiElement element, @NotNull final TextRange rangeInElement) {
    // Soft reference: a name with no declaration, such as a standard type, is not reported as
    // unresolved.
    super(element, rangeInElement, true);
  }

  /**
   * The name string of the declaration (which refers to itself), or the declaring call when its
   * name is not a plain string.
   */
  @Nullable
  @Override
  public PsiElement resolve() {
    final String name = getValue();
    final PsiElement element = getElement();
    // Every declaration in project and library scope is scanned on each resolve, and the first
    // match is returned.
    for (RCall declaration : RubyCucumberParameterTypeIndex.getAllParameterTypeDeclarations(element.getProject(),
                                                                                             GlobalSearchScope.allScope(element.getProject()))) {
      for (RPsiElement argument : declaration.getArguments()) {
        // Only the "name" hash argument of each call is looked at; all other arguments are
        // ignored.
        if (!(argument instanceof RAssoc) || !StringUtil.equals(((RAssoc)argument).getKeyText(), NAME_ASSOC_KEY)) {
          continue;
        }
        final RPsiElement value = ((RAssoc)argument).getValue();
        // A name given by anything but a string literal never matches.
        if (value instanceof RStringLiteral && name.equals(((RStringLiteral)value).getContent())) {
          return value;
        }
      }
    }
    return null;
  }
}
