/*
 * Builds the extract-method dialog from a code fragment. It has a name field, one text field per
 * input variable of the fragment, and a visibility combo box that appears only when the code sits
 * in a method directly inside a class or module. Each edit in any field re-runs updateControls,
 * which checks the name through the validator and the parameter names locally, shows the first
 * error in a label and switches OK on or off. After the dialog closes, the results are read
 * through getMethodName, getAbstractVariableData and getVisibility.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring.extractMethod;

import com.intellij.codeInsight.codeFragment.CodeFragment;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.refactoring.extractMethod.AbstractExtractMethodDialog;
import com.intellij.refactoring.extractMethod.ExtractMethodValidator;
import com.intellij.refactoring.util.AbstractVariableData;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

/**
 * Asks for the new method's name, the names of its parameters (the fragment's input variables)
 * and, for a method extracted from a method of a class or module, its visibility. The name is
 * checked by the validator as it is typed.
 */
public class RubyExtractMethodDialog extends DialogWrapper {
  private final ExtractMethodValidator myValidator;
  /**
   * Holds one entry per input variable, in the same order as myParameterFields; the shared index
   * pairs each entry with its field.
   */
  private final AbstractVariableData[] myVariableData;
  private final JTextField myNameField;
  private final List<JTextField> myParameterFields = new ArrayList<>();
  @Nullable private final JComboBox<Visibility> myVisibilityComboBox;
  /**
   * A single space rather than empty text keeps the label's height, so the layout does not jump
   * when an error appears.
   */
  private final JLabel myErrorLabel = new JLabel(" ");

  public RubyExtractMethodDialog(@NotNull Project project,
                                 @NotNull String defaultMethodName,
                                 @NotNull CodeFragment fragment,
                                 @NotNull ExtractMethodValidator validator,
                                 @NotNull RPsiElement startElement) {
    super(project, true);
    setTitle(RubyExtractMethodHandler.DIALOG_TITLE);
    myValidator = validator;
    // One data entry per input variable is made, in the list's order, and that order fixes the
    // order of the parameter fields and rows.
    myVariableData = AbstractExtractMethodDialog.createVariableDataByNames(new ArrayList<>(fragment.getInputVariables()));
    myNameField = new JTextField(defaultMethodName);
    // Each field gets its own listener, so typing in any of them revalidates the whole dialog.
    myNameField.getDocument().addDocumentListener(new ChangeListener());
    for (AbstractVariableData data : myVariableData) {
      JTextField field = new JTextField(data.getName());
      field.getDocument().addDocumentListener(new ChangeListener());
      myParameterFields.add(field);
    }
    // Visibility only counts where the method goes among the methods of a class or module.
    RContainer parentContainer = RubyPsiUtil.getParentContainer(startElement);
    // The outer container is looked up only when the code sits in a method; code in a class body
    // or at top level leaves outer null and gets no combo box.
    RContainer outer = parentContainer instanceof RMethod ? RubyPsiUtil.getParentContainer(parentContainer) : null;
    if (outer instanceof RClass || outer instanceof RModule) {
      myVisibilityComboBox = new JComboBox<>(Visibility.values());
      // The new method is private unless another choice is made.
      myVisibilityComboBox.setSelectedItem(Visibility.PRIVATE);
    }
    else {
      myVisibilityComboBox = null;
    }
    // init builds the panel through createCenterPanel, which reads the fields set above, so it
    // must come after them. updateControls then sets the error text and the OK state for the
    // default name.
    init();
    updateControls();
  }

