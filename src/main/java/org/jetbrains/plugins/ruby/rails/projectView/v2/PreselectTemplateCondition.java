/*
 * Matches a "new" action only when it is a CreateFromTemplateAction whose template name is exactly
 * the name given at construction, such as "Erb File". Any other kind of action is rejected.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2;

import com.intellij.ide.fileTemplates.FileTemplate;
import com.intellij.ide.fileTemplates.actions.CreateFromTemplateAction;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.util.Condition;

import org.jetbrains.annotations.NonNls;

public class PreselectTemplateCondition implements Condition<AnAction> {
  private final String myTemplateName;

  public PreselectTemplateCondition(@NonNls String templateName) {
    myTemplateName = templateName;
  }

  @Override
  public boolean value(AnAction anAction) {
    if (anAction instanceof CreateFromTemplateAction) {
      CreateFromTemplateAction createFromTemplateAction = (CreateFromTemplateAction)anAction;
      FileTemplate template = createFromTemplateAction.getTemplate();
      // The comparison is exact and case-sensitive, so "erb file" would not match "Erb File".
      return template.getName().equals(myTemplateName);
    }
    return false;
  }
}
