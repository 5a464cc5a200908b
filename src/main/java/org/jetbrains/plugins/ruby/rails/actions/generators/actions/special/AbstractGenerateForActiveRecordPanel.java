/*
 * Builds the labeled, auto-completing text field in which users type model-style generator
 * arguments, and reads the trimmed text back out of it for the generator panel contract.
 * Completion suggests the ActiveRecord column types plus `belongs_to` and `references`, and only
 * for the text after the last colon of the word at the caret. Subclasses must call the instance
 * `createGeneratorArgsComponent()` before `getGeneratorArgs`, `getDataToValidate` or
 * `getPreferredFocusedComponent`, because that call is what fills `myGeneratorArgsTextField`.
 * `initPanel` only stores the options for `getOptions`.
 */
package org.jetbrains.plugins.ruby.rails.actions.generators.actions.special;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.LabeledComponent;
import com.intellij.openapi.util.Ref;
import com.intellij.ui.TextFieldWithAutoCompletion;
import com.intellij.util.ArrayUtil;

import java.util.Arrays;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.actions.generators.GeneratorOptions;
import org.jetbrains.plugins.ruby.rails.actions.generators.GeneratorPanel;
import org.jetbrains.plugins.ruby.rails.codeInsight.ActiveRecordType;

public abstract class AbstractGenerateForActiveRecordPanel implements GeneratorPanel {

  /**
   * Completion vocabulary: every ActiveRecord column type followed by the two association
   * keywords, built once and shared by every field this class creates.
   */
  private static final String[] FIELD_COMPLETION_OPTIONS = ArrayUtil.mergeArrays(ActiveRecordType.COLUMN_TYPES,
                                                                                 new String[]{"belongs_to",
                                                                                              "references"});
  /**
   * Stays null until `createGeneratorArgsComponent()` runs; every getter below reads the text or
   * focus target from it.
   */
  protected TextFieldWithAutoCompletion myGeneratorArgsTextField;

  private final Project myProject;
  private GeneratorOptions myOptions;

  protected AbstractGenerateForActiveRecordPanel(Project project) {
    myProject = project;
  }

  public Project getProject() {
    return myProject;
  }

  protected LabeledComponent<TextFieldWithAutoCompletion<String>> createGeneratorArgsComponent() {
    // The static factory returns only the labeled wrapper, so the inner field comes back through
    // this Ref and is then kept for later reads.
    Ref<TextFieldWithAutoCompletion> generatorsArgsFieldWrapper = new Ref<TextFieldWithAutoCompletion>();
    LabeledComponent<TextFieldWithAutoCompletion<String>> myComponent =
            createGeneratorArgsComponent(myProject, getGeneratorsArgsLabelText(), generatorsArgsFieldWrapper);
    myGeneratorArgsTextField = generatorsArgsFieldWrapper.get();
    return myComponent;
  }

  protected abstract String getGeneratorsArgsLabelText();

  /**
   * Static so that other dialogs can build the same completing field without a panel instance; the
   * Ref is filled with the new field before the wrapper is returned.
   */
  public static LabeledComponent<TextFieldWithAutoCompletion<String>> createGeneratorArgsComponent(Project project,
                                                                                                  String text,
                                                                                                  Ref<? super TextFieldWithAutoCompletion>
                                                                                                          generatorsArgsFieldWrapper) {
    final TextFieldWithAutoCompletion.StringsCompletionProvider provider =
            new TextFieldWithAutoCompletion.StringsCompletionProvider(Arrays.asList(FIELD_COMPLETION_OPTIONS), null) {

              // Completes the column type typed after the last ':' of the current field
              @Nullable
              @Override
              public String getPrefix(@NotNull String textPrefix, final int offset) {
                // With no text yet, the empty prefix lets every option be offered.
                if (textPrefix.length() == 0) {
                  return "";
                }

                // Both searches look backward from the caret, so only separators before it count.
                int lastTypeSeparator = textPrefix.lastIndexOf(':', offset);
                int lastWhiteSpace = textPrefix.lastIndexOf(' ', offset);

                // A colon counts only if no space comes after it, so it belongs to the current
                // word; e.g. "name:str" with the caret at 8 has the colon at 4 and no space,
                // giving "str". In "title:string body" at 17 the space at 12 follows the colon at
                // 5, so null is returned.
                if (lastTypeSeparator != -1 && lastWhiteSpace <= lastTypeSeparator
                    && lastTypeSeparator + 1 <= offset) {
                  return textPrefix.substring(lastTypeSeparator + 1, offset);
                }

                return null;
              }
            };
    //noinspection TestOnlyProblems
    provider.setAdvertisement(RBundle.message("dialog.generate.model.autocompletion.ad"));
    final TextFieldWithAutoCompletion<String> fieldWithAutoCompletion =
            new TextFieldWithAutoCompletion<String>(project, provider, true, null);
    // Hands the field to the caller before it is wrapped, which is how the instance method gets
    // its reference.
    generatorsArgsFieldWrapper.set(fieldWithAutoCompletion);
    LabeledComponent<TextFieldWithAutoCompletion<String>> myComponent = new LabeledComponent<TextFieldWithAutoCompletion<String>>();
    myComponent.setComponent(fieldWithAutoCompletion);
    myComponent.setText(text);
    return myComponent;
  }

  @Override
  public void initPanel(@NotNull GeneratorOptions options, @NotNull Module module) {
    myOptions = options;
  }

  @NotNull
  @Override
  public String getGeneratorArgs() {
    // Trimming drops leading and trailing whitespace, so the caller receives only the argument
    // text itself.
    return myGeneratorArgsTextField.getText().trim();
  }

  @Override
  public String getDataToValidate() {
    return myGeneratorArgsTextField.getText().trim();
  }

  @NotNull
  @Override
  public JComponent getPreferredFocusedComponent() {
    return myGeneratorArgsTextField;
  }

  public GeneratorOptions getOptions() {
    return myOptions;
  }
}
