/*
 * Replaces a Ruby string literal or a piece of template text at the caret with an i18n translate
 * call and writes the text as a translation into the module's locale files. isAvailable first
 * checks the file (not a Gemfile, not a test source, i18n enabled, at least one locale entry),
 * then asks each processor whether it applies. invoke commits the document and hands the work to
 * the first processor that applies. Outside unit tests each processor shows a property dialog once
 * the write action has finished; in unit tests it skips the dialog and uses a suggested key and
 * the first locale entry.
 */
package org.jetbrains.plugins.ruby.ruby.actions.intention;

import com.intellij.codeInsight.intention.AbstractIntentionAction;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ex.ApplicationUtil;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.TestSourcesFilter;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.util.BundlerUtil;
import org.jetbrains.plugins.ruby.i18n.I18nProvider;
import org.jetbrains.plugins.ruby.i18n.I18nTranslateCallType;
import org.jetbrains.plugins.ruby.i18n.dictionary.I18nDictionary;
import org.jetbrains.plugins.ruby.i18n.inspection.quickfixes.I18nCreatePropertyDialog;
import org.jetbrains.plugins.ruby.i18n.locales.LocaleEntry;
import org.jetbrains.plugins.ruby.i18n.references.I18nTranslateReference;
import org.jetbrains.plugins.ruby.i18n.references.RubyI18nTranslateReferenceUtil;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RExpressionSubstitution;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall.RCallNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyFileCallType;
import org.jetbrains.plugins.ruby.templates.TemplateIntegrationUtils;
import org.jetbrains.plugins.ruby.utils.NamingConventions;

/**
 * Converts Ruby string literal to i18n translation.
 */
public final class I18nizeStringIntention extends AbstractIntentionAction {

  /**
   * Order matters: invoke runs the first processor whose isAvailable is true, so a Ruby string
   * literal at the caret takes precedence over template text.
   */
  private static final List<MyProcessor> PROCESSORS = Arrays.asList(
    new MyRubyProcessor(),
    new MyTemplateProcessor()
  );

