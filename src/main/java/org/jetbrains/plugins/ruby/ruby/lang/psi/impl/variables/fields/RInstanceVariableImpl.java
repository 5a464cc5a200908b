/*
 * Gives instance variables in the Ruby PSI their own behaviour: visitor dispatch, the "@" prefix,
 * rename checks and the YARD type. The name that setName and the static helpers work with is the
 * bare form without "@". The prefix is added back when the element text is rewritten. getYardType
 * reads the type from the stub when one is held, and otherwise parses the documentation comment of
 * the enclosing assignment.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables.fields;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Comparing;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RubyCommentsHelper;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.SerializableType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.SerializableTypeUtil;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.documentation.RubyCommentsUtil;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RMultiAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RInstanceVariableStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.FieldType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RInstanceVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RInstanceVariableImpl extends RFieldBase<RInstanceVariableStub> implements RInstanceVariable, StubBasedPsiElement<RInstanceVariableStub> {

  public RInstanceVariableImpl(final ASTNode node) {
    super(node);
  }

  public RInstanceVariableImpl(RInstanceVariableStub stub) {
    super(stub, RubyStubElementTypes.INSTANCE_VARIABLE);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Ruby-aware visitors get the instance-variable callback; any other visitor falls back to the
    // generic handling in the superclass.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRInstanceVariable(this);
    } else {
      super.accept(visitor);
    }
  }

  public FieldType getFieldType() {
    return FieldType.INSTANCE_VARIABLE;
  }

  @Override
  public String getPrefix() {
    return "@";
  }

  public PsiElement setName(@NonNls @NotNull final String newName) throws IncorrectOperationException {
    // Callers must pass the bare name, for example one made by normalizeNameIfNeeded;
    // setElementName below puts the "@" prefix back.
    assert !newName.startsWith("@");
    // Renaming to the current bare name is rejected instead of being treated as a no-op, and
    // Comparing.equal also copes with a null current name.
    if (Comparing.equal(getName(), newName)) {
      throw new IncorrectOperationException(RBundle.message("rename.same.name"));
    }
    // The new name must pass at least one of the two TextUtil checks, otherwise the rename fails
    // with a message that includes the rejected name.
    if (!TextUtil.isField(newName) && !TextUtil.isCID(newName)) {
      throw new IncorrectOperationException(RBundle.message("rename.incorrect.name", newName));
    }
    return RubyPsiUtil.setElementName(this, newName, "@");
  }

  public static boolean isAtName(@NotNull final String name) {
    return name.startsWith("@");
  }

  @NotNull
  public static String normalizeNameIfNeeded(@NotNull final String name) {
    // Strips only one leading "@": "@foo" becomes "foo", "foo" stays "foo", and "@@x" becomes
    // "@x".
    return isAtName(name) ? name.substring("@".length()) : name;
  }

  @NotNull
  public SerializableType getYardType() {
    // getGreenStub returns a stub only while one is held, so in that case the type comes from the
    // stored stub data instead of the comment text.
    RInstanceVariableStub stub = getGreenStub();
    if (stub != null) {
      return stub.getYardType();
    } else {
      final SerializableType typeFromTypeComment = getTypeFromTypeComment(this);

      // Never returns null: with no enclosing assignment or no comment text, the empty type is
      // returned.
      return typeFromTypeComment == null ? SerializableTypeUtil.EMPTY : typeFromTypeComment;
    }
  }

  @Nullable
  private static SerializableType getTypeFromTypeComment(@NotNull final RInstanceVariable target) {
    // Only a variable inside an assignment can carry a type comment here, and the nearest
    // enclosing assignment supplies that comment.
    final RAssignmentExpression assignmentExpression = PsiTreeUtil.getParentOfType(target, RAssignmentExpression.class);

    if (assignmentExpression == null) return null;

    final String fullHelp = RubyCommentsUtil.getPsiHelpWithoutLeadingSharps(assignmentExpression);

    if (fullHelp == null) return null;

    // A multi-assignment passes false as the last argument and any other assignment passes true;
    // the comment is searched for the entry matching this variable's name.
    final boolean containsSomeTags = assignmentExpression instanceof RMultiAssignmentExpression;
    return RubyCommentsHelper.extractYARDVariableTypeAnnotationFromComment(fullHelp, target.getName(), !containsSomeTags);
  }

}
