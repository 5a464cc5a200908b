/*
 * Implements the syntax-tree element for the name part of a definition. That name is either a
 * function name held in an RFName child or a constant held as a plain constant, a colon-qualified
 * reference or a top-level reference. setName and getTextOffset test these shapes in the same
 * order: the RFName child first, then the shape of the first child. The fully qualified path is
 * delegated to RNameUtilCore.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.names;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RNameUtilCore;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RColonReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RTopConstReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RFName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RNameImpl extends RPsiElementBaseImpl implements RName {
  public RNameImpl(@NotNull ASTNode astNode) {
    super(astNode);
    if (astNode == null) {
      $$$reportNull$$$0(0);
    }
  }

  @NotNull
  public FQN getFQN() {
    // A null path from the helper raises IllegalStateException instead of being returned.
    FQN path = RNameUtilCore.getPath(this);
    if (path == null) {
      $$$reportNull$$$0(1);
    }
    return path;
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor == null) {
      $$$reportNull$$$0(2);
    }
    // Ruby-aware visitors get visitRName; any other visitor uses the generic traversal.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRName(this);
    } else
      super.accept(visitor);
  }

  /**
   * Replaces only the leaf that holds the name, so the surrounding reference structure stays as it
   * was; a first child of any other shape leaves the tree unchanged.
   */
  public void setName(String name) {
    RFName fName = PsiTreeUtil.getChildOfType(this, RFName.class);
    if (fName != null) {
      fName.replace(RubyElementFactory.createFNameFromText(this, name));
    } else {
      PsiElement nameElement = getFirstChild();
      // The replacement expression is built before the shape is known, so it is created even when
      // nothing is replaced.
      RExpression newName = RubyElementFactory.createExpressionFromText(this, name);
      if (nameElement instanceof RColonReference) {
        RPsiElement value = ((RColonReference) nameElement).getValue();
        // The value is replaced only when it is a constant; any other kind of value is left alone.
        if (value instanceof RConstant) {
          value.replace(newName);
        }
      } else if (nameElement instanceof RTopConstReference) {
        RConstant value = ((RTopConstReference) nameElement).getConstant();
        if (value != null) {
          value.replace(newName);
        }
      } else if (nameElement instanceof RConstant) {
        nameElement.replace(newName);
      }
    }
  }

  /**
   * Moves the offset to the name leaf that setName would replace, so navigation and highlighting
   * land on that leaf.
   */
  public int getTextOffset() {
    PsiElement fName = PsiTreeUtil.getChildOfType(this, RFName.class);
    if (fName != null) {
      return fName.getTextOffset();
    }
    PsiElement nameElement = getFirstChild();
    if (nameElement instanceof RColonReference) {
      RPsiElement value = ((RColonReference) nameElement).getValue();
      if (value != null) {
        return value.getTextOffset();
      }
    } else if (nameElement instanceof RTopConstReference) {
      RPsiElement value = ((RTopConstReference) nameElement).getConstant();
      if (value != null) {
        return value.getTextOffset();
      }
    }
    // A plain constant, or a reference with no value or constant, falls back to the start of this
    // element.
    return super.getTextOffset();
  }

  /**
   * Code 1 is the only return failure and throws IllegalStateException; codes 0 (astNode) and 2
   * (visitor) are argument failures and throw IllegalArgumentException.
   */
  private static void $$$reportNull$$$0(int i) {
    String format;
    switch (i) {
      case 1:
        format = "@NotNull method %s.%s must not return null";
        break;
      default:
        format = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
        break;
    }
    int i2;
    switch (i) {
      case 1:
        i2 = 2;
        break;
      default:
        i2 = 3;
        break;
    }
    Object[] objArr = new Object[i2];
    switch (i) {
      case 1:
        objArr[0] = "org/jetbrains/plugins/ruby/ruby/lang/psi/impl/controlStructures/names/RNameImpl";
        break;
      case 2:
        objArr[0] = "visitor";
        break;
      default:
        objArr[0] = "astNode";
        break;
    }
    switch (i) {
      case 1:
        objArr[1] = "getFQN";
        break;
      default:
        objArr[1] = "org/jetbrains/plugins/ruby/ruby/lang/psi/impl/controlStructures/names/RNameImpl";
        break;
    }
    switch (i) {
      case 1:
        break;
      case 2:
        objArr[2] = "accept";
        break;
      default:
        objArr[2] = "<init>";
        break;
    }
    String format2 = String.format(format, objArr);
    RuntimeException runtimeException;
    switch (i) {
      case 1:
        runtimeException = new IllegalStateException(format2);
        break;
      default:
        runtimeException = new IllegalArgumentException(format2);
        break;
    }
    throw runtimeException;
  }
}
