/*
 * Checks the key references of each translate call against the project's locale dictionary and
 * reports problems on the key text. A call with no arguments is flagged on the whole call and
 * skipped. Otherwise each translate reference is resolved. A key with no target is reported as not
 * found. A resolved key that is absent from some locales gets a weak warning. The create-property
 * quick fix is offered in both cases, except when the dictionary has no locale entries.
 */
package org.jetbrains.plugins.ruby.i18n.inspection;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.util.ObjectUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.i18n.I18nTranslateCallType;
import org.jetbrains.plugins.ruby.i18n.dictionary.I18nDictionary;
import org.jetbrains.plugins.ruby.i18n.inspection.quickfixes.I18nCreatePropertyQuickFix;
import org.jetbrains.plugins.ruby.i18n.locales.LocaleEntry;
import org.jetbrains.plugins.ruby.i18n.references.I18nTranslateReference;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public class I18nKeyInspectionVisitor extends RubyInspectionVisitor {

  public I18nKeyInspectionVisitor(@NotNull final ProblemsHolder holder) {
    super(holder);
  }

  @Override
  public void visitRCall(RCall rCall) {
    // Only calls whose call type is an I18nTranslateCallType are checked; all others produce
    // nothing.
    if (!(rCall.getCallType() instanceof I18nTranslateCallType)) {
      return;
    }

    List<RPsiElement> arguments = rCall.getArguments();
    // A call with an empty argument list is flagged on the whole call, and none of its references
    // are examined.
    if (arguments.isEmpty()) {
      registerProblem(rCall, RBundle.message("inspection.rails.i18n.translate.call.wrong.arguments"));
      return;
    }

    I18nDictionary dictionary = I18nDictionary.forElement(rCall);
    // Without a dictionary for this element no key can be checked, so the call is skipped
    // silently.
    if (dictionary == null) return;

    // Fetched once per call, outside the loop, because it only decides whether an unresolved key
    // gets the quick fix.
    final Collection<LocaleEntry> entries = dictionary.getAllLocaleEntries();
    for (PsiReference reference : rCall.getReferences()) {

      // Other reference kinds on the same call are skipped.
      I18nTranslateReference i18nReference = ObjectUtils.tryCast(reference, I18nTranslateReference.class);
      if (i18nReference == null) {
        continue;
      }

      String key = i18nReference.getCanonicalText();
      ResolveResult[] targets = i18nReference.multiResolve(false);
      if (targets.length == 0) {
        if (entries.isEmpty()) {
          // Do not show quick fix when there are no locale files in the project
          registerProblem(i18nReference.getReferenceContent(), RBundle.message("inspection.rails.i18n.key.not.found", key));
        }
        else {
          registerProblem(i18nReference.getReferenceContent(), RBundle.message("inspection.rails.i18n.key.not.found", key),
                          new I18nCreatePropertyQuickFix());
        }
      }
      else {
        Set<String> locales = new HashSet<>();
        // Collects every locale that defines any full key of this reference; if one full key is in
        // en and another in de, the set is {en, de}.
        i18nReference.getFullKeys().forEach(fullKey -> locales.addAll(dictionary.getLocalesByKey(fullKey)));

        // Compares counts only: with locales en, de and fr and the key found in en and de, 3 > 2
        // triggers the warning. Because this is a set, a locale that matches several full keys
        // counts once.
        if (dictionary.getAllLocales().size() > locales.size()) {
          registerProblem(i18nReference.getReferenceContent(),
                          RBundle.message("inspection.rails.i18n.key.not.defined", key),
                          ProblemHighlightType.WEAK_WARNING, new I18nCreatePropertyQuickFix());
        }
      }
    }
  }
}
