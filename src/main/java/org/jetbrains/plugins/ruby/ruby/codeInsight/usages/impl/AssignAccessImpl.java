/*
 * Records an assignment to a variable and reads the variable's type from a YARD annotation in the
 * comments attached to the assignment. The comment text is gathered and stripped of leading sharps
 * once, in the constructor, and getType parses it on each call.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RubyCommentsHelper;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.SerializableType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.AssignAccess;
import org.jetbrains.plugins.ruby.ruby.lang.documentation.RubyCommentsUtil;
import org.jetbrains.plugins.ruby.ruby.lang.documentation.RubyDocumentationMarkupUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RMultiAssignmentExpression;

public class AssignAccessImpl extends AccessImpl implements AssignAccess {
  @Nullable
  private final String myHelpWithoutLeadingSharps;
  @NotNull
  private final RAssignmentExpression myAssign;
  @Nullable
  private final RPsiElement myValue;

  public AssignAccessImpl(@NotNull RPsiElement usage, @NotNull RAssignmentExpression assign, @Nullable RPsiElement value) {
    super(usage);
    myAssign = assign;
    // Computed eagerly, so getType needs no comment lookup; when this is null, getType returns
    // null.
    myHelpWithoutLeadingSharps = RubyDocumentationMarkupUtil.unsharpText(
      RubyCommentsUtil.joinComments(RubyCommentsUtil.getPsiComments(assign)));
    myValue = value;
  }

  @Override
  @Nullable
  public RPsiElement getValue() {
    return myValue;
  }

  @Override
  @Nullable
  public RType getType() {
    if (myHelpWithoutLeadingSharps == null) return null;
    // The last argument is true only for a single assignment; for a multi-assignment such as a, b
    // = 1, 2 it is false.
    boolean isMultiAssignment = myAssign instanceof RMultiAssignmentExpression;
    SerializableType type = RubyCommentsHelper.extractYARDVariableTypeAnnotationFromComment(
      myHelpWithoutLeadingSharps, getElement().getName(), !isMultiAssignment);
    // The parsed annotation is resolved to an RType in the context of the assigned element; no
    // matching annotation gives null.
    return type != null ? type.getType(getElement().getProject(), getElement()) : null;
  }
}
