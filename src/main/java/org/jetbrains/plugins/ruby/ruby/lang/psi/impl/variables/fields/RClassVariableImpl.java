/*
 * Class-variable element, built either from a parsed node or from an RClassVariableStub. Naming,
 * references and type inference come from RFieldBase. It supplies the "@@" prefix that RFieldBase
 * strips in getName and puts back in setName.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables.fields;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.StubBasedPsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RClassVariableStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.FieldType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RClassVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RClassVariableImpl extends RFieldBase<RClassVariableStub> implements RClassVariable, StubBasedPsiElement<RClassVariableStub> {
  public RClassVariableImpl(ASTNode astNode) {
    super(astNode);
  }

  /**
   * The stub is paired with the CLASS_VARIABLE stub element type.
   */
  public RClassVariableImpl(RClassVariableStub stub) {
    super(stub, RubyStubElementTypes.CLASS_VARIABLE);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRClassVariable(this);
    }
    else {
      super.accept(visitor);
    }
  }

  @Override
  public FieldType getFieldType() {
    return FieldType.CLASS_VARIABLE;
  }

  @Override
  public String getPrefix() {
    // For the text "@@count" with no stub, getName returns "count", and renaming it to "total"
    // produces "@@total".
    return "@@";
  }
}
