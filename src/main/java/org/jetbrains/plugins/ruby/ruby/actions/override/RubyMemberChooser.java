/*
 * Multi-select member dialog in which any registered OverriddenMethodGenerator extension can mark
 * a chooser object as a container node.
 */
package org.jetbrains.plugins.ruby.ruby.actions.override;

import com.intellij.codeInsight.generation.ClassMember;
import com.intellij.codeInsight.generation.MemberChooserObject;
import com.intellij.ide.util.MemberChooser;
import com.intellij.openapi.project.Project;

import org.jetbrains.plugins.ruby.ruby.codeInsight.OverriddenMethodGenerator;

public class RubyMemberChooser extends MemberChooser<ClassMember> {

  public RubyMemberChooser(ClassMember[] members, Project project) {
    // Disallows an empty selection and allows selecting several members.
    super(members, false, true, project);
  }

  @Override
  protected boolean isContainerNode(MemberChooserObject object) {
    // The default check runs only when no extension claims the object.
    for (OverriddenMethodGenerator generator : OverriddenMethodGenerator.EP_NAME.getExtensions()) {
      if (generator.isContainerNode(object)) {
        return true;
      }
    }
    return super.isContainerNode(object);
  }
}
