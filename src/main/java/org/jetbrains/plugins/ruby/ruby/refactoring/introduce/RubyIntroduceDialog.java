/*
 * A dialog for the introduce refactorings. It has an editable combo box for the name, a type row
 * that starts hidden and that callers can fill and show, a replace-all check box and an error
 * line. Each change to the typed name, the chosen name or the chosen type runs updateControls,
 * which asks the validator about the name and enables OK only when it passes. Callers read the
 * results through getName, doReplaceAllOccurrences and getType.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring.introduce;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Collection;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks for the name of what is introduced (offering the suggested names), whether to replace all
 * its occurrences, and optionally its kind; the name is checked by the validator as it is typed.
 */
public class RubyIntroduceDialog extends DialogWrapper {
  @Nullable
  private final String myHelpId;
  @NotNull
  private final IntroduceValidator myValidator;
  private final JComboBox<String> myNameComboBox;
  private final JCheckBox myReplaceAll;
  private final JComboBox<String> myTypeComboBox = new JComboBox<>();
  private final JLabel myTypeLabel = new JLabel("Type:");
  /**
   * Starts as a single space so the label keeps its height when there is no message.
   */
  private final JLabel myErrorLabel = new JLabel(" ");
  @Nullable
  private String myError;

  public RubyIntroduceDialog(@Nullable Project project,
                             @Nullable String title,
                             @Nullable String helpId,
                             int occurrencesCount,
                             @NotNull IntroduceValidator validator,
                             @NotNull String[] possibleNames) {
    super(project, true);
    myHelpId = helpId;
    myValidator = validator;
    setTitle(title);
    // The suggestions fill the list, and the first becomes the initial text; being editable lets
    // the user type any name.
    myNameComboBox = new JComboBox<>(possibleNames);
    myNameComboBox.setEditable(true);
    myReplaceAll = new JCheckBox("Replace all occurrences (" + occurrencesCount + ")");
    // With a single occurrence there is nothing to choose, so the box is hidden and unticked, and
    // doReplaceAllOccurrences returns false.
    myReplaceAll.setVisible(occurrencesCount > 1);
    myReplaceAll.setSelected(occurrencesCount > 1);
    // The type row stays hidden until a caller turns it on.
    setTypePanelVisible(false);

    JComponent editor = (JComponent)myNameComboBox.getEditor().getEditorComponent();
    // Listening on the editor's document catches every keystroke. The combo box's action listener
    // fires only when an item is chosen or an edit is committed.
    if (editor instanceof JTextComponent) {
      ((JTextComponent)editor).getDocument().addDocumentListener(new DocumentListener() {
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
      });
    }
    myNameComboBox.addActionListener(e -> updateControls());
    // init builds the dialog's contents, and the first updateControls then checks the initial
    // suggestion so that OK starts in the right state.
    init();
    updateControls();
  }

  @Override
  @Nullable
  protected String getHelpId() {
    return myHelpId;
  }

  @Override
  protected JComponent createCenterPanel() {
    // The rows are: 0 name, 1 type, 2 replace-all check box, 3 error line. The last two span both
    // columns, and only the combo boxes stretch.
    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.anchor = GridBagConstraints.WEST;
    constraints.insets = new Insets(2, 0, 2, 8);
    panel.add(new JLabel("Name:"), constraints);
    constraints.gridx = 1;
    constraints.weightx = 1;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    panel.add(myNameComboBox, constraints);
    constraints.gridx = 0;
    constraints.gridy = 1;
    constraints.weightx = 0;
    constraints.fill = GridBagConstraints.NONE;
    panel.add(myTypeLabel, constraints);
    constraints.gridx = 1;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    panel.add(myTypeComboBox, constraints);
    constraints.gridx = 0;
    constraints.gridy = 2;
    constraints.gridwidth = 2;
    panel.add(myReplaceAll, constraints);
    constraints.gridy = 3;
    panel.add(myErrorLabel, constraints);
    return panel;
  }

  @Override
  public JComponent getPreferredFocusedComponent() {
    return myNameComboBox;
  }

  @Nullable
  public String getName() {
    // While the box is editable, the text being typed is read from the editor, since the selected
    // item changes only on commit. The result is trimmed, or null when there is none.
    Object item = myNameComboBox.isEditable() ? myNameComboBox.getEditor().getItem() : myNameComboBox.getSelectedItem();
    return item != null ? item.toString().trim() : null;
  }

  public boolean doReplaceAllOccurrences() {
    // A hidden check box counts as not selected, whatever its state.
    return myReplaceAll.isVisible() && myReplaceAll.isSelected();
  }

  @Nullable
  public Object getType() {
    // Null while the type row is hidden.
    return myTypeComboBox.isVisible() ? myTypeComboBox.getSelectedItem() : null;
  }

  public void setTypePanelVisible(boolean visible) {
    myTypeLabel.setVisible(visible);
    myTypeComboBox.setVisible(visible);
  }

  public void setUpTypeComboBox(@NotNull Collection<String> types) {
    myTypeComboBox.setModel(new DefaultComboBoxModel<>(types.toArray(new String[0])));
    // Changing the type rechecks the name.
    myTypeComboBox.addActionListener(e -> updateControls());
  }

  /**
   * Checks the name: the OK button is enabled only for a valid name that the validator accepts.
   */
  protected void updateControls() {
    String name = getName();
    // A null name fails at once; otherwise the validator sees the name together with the
    // replace-all choice.
    boolean valid = name != null && myValidator.isNameValid(new RubyIntroduceSettings(name, true, doReplaceAllOccurrences()));
    // The second check runs only for a name that passed the first. Its message, if any, is shown
    // and keeps OK disabled.
    String problem = valid ? myValidator.checkPossibleName(name) : null;
    setOKActionEnabled(valid && problem == null);
    setError(problem != null ? problem : " ");
  }

  protected boolean hasError() {
    // Null, empty and whitespace, such as the placeholder space, all mean no error.
    return myError != null && !myError.trim().isEmpty();
  }

  @Nullable
  protected String getError() {
    return myError;
  }

  protected void setError(@Nullable String error) {
    myError = error;
    // A null or empty message shows as a space so the row keeps its height.
    myErrorLabel.setText(error == null || error.isEmpty() ? " " : error);
  }
}
