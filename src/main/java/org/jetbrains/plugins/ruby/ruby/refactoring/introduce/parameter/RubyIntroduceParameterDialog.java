/*
 * A modal refactoring dialog that wraps a non-modal RubyIntroduceDialog, which supplies the name
 * field, the replace-all choice and a type combo box, and hands the chosen name and argument type
 * to a RubyIntroduceParameterProcessor when accepted. The constructor builds the processor and the
 * map from presentable type names to ArgumentInfo.Type before it creates the inner dialog, because
 * the inner dialog's constructor reads that map to fill its combo box. Each control change in the
 * inner dialog rechecks the name against existing argument names and revalidates this dialog's
 * buttons.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring.introduce.parameter;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.ui.RefactoringDialog;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.refactoring.introduce.IntroduceValidator;
import org.jetbrains.plugins.ruby.ruby.refactoring.introduce.RubyIntroduceDialog;

public class RubyIntroduceParameterDialog extends RefactoringDialog {
  private final MyRubyIntroduceDialog myRubyIntroduceDialog;
  private final RubyIntroduceParameterProcessor myProcessor;
  private Map<String, ArgumentInfo.Type> myArgumentTypeOptions;

  public RubyIntroduceParameterDialog(final Project project,
                                      final PsiElement selectedExpression,
                                      final List<PsiElement> occurrences,
                                      final IntroduceValidator validator,
                                      final String[] possibleNames,
                                      final Runnable fixInsideMethodRunnable,
                                      Function<ArgumentInfo.Type, RPsiElement> argumentToInsertCreator,
                                      List<ArgumentInfo.Type> allowedTypes) {
    super(project, true);
    setTitle(RBundle.message("refactoring.introduce.parameter.dialog.title"));
    myProcessor = new RubyIntroduceParameterProcessor(project, selectedExpression, fixInsideMethodRunnable,
                                                      argumentToInsertCreator);
    // Must run before MyRubyIntroduceDialog is created, since its constructor reads
    // myArgumentTypeOptions.
    setArgumentTypeOptions(allowedTypes);
    myRubyIntroduceDialog = new MyRubyIntroduceDialog(project, occurrences, validator, possibleNames);
    // The inner dialog only provides components and state; this outer dialog is the one shown
    // modally.
    myRubyIntroduceDialog.setModal(false);
    setModal(true);
    init();
    validateButtons();
  }

  @NotNull
  public String getName() {
    return Objects.requireNonNull(myRubyIntroduceDialog.getName());
  }

  public @Nullable ArgumentInfo.Type getType() {
    // myRubyIntroduceDialog is still unassigned while the inner dialog's own constructor runs, so
    // calls made in that window get null.
    if (myRubyIntroduceDialog == null) {
      return null;
    }
    Object type = myRubyIntroduceDialog.getType();
    // The combo box holds presentable names, so the selection is mapped back through
    // myArgumentTypeOptions; any selection that is not a String yields null.
    return type instanceof String ? myArgumentTypeOptions.get((String)type) : null;
  }
  
  public boolean doReplaceAllOccurrences() {
    return myRubyIntroduceDialog.doReplaceAllOccurrences();
  }

  @Override
  public JComponent getPreferredFocusedComponent() {
    return myRubyIntroduceDialog.getPreferredFocusedComponent();
  }

  @Override
  protected String getHelpId() {
    return "refactoring.introduceParameter";
  }

  @Override
  protected void doAction() {
    // OK can be disabled by the validator or by the named-argument clash check, so the action is
    // ignored in that state.
    if (! isOKActionEnabled()) {
      return;
    }
    // The processor must hold the chosen type and name before invokeRefactoring runs it.
    myProcessor.setArgumentOfType(getType(), getName());
    invokeRefactoring(myProcessor);
  }

  @Override
  protected JComponent createCenterPanel() {
    return myRubyIntroduceDialog.createCenterPanel();
  }

  /**
   * The outer buttons mirror the inner dialog's OK state.
   */
  protected boolean areButtonsValid() {
    return myRubyIntroduceDialog != null && myRubyIntroduceDialog.isOKActionEnabled();
  }

  /**
   * Keys are the presentable names of a sample argument called "param" of each type; LinkedHashMap
   * keeps allowedTypes' order for the combo box, and a later type with the same presentable name
   * replaces an earlier one.
   */
  private void setArgumentTypeOptions(@NotNull List<ArgumentInfo.Type> allowedTypes) {
    myArgumentTypeOptions = new LinkedHashMap<>();
    for (ArgumentInfo.Type type : allowedTypes) {
      myArgumentTypeOptions.put(new ArgumentInfo("param", type).getPresentableName(), type); 
    }
  }
  
  private class MyRubyIntroduceDialog extends RubyIntroduceDialog {
    private MyRubyIntroduceDialog(final Project project,
                                  final List<PsiElement> occurrences,
                                  final IntroduceValidator validator,
                                  final String[] possibleNames) {
      // getTitle returns the title set in the outer constructor before this dialog is created.
      super(project, RubyIntroduceParameterDialog.this.getTitle(), RubyIntroduceParameterDialog.this.getHelpId(), occurrences.size(), validator, possibleNames);
      setTypePanelVisible(true);
      setUpTypeComboBox(myArgumentTypeOptions.keySet());
    }

    protected void updateControls() {
      super.updateControls();
      checkTypeAvailable();
      RubyIntroduceParameterDialog.this.validateButtons();
    }

    protected void checkTypeAvailable() {
      // Any other error, such as one from the validator, is left in place; the check runs only
      // when there is no error or the current error is its own clash message.
      if (hasError() && !RBundle.message("refactoring.introduce.named.parameter.error").equals(getError())) return;

      ArgumentInfo.Type type = RubyIntroduceParameterDialog.this.getType();
      boolean typeValid = true;
      String message = " ";
      // Only types that have a name can clash: choosing such a type with name "x" when the method
      // already has an argument "x" disables OK and shows the error.
      if (type != null && type.hasName()) {
        typeValid = !myProcessor.hasArgumentWithName(getName());
      }
      if (!typeValid) {
        message = RBundle.message("refactoring.introduce.named.parameter.error");
      }
      setOKActionEnabled(typeValid);
      setError(message);
      RubyIntroduceParameterDialog.this.validateButtons();
    }

    @Override
    protected JComponent createCenterPanel() {
      return super.createCenterPanel();
    }
  }
}