  @NotNull
  @Override
  public String getText() {
    return RBundle.message("ruby.intentions.i18n");
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    if (file == null) {
      return false;
    }

    if (BundlerUtil.isGemfile(file)) return false;
    
    final VirtualFile virtualFile = file.getVirtualFile();
    // A file with no virtual file skips the test-source check and stays eligible.
    if (virtualFile != null && TestSourcesFilter.isTestSources(virtualFile, project)) return false;

    final Module module = ModuleUtilCore.findModuleForPsiElement(file);
    if (!I18nProvider.isI18nSupportEnabled(module)) return false;
    
    final I18nDictionary dictionary = I18nProvider.getDictionary(module);
    // The processors assert that there are locale entries, and this check is what guarantees it.
    if (dictionary.getAllLocaleEntries().isEmpty()) return false;

    // count() runs isAvailable on every processor instead of stopping at the first match; the
    // result only needs to be non-zero.
    return getAvailableProcessors(editor, file).count() > 0;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
    // Commits the document so the PSI matches the editor text before the processors read the caret
    // offset.
    PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());
    // The processor list is filtered again here because nothing was kept from isAvailable; if no
    // processor applies now, nothing happens.
    getAvailableProcessors(editor, file).findFirst().ifPresent(it -> it.invoke(project, editor, file));
  }

  @Override
  public boolean startInWriteAction() {
    // Because invoke runs inside a write action, the processors must defer their dialogs with
    // showDialogAfterWriteAction and open a new write command for the edits made after the dialog.
    return true;
  }

  @NotNull
  private static Stream<MyProcessor> getAvailableProcessors(@NotNull final Editor editor, @NotNull final PsiFile file) {
    return PROCESSORS.stream().filter(it -> it.isAvailable(editor, file));
  }

  private interface MyProcessor {
    boolean isAvailable(@NotNull Editor editor, @NotNull PsiFile file);

    void invoke(@NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file);
  }

  /**
   * Handles a Ruby string literal at the caret, turning each #{...} interpolation into a named
   * argument of the translate call.
   */
  private static class MyRubyProcessor implements MyProcessor {

    /**
     * Used when an interpolation's last statement is not a call whose command gives a usable name.
     */
    @NotNull
    private static final String DEFAULT_SUBSTITUTION_NAME = "var";
    @NotNull
    private static final Pattern I18N_VARIABLE_PATTERN = Pattern.compile("\\w+");
    /**
     * Together with the end marker, wraps each interpolation in the initial translation text, e.g.
     * %{name}.
     */
    @NotNull
    private static final String I18N_VARIABLE_INTERPOLATION_START = "%{";
    @NotNull
    private static final String I18N_VARIABLE_INTERPOLATION_END = "}";

    @Override
    public boolean isAvailable(@NotNull Editor editor, @NotNull PsiFile file) {
      final RStringLiteral element = findStringLiteralAtCaret(editor, file);
      if (element == null) return false;

      // Rejects a literal that sits anywhere inside a topmost call of RubyFileCallType, not only
      // one that is a direct argument of it.
      final RCall topCall = PsiTreeUtil.getTopmostParentOfType(element, RCall.class);
      if (topCall != null && topCall.getCallType() instanceof RubyFileCallType) {
        return false;
      }

      // Rejects a literal that is already a direct argument of a translate call.
      final RCall call = RCallNavigator.getByRArgument(element);
      if (call != null && call.getCallType() instanceof I18nTranslateCallType) {
        return false;
      }

      // A literal with empty content, such as '', is not offered.
      return !element.getContent().isEmpty();
    }

    @Override
    public void invoke(@NotNull final Project project, @NotNull final Editor editor, @NotNull final PsiFile file) {
      final Module module = ModuleUtilCore.findModuleForPsiElement(file);
      assert module != null;
      final RStringLiteral element = findStringLiteralAtCaret(editor, file);
      assert element != null;
      // The names are computed first so that the %{...} placeholders in the initial value and the
      // named arguments use the same list, in the same order.
      final List<String> initialSubstitutionNames = getInitialSubstitutionNames(element);
      final String initialValue = getInitialValue(element, initialSubstitutionNames);

      final I18nDictionary dictionary = I18nProvider.getDictionary(module);
      final List<LocaleEntry> localeEntries = new ArrayList<>(dictionary.getAllLocaleEntries());
      assert !localeEntries.isEmpty();

      if (ApplicationManager.getApplication().isUnitTestMode()) {
        // In unit-test mode no dialog is shown, and only the first locale entry receives a record.
        invokeForUnitTestMode(file, element, localeEntries.get(0), initialValue, initialSubstitutionNames);
        return;
      }

      ApplicationUtil.showDialogAfterWriteAction(
        () -> {
          final Map<String, LocaleEntry> presentationToLocaleEntries = I18nCreatePropertyDialog.createPresentationToLocaleEntries(localeEntries);
          final I18nCreatePropertyDialog dialog = new I18nCreatePropertyDialog(
            project,
            dictionary,
            presentationToLocaleEntries,
            Collections.emptyList(),
            initialValue,
            initialSubstitutionNames
          );
          if (dialog.showAndGet()) {
            // The element, file and locale entries were captured before the dialog opened; the
            // edit runs as its own undoable command named after the intention text.
            WriteCommandAction.runWriteCommandAction(project, RBundle.message("ruby.intentions.i18n"), null, () -> {
              final String key = dialog.getPropertyKey();
              // The record is stored under the first normalised full key, while the call text
              // keeps the key exactly as entered.
              final List<String> fullKeys = RubyI18nTranslateReferenceUtil.normaliseTranslateKey(key, element);
              final List<String> variables = dialog.getVariables();
              assert !fullKeys.isEmpty();

              replaceStringWithTranslateCall(file, element, key, variables);
              dialog.getLocaleTranslations().forEach((localeName, translation) -> {
                // The dialog reports translations by presentation name, so this map turns each
                // name back into its locale entry.
                final LocaleEntry localeEntry = presentationToLocaleEntries.get(localeName);
                localeEntry.createI18nRecord(fullKeys.get(0), translation);
              });
            });
          }
        }
      );
    }

    private static void invokeForUnitTestMode(@NotNull final PsiFile file,
                                              @NotNull final RStringLiteral element,
                                              @NotNull final LocaleEntry localeEntry,
                                              @NotNull final String initialValue,
                                              @NotNull final List<String> initialSubstitutionNames) {
      final String suggestedKey = I18nCreatePropertyDialog.getSuggestedKey(initialValue);
      // If no key can be suggested from the text, the literal key "test" is used; unlike the
      // dialog path, this key is not normalised.
      final String key = StringUtil.isNotEmpty(suggestedKey) ? suggestedKey : "test";

      replaceStringWithTranslateCall(file, element, key, initialSubstitutionNames);
      localeEntry.createI18nRecord(key, initialValue);
    }

    private static void replaceStringWithTranslateCall(@NotNull final PsiFile file,
                                                       @NotNull final RStringLiteral element,
                                                       @NotNull final String key,
                                                       @NotNull final List<String> variables) {
      final StringBuilder sb = new StringBuilder();
      // The I18n. prefix is added only when the file's template language file is Ruby and the key
      // is absolute; a relative key such as ".title" or any template file gets a bare t(...).
      if (PsiUtilCore.getTemplateLanguageFile(element).getLanguage() == RubyLanguage.INSTANCE && !key.startsWith(".")) sb.append("I18n.");
      sb.append("t('").append(key).append("'");

      // Names are taken from the front in the same order as the interpolations, so the copy keeps
      // the caller's list intact.
      final List<String> substitutionNames = new ArrayList<>(variables);
      for (RExpressionSubstitution expression : element.getExpressionSubstitutions()) {
        final String substitutionName = substitutionNames.remove(0);
        final RCompoundStatement statement = expression.getCompoundStatement();
        // An interpolation with no compound statement still uses up its name but adds no argument.
        if (statement != null) {
          sb.append(", ").append(substitutionName).append(": ");
          // An interpolation with several statements is wrapped in parentheses so it stays one
          // argument value.
          sb.append(statement.getStatements().size() > 1 ? "(" + statement.getText() + ")" : statement.getText());
        }
      }

      sb.append(")");
      // Example: "Hi #{user}" with key "hi" and variables [user] in a Ruby file becomes
      // I18n.t('hi', user: user).
      element.replace(RubyElementFactory.createElementFromText(file, sb.toString()));
    }

    @Nullable
    private static RStringLiteral findStringLiteralAtCaret(@NotNull Editor editor, @NotNull PsiFile file) {
      final SelectionModel selectionModel = editor.getSelectionModel();
      // With an active selection the Ruby processor never applies.
      if (selectionModel.hasSelection()) {
        return null;
      }

      final int offset = editor.getCaretModel().getOffset();
      // strictStart is false, so any literal that contains the caret offset is found, not only one
      // that starts at it.
      return PsiTreeUtil.findElementOfClassAtOffset(file, offset, RStringLiteral.class, false);
    }

    @NotNull
    private static String getInitialValue(@NotNull final RStringLiteral element,
                                          @NotNull final List<String> substitutionNames) {
      if (!element.hasExpressionSubstitutions()) {
        return element.getContent();
      }

      // A copy is made because each interpolation removes the next name from the front.
      final List<String> names = new ArrayList<>(substitutionNames);
      // Literal text is kept as is and each interpolation becomes a placeholder; e.g. "Hi
      // #{user}!" with [user] gives "Hi %{user}!".
      return element.getPsiContent().stream()
        .map(it -> {
          if (PsiUtilCore.getElementType(it) == RubyElementTypes.EXPR_SUBTITUTION) {
            return I18N_VARIABLE_INTERPOLATION_START + names.remove(0) + I18N_VARIABLE_INTERPOLATION_END;
          }
          return it.getText();
        })
        .collect(Collectors.joining());
    }

    @NotNull
    private static List<String> getInitialSubstitutionNames(@NotNull final RStringLiteral element) {
      final List<String> substitutionNames = new ArrayList<>();

      for (RExpressionSubstitution substitution : element.getExpressionSubstitutions()) {
        final String desiredName = getDesiredSubstitutionName(substitution);

        // A desired name is used as is only if it is neither taken yet nor one of the translate
        // options.
        if (!substitutionNames.contains(desiredName) && !I18nTranslateReference.OPTIONS.contains(desiredName)) {
          substitutionNames.add(desiredName);
        }
        else {
          // A reserved option name is numbered from 1 and a repeated name from 2; e.g. three
          // #{user} interpolations give user, user2, user3.
          int suffix = I18nTranslateReference.OPTIONS.contains(desiredName) ? 1 : 2;
          while (substitutionNames.contains(desiredName + suffix)) suffix++;
          substitutionNames.add(desiredName + suffix);
        }
      }

      return substitutionNames;
    }

    @NotNull
    private static String getDesiredSubstitutionName(@NotNull final RExpressionSubstitution substitution) {
      final RCompoundStatement compoundStatement = substitution.getCompoundStatement();
      if (compoundStatement != null && !compoundStatement.getStatements().isEmpty()) {
        // Only the last statement of the interpolation determines the name.
        final RPsiElement statement = ContainerUtil.getLastItem(compoundStatement.getStatements());

        if (statement instanceof RPossibleCall) {
          final String command = ((RPossibleCall)statement).getCommand();
          // A null command gives a null name, so the name falls back to the default.
          final String name = ObjectUtils.doIfNotNull(command, NamingConventions::toUnderscoreCase);
          if (name != null && I18N_VARIABLE_PATTERN.matcher(name).matches()) return name;
        }
      }

      return DEFAULT_SUBSTITUTION_NAME;
    }
  }

  /**
   * Handles template text: TemplateIntegrationUtils both finds the text at the caret and performs
   * the replacement.
   */
  private static class MyTemplateProcessor implements MyProcessor {

    @Override
    public boolean isAvailable(@NotNull Editor editor, @NotNull PsiFile file) {
      final String text = TemplateIntegrationUtils.getInstance().getTextForI18n(editor, file);
      // This processor applies whenever the template utilities return any text at the caret.
      return text != null;
    }

    @Override
    public void invoke(@NotNull final Project project, @NotNull final Editor editor, @NotNull final PsiFile file) {
      final Module module = ModuleUtilCore.findModuleForPsiElement(file);
      assert module != null;
      // The text is fetched again because isAvailable keeps nothing, and XML entities are
      // unescaped so the dialog and the records hold plain text.
      final String initialValue = StringUtil.unescapeXmlEntities(TemplateIntegrationUtils.getInstance().getTextForI18n(editor, file));
      assert initialValue != null;

      final I18nDictionary dictionary = I18nProvider.getDictionary(module);
      final List<LocaleEntry> localeEntries = new ArrayList<>(dictionary.getAllLocaleEntries());
      assert !localeEntries.isEmpty();

      if (ApplicationManager.getApplication().isUnitTestMode()) {
        invokeForUnitTestMode(editor, file, initialValue, localeEntries.get(0));
        return;
      }

      ApplicationUtil.showDialogAfterWriteAction(
        () -> {
          final Map<String, LocaleEntry> presentationToLocaleEntries = I18nCreatePropertyDialog.createPresentationToLocaleEntries(localeEntries);
          final I18nCreatePropertyDialog dialog = new I18nCreatePropertyDialog(
            project,
            dictionary,
            presentationToLocaleEntries,
            Collections.emptyList(),
            initialValue,
            null
          );
          if (dialog.showAndGet()) {
            final String key = dialog.getPropertyKey();
            // The key is normalised against the file rather than an element, and before the write
            // command starts.
            final List<String> fullKeys = RubyI18nTranslateReferenceUtil.normaliseTranslateKey(key, file);
            assert !fullKeys.isEmpty();

            WriteCommandAction.runWriteCommandAction(project, RBundle.message("ruby.intentions.i18n"), null, () -> {
              doExtractI18nProperty(editor, file, key);
              dialog.getLocaleTranslations().forEach((localeName, translation) -> {
                final LocaleEntry localeEntry = presentationToLocaleEntries.get(localeName);
                localeEntry.createI18nRecord(fullKeys.get(0), translation);
              });
            });
          }
        }
      );
    }

    private static void invokeForUnitTestMode(@NotNull final Editor editor,
                                              @NotNull final PsiFile file,
                                              @NotNull final String initialValue,
                                              @NotNull final LocaleEntry localeEntry) {
      final String suggestedKey = I18nCreatePropertyDialog.getSuggestedKey(initialValue);
      final String key = StringUtil.isNotEmpty(suggestedKey) ? suggestedKey : "test";

      doExtractI18nProperty(editor, file, key);
      // As in the Ruby processor, the test path stores the record under the key without
      // normalising it.
      localeEntry.createI18nRecord(key, initialValue);
    }

    private static void doExtractI18nProperty(@NotNull Editor editor, @NotNull PsiFile file, @NotNull String key) {
      // Template replacements always use a bare t('key') call with no I18n. prefix and no
      // arguments.
      final RExpression expression = RubyElementFactory.createExpressionFromText(file, "t('" + key + "')");
      TemplateIntegrationUtils.getInstance().replaceTextWithI18n(editor, file, expression);
    }
  }
}
