/*
 * Quick fix that finds the translate call around the flagged key and opens a dialog prefilled with
 * the key's full names, the call's default translation and its interpolation variables. It then
 * writes the translations the user enters. The locale entries of the reference's dictionary are
 * turned into display strings for the dialog, and the answers are mapped back through the same map
 * to create one record per chosen entry. All records are written inside a single write command
 * after the dialog closes.
 */
package org.jetbrains.plugins.ruby.i18n.inspection.quickfixes;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.i18n.I18nTranslateCallType;
import org.jetbrains.plugins.ruby.i18n.dictionary.I18nDictionary;
import org.jetbrains.plugins.ruby.i18n.locales.LocaleEntry;
import org.jetbrains.plugins.ruby.i18n.references.I18nTranslateReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;

/**
 * Adds a translation key that a translate call uses but some locale files lack: asks for the
 * translations in a dialog and writes each into its locale file.
 */
public class I18nCreatePropertyQuickFix implements LocalQuickFix {
  @NotNull
  @Override
  public String getFamilyName() {
    return RBundle.message("dialog.rails.i18n.create.property.title");
  }

  /**
   * The dialog is shown first; the records are written in a command of their own.
   */
  @Override
  public boolean startInWriteAction() {
    return false;
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    final PsiElement keyElement = descriptor.getPsiElement();
    // The descriptor's element can be gone or stale by the time the fix runs.
    if (keyElement == null || !keyElement.isValid()) return;
    // The translate call around the key: the nearest call that holds the key's reference.
    RPossibleCall call = PsiTreeUtil.getParentOfType(keyElement, RPossibleCall.class);
    I18nTranslateReference reference = null;
    // The reference is assigned inside the condition, so the loop climbs to enclosing calls until
    // one holds a reference whose content is this very element; if none does, call ends up null.
    while (call != null && (reference = findReference(call, keyElement)) == null) {
      call = PsiTreeUtil.getParentOfType(call, RPossibleCall.class);
    }
    if (call == null || reference == null) return;

    final I18nDictionary dictionary = reference.getDictionary();
    final List<LocaleEntry> localeEntries = new ArrayList<>(dictionary.getAllLocaleEntries());
    // With no locale files there is nowhere to write, so no dialog is shown.
    if (localeEntries.isEmpty()) return;

    // The dialog reports translations by these display strings; the same map turns them back into
    // entries below.
    final Map<String, LocaleEntry> presentationToLocaleEntries = I18nCreatePropertyDialog.createPresentationToLocaleEntries(localeEntries);
    final I18nCreatePropertyDialog dialog = new I18nCreatePropertyDialog(project,
                                                                         dictionary,
                                                                         presentationToLocaleEntries,
                                                                         reference.getFullKeys(),
                                                                         I18nTranslateCallType.getDefaultTranslationOption(call),
                                                                         getInterpolationVariables(call));
    // Cancelling the dialog writes nothing.
    if (!dialog.showAndGet()) return;

    final String key = dialog.getPropertyKey();
    final Map<String, String> translations = dialog.getLocaleTranslations();
    // All records go into one command named after the fix; translations whose display string is
    // missing from the map are skipped.
    WriteCommandAction.runWriteCommandAction(project, getFamilyName(), null, () -> translations.forEach((presentation, translation) -> {
      final LocaleEntry localeEntry = presentationToLocaleEntries.get(presentation);
      if (localeEntry != null) {
        localeEntry.createI18nRecord(key, translation);
      }
    }));
  }

  @Nullable
  private static I18nTranslateReference findReference(@NotNull RPossibleCall call, @NotNull PsiElement keyElement) {
    for (PsiReference reference : call.getReferences()) {
      // Identity comparison: the reference must point at the same PSI element, not merely an equal
      // one.
      if (reference instanceof I18nTranslateReference && ((I18nTranslateReference)reference).getReferenceContent() == keyElement) {
        return (I18nTranslateReference)reference;
      }
    }
    return null;
  }

  /**
   * The options of the call that are no options of translate itself: the values interpolated into
   * the translation, as in <code>t(:greeting, name: user.name)</code>.
   */
  @NotNull
  private static List<String> getInterpolationVariables(@NotNull RPossibleCall call) {
    final List<String> variables = new ArrayList<>();
    for (RPsiElement argument : call.getArguments()) {
      // Only hash-style arguments count; for t(:greeting, name: user.name) the result is [name],
      // unless name is listed in OPTIONS.
      if (argument instanceof RAssoc) {
        final String key = ((RAssoc)argument).getKeyText();
        if (!I18nTranslateReference.OPTIONS.contains(key)) {
          variables.add(key);
        }
      }
    }
    return variables;
  }
}
