package org.jetbrains.plugins.ruby.ruby.lang.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.RubyFileType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;

/**
 * Base element type for ruby leafs and composite elements.
 */
public class RubyElementType extends IElementType {
  @Nullable
  protected Function<? super ASTNode, ? extends PsiElement> myPsiElementClass;

  @Nullable
  protected String myRealText;

  public RubyElementType(String debugName, Function<? super ASTNode, ? extends PsiElement> elementClass) {
    this(debugName, null, elementClass);
  }

  /**
   * @param debugName        Debug label for this element type
   * @param realText         Real text for this element type. If it is null {@link #toString()} will be invoked
   *                         for real text determination
   * @param elementClass     Class of psi element, represented by this element type. in case of {@code null} value,
   *                         {@link RPsiElementBaseImpl} will be used for instantiating element node.
   */
  public RubyElementType(final String debugName, final String realText, Function<? super ASTNode, ? extends PsiElement> elementClass) {
    super(debugName, RubyFileType.RUBY.getLanguage());
    myRealText = realText;
    myPsiElementClass = elementClass;
  }

  @NotNull
  public PsiElement createElement(@NotNull ASTNode node) {
    // Types without a factory get the generic base implementation.
    if (!isSignificantRubyPsiElement()) {
      return new RPsiElementBaseImpl(node);
    }

    // Non-null here because isSignificantRubyPsiElement() returned true.
    return myPsiElementClass.apply(node);
  }

  /**
   * Returns true for elements representing constructions, i.e. elements requiring PSI.
   * Note, that compound PSI elements, such as Kernel methods calls, should be marked with this flag.
   * <BR>
   * {@link #myPsiElementClass} must be specified in case of returning {@code true} from this
   * method.
   *
   * @return true element will be constructed as a PSI adapter {@link com.intellij.psi.PsiElement},
   *         {@code false} - {@link com.intellij.psi.tree.IElementType} will be used as ASTNode type.
   */
  public boolean isSignificantRubyPsiElement() {
    // A non-null factory is the only thing that makes a type significant.
    return myPsiElementClass != null;
  }

  /**
   * Falls back to the debug name when no real text was given.
   */
  public String getRealText() {
    return myRealText != null ? myRealText : toString();
  }
}
