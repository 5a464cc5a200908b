package org.jetbrains.plugins.ruby.rails.actions.generators.actions.special;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;

/**
 * Panel of the model generator: one field for the model's name followed by its attributes
 * ("User name:string age:integer"), with completion of the attribute types.
 */
public class GenerateModelPanel extends AbstractGenerateForActiveRecordPanel {
  private final JPanel myContent = new JPanel(new BorderLayout());

  public GenerateModelPanel(Project project) {
    super(project);
    // NORTH keeps the arguments field at its preferred height instead of stretching with the
    // dialog.
    myContent.add(createGeneratorArgsComponent(), BorderLayout.NORTH);
  }

  @Override
  protected String getGeneratorsArgsLabelText() {
    return RBundle.message("dialog.generate.model.label.arguments.text");
  }

  @NotNull
  @Override
  public JPanel getContent() {
    return myContent;
  }

  /**
   * @return the model's name: the first word typed, without the attributes after it
   */
  @Override
  public String getDataToValidate() {
    final String text = super.getDataToValidate();
    // Only spaces and tabs end the name: "User name:string" gives "User", and text with no space
    // is kept whole. If the base method's text starts with a space, the result is empty.
    final int end = StringUtil.indexOfAny(text, " \t");
    return end < 0 ? text : text.substring(0, end);
  }
}
