/*
 * A refactoring dialog whose rows depend on what the constructor gets. It always shows one checked
 * box per method, a target combo only when targets are given, and a name field only when a default
 * name is given. Each checkbox toggle and name edit calls validateButtons, which runs
 * areButtonsValid to show the first problem and enable or disable OK. On OK, doAction runs the
 * processor that the subclass builds, which can read getSelectedMembers, getTarget and getNewName.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring.common;

import com.intellij.openapi.project.Project;
import com.intellij.refactoring.BaseRefactoringProcessor;
import com.intellij.refactoring.ui.RefactoringDialog;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

/**
 * Asks which methods to move and, as the refactoring needs, where to (one of the targets) or the
 * name of the class or module to create. OK hands them to the processor that the refactoring
 * makes.
 */
public abstract class RubyMembersDialog extends RefactoringDialog {
  private final String myHelpId;
  /**
   * myMembers and myMemberCheckBoxes are parallel lists: box i belongs to member i, and
   * getSelectedMembers depends on that.
   */
  private final List<RMethod> myMembers;
  private final List<JCheckBox> myMemberCheckBoxes = new ArrayList<>();
  /**
   * Null when no targets were passed; the dialog then shows no target row and getTarget returns
   * null.
   */
  @Nullable private final JComboBox<String> myTargetComboBox;
  @Nullable private final List<? extends RContainer> myTargets;
  @Nullable private final JTextField myNameField;
  /**
   * Starts as a single space so the label keeps its height while there is no error.
   */
  private final JLabel myErrorLabel = new JLabel(" ");

  protected RubyMembersDialog(@NotNull Project project,
                              @NotNull String title,
                              @NotNull String helpId,
                              @NotNull List<RMethod> members,
                              @Nullable List<? extends RContainer> targets,
                              @Nullable String defaultName) {
    super(project, true);
    setTitle(title);
    myHelpId = helpId;
    myMembers = members;
    myTargets = targets;
    for (RMethod member : members) {
      JCheckBox checkBox = new JCheckBox(member.getName(), true);
      checkBox.addActionListener(e -> validateButtons());
      myMemberCheckBoxes.add(checkBox);
    }
    if (targets != null) {
      myTargetComboBox = new JComboBox<>();
      for (RContainer target : targets) {
        // The combo shows names only, and its selected index is mapped back into myTargets, so the
        // two must keep the same order.
        myTargetComboBox.addItem(target.getName());
      }
    }
    else {
      myTargetComboBox = null;
    }
    if (defaultName != null) {
      myNameField = new JTextField(defaultName);
      myNameField.getDocument().addDocumentListener(new DocumentListener() {
        @Override
        public void insertUpdate(DocumentEvent e) {
          validateButtons();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
          validateButtons();
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
          validateButtons();
        }
      });
    }
    else {
      myNameField = null;
    }
    // init builds the content through createCenterPanel, so every field must be set before this
    // call. validateButtons then sets the first error text and OK state.
    init();
    validateButtons();
  }

  @Override
  protected JComponent createCenterPanel() {
    Box box = Box.createVerticalBox();
    if (myNameField != null) {
      box.add(labeled("Name:", myNameField));
    }
    if (myTargetComboBox != null) {
      box.add(labeled("To:", myTargetComboBox));
    }
    box.add(new JLabel("Methods:"));
    for (JCheckBox checkBox : myMemberCheckBoxes) {
      box.add(checkBox);
    }
    box.add(myErrorLabel);
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(box, BorderLayout.CENTER);
    return panel;
  }

  private static JComponent labeled(@NotNull String label, @NotNull JComponent component) {
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(new JLabel(label), BorderLayout.WEST);
    panel.add(component, BorderLayout.CENTER);
    return panel;
  }

  @Override
  protected String getHelpId() {
    return myHelpId;
  }

  @NotNull
  public List<RMethod> getSelectedMembers() {
    List<RMethod> result = new ArrayList<>();
    for (int i = 0; i < myMembers.size(); i++) {
      if (myMemberCheckBoxes.get(i).isSelected()) result.add(myMembers.get(i));
    }
    return result;
  }

  @Nullable
  public RContainer getTarget() {
    // An empty combo has selected index -1, which gives null here.
    if (myTargetComboBox == null || myTargets == null || myTargetComboBox.getSelectedIndex() < 0) return null;
    return myTargets.get(myTargetComboBox.getSelectedIndex());
  }

  @Nullable
  public String getNewName() {
    // Surrounding spaces are trimmed, so validation and the processor both see the trimmed name.
    return myNameField == null ? null : myNameField.getText().trim();
  }

  @Override
  protected boolean areButtonsValid() {
    String error = null;
    // Checks run in order and only the first failure is shown. The order is: no method chosen,
    // then a name that TextUtil.isConstId rejects, then no target.
    if (getSelectedMembers().isEmpty()) {
      error = "Choose the methods to move";
    }
    else if (myNameField != null && !TextUtil.isConstId(getNewName())) {
      error = "Not a valid name: " + getNewName();
    }
    else if (myTargetComboBox != null && getTarget() == null) {
      error = "Choose where to move the methods";
    }
    myErrorLabel.setText(error == null ? " " : error);
    return error == null;
  }

  @Override
  protected void doAction() {
    // The processor is built only at OK time, so it sees the members, target and name as chosen in
    // the dialog.
    invokeRefactoring(createProcessor());
  }

  @NotNull
  protected abstract BaseRefactoringProcessor createProcessor();
}