  @Override
  protected JComponent createCenterPanel() {
    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.anchor = GridBagConstraints.WEST;
    // Two pixels above and below each cell space the rows, and eight on the right separate the
    // labels from the fields.
    constraints.insets = new Insets(2, 0, 2, 8);
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.gridy = 0;
    // The rows go in this order: the name, then visibility, then one row per parameter labelled
    // with the variable's original name.
    addRow(panel, constraints, new JLabel("Name:"), myNameField);
    if (myVisibilityComboBox != null) {
      addRow(panel, constraints, new JLabel("Visibility:"), myVisibilityComboBox);
    }
    for (int i = 0; i < myVariableData.length; i++) {
      addRow(panel, constraints, new JLabel("Parameter " + myVariableData[i].getOriginalName() + ":"),
             myParameterFields.get(i));
    }
    // The error label spans both columns on the row after the last one, since addRow has already
    // advanced gridy.
    constraints.gridx = 0;
    constraints.gridwidth = 2;
    panel.add(myErrorLabel, constraints);
    return panel;
  }

  /**
   * The one constraints object is shared and changed row by row. The label sits in column 0 with
   * no extra width, the field sits in column 1 and takes all extra width, and gridy moves on to
   * the next row.
   */
  private static void addRow(JPanel panel, GridBagConstraints constraints, JComponent label, JComponent field) {
    constraints.gridx = 0;
    constraints.weightx = 0;
    panel.add(label, constraints);
    constraints.gridx = 1;
    constraints.weightx = 1;
    panel.add(field, constraints);
    constraints.gridy++;
  }

  @Override
  public JComponent getPreferredFocusedComponent() {
    return myNameField;
  }

  @Override
  protected String getHelpId() {
    return "refactoring.extractMethod";
  }

  @NotNull
  public String getMethodName() {
    // Trimming stops spaces around the name from failing validation or reaching the generated
    // code.
    return myNameField.getText().trim();
  }

  /**
   * The fragment's input variables, each passed as a parameter under the name typed for it.
   */
  @NotNull
  public AbstractVariableData[] getAbstractVariableData() {
    for (int i = 0; i < myVariableData.length; i++) {
      // The typed names are written into the dialog's own data objects, so each call stores the
      // current text of every field.
      myVariableData[i].name = myParameterFields.get(i).getText().trim();
    }
    return myVariableData;
  }

  /**
   * Null where the method goes without a visibility section.
   */
  @Nullable
  public Visibility getVisibility() {
    return myVisibilityComboBox == null ? null : (Visibility)myVisibilityComboBox.getSelectedItem();
  }

  /**
   * OK is enabled only for a valid, free method name and valid, distinct parameter names.
   */
  private void updateControls() {
    String name = getMethodName();
    String error = null;
    // The syntax check comes first. check runs only on a well-formed name and gives error text, or
    // null when the name is free.
    if (!myValidator.isValidName(name)) {
      error = "Not a valid method name: " + name;
    }
    else {
      error = myValidator.check(name);
    }
    List<String> parameterNames = new ArrayList<>();
    // The loop stops at the first error, so the label shows one message. When the name fails, no
    // parameter is checked.
    for (int i = 0; error == null && i < myParameterFields.size(); i++) {
      String parameterName = myParameterFields.get(i).getText().trim();
      // A parameter name must be non-empty, start with a character that may start a Java
      // identifier, and not start with an uppercase letter. For example, count passes, while Count
      // and 1x fail.
      if (parameterName.isEmpty() || !Character.isJavaIdentifierStart(parameterName.charAt(0)) || Character.isUpperCase(parameterName.charAt(0))) {
        error = "Not a valid parameter name: " + parameterName;
      }
      else if (parameterNames.contains(parameterName)) {
        // For example, typing a into two fields gives this error at the second of them.
        error = "Parameter " + parameterName + " is given twice";
      }
      // Each name checked so far is kept for the duplicate test of the fields after it.
      parameterNames.add(parameterName);
    }
    // OK stays disabled while any error stands.
    setOKActionEnabled(error == null);
    myErrorLabel.setText(error == null ? " " : error);
  }

  /**
   * Every insertion, removal or attribute change in a field re-runs the whole validation.
   */
  private class ChangeListener implements DocumentListener {
    @Override
    public void insertUpdate(DocumentEvent e) {
      updateControls();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
      updateControls();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
      updateControls();
    }
  }
}
