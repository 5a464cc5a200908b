/*
 * Computes the text that Ruby references should take when the Java method or class they point to
 * is renamed. calculateNewName keeps whichever spelling the reference used, underscored or
 * property style for accessors. It returns null when no rule matches. calculateTextFromElement
 * writes class targets as their qualified name.
 */
package org.jetbrains.plugins.ruby.jruby;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiReference;

import org.jetbrains.plugins.ruby.ruby.codeInsight.RubyRenameHelper;
import org.jetbrains.plugins.ruby.utils.NamingConventions;

public class JRubyRenameHelper implements RubyRenameHelper {
  @Override
  public String calculateNewName(PsiReference reference, String oldReferenceName, String newElementName) {
    final PsiElement element = reference.resolve();
    if (element instanceof PsiMethod) {
      final String oldElementName = ((PsiMethod) element).getName();
      // A reference written in underscore case stays in that form: with getName renamed to
      // getTitle, "get_name" becomes "get_title".
      if (oldReferenceName.equals(NamingConventions.toUnderscoreCase(oldElementName))) {
        return NamingConventions.toUnderscoreCase(newElementName);
      }
      if (oldElementName.startsWith("get") || oldElementName.startsWith("set")) {
        final String prefix = oldElementName.substring(0, 3);
        // Property-style references are rewritten only if the new name keeps the same get or set
        // prefix; for getName renamed to getTitle, "name" becomes "title", and "user_name" for
        // getUserName renamed to getFullName becomes "full_name".
        if (newElementName.startsWith(prefix)) {
          final String shortName = StringUtil.decapitalize(oldElementName.substring(3));
          if (shortName.equals(oldReferenceName)) {
            return StringUtil.decapitalize(newElementName.substring(3));
          } else if (NamingConventions.toUnderscoreCase(shortName).equals(oldReferenceName)) {
            return NamingConventions.toUnderscoreCase(StringUtil.decapitalize(newElementName.substring(3)));
          }
        }
      }
    }
    return null;
  }

  @Override
  public String calculateTextFromElement(PsiReference reference, PsiElement newTarget) {
    if (newTarget instanceof PsiClass) {
      return ((PsiClass) newTarget).getQualifiedName();
    }
    return null;
  }
}
