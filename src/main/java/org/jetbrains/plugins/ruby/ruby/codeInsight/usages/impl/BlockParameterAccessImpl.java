/*
 * Describes a block parameter and works out its type. Registered RubyTypeProvider extensions are
 * asked first, in list order, with the parameter and the element that owns the block. Only if all
 * of them return null does it fall back to a YARD annotation in the parameter's comments.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl;

import com.intellij.psi.util.PsiTreeUtil;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RubyCommentsHelper;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RubyTypeProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.SerializableType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.BlockParameterAccess;
import org.jetbrains.plugins.ruby.ruby.lang.documentation.RubyCommentsUtil;
import org.jetbrains.plugins.ruby.ruby.lang.documentation.RubyDocumentationMarkupUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgumentList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;

public class BlockParameterAccessImpl extends AccessImpl implements BlockParameterAccess {
  @NotNull
  private final RArgumentList myBlockVariables;
  @Nullable
  private final String myHelpWithoutLeadingSharps;

  public BlockParameterAccessImpl(@NotNull RPsiElement usage, @NotNull RArgumentList blockVariables) {
    super(usage);
    myBlockVariables = blockVariables;
    // Comments are taken from the usage element itself, not from the argument list, and are
    // stripped once here.
    myHelpWithoutLeadingSharps = RubyDocumentationMarkupUtil.unsharpText(
      RubyCommentsUtil.joinComments(RubyCommentsUtil.getPsiComments(usage)));
  }

  @Override
  public RType getType() {
    RPsiElement scope = getScope();
    for (RubyTypeProvider provider : RubyTypeProvider.EP_NAME.getExtensionList()) {
      RType type = provider.getBlockParameterType(getElement(), scope);
      // The first non-null provider result wins, and later providers are not consulted.
      if (type != null) return type;
    }

    // Without comment text the result is the empty type rather than null; a comment with no
    // matching annotation still yields null.
    if (myHelpWithoutLeadingSharps == null) return REmptyType.INSTANCE;
    SerializableType type =
      RubyCommentsHelper.extractYARDVariableTypeAnnotationFromComment(myHelpWithoutLeadingSharps, getElement().getName(), false);
    return type != null ? type.getType(getElement().getProject(), getElement()) : null;
  }

  @Override
  @NotNull
  public RPsiElement getScope() {
    // Walks up from the argument list to the nearest enclosing RCodeBlock and returns that block's
    // parent; requireNonNull throws NullPointerException with the given message if no code block
    // encloses the list.
    return (RPsiElement)Objects.requireNonNull(
        PsiTreeUtil.getParentOfType(myBlockVariables, RCodeBlock.class),
        "Guaraneed by parser: the parent is CodeBlock"
    ).getParent();
  }
}
