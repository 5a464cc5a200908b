/*
 * Turns a name-like syntax element into a qualified name. A recursive walk flattens references,
 * class objects, grouped expressions, symbols, plain string literals and method names into ordered
 * segments. createFQN joins the segments' texts, marking dot-separated parts and top-level
 * constants, and builds either a parsed path or, in constant mode, one name holding the whole
 * text.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RClassObject;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RGroupedExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RTopConstReference;

public class RNameUtilCore {
  @NonNls
  public static final String SYMBOL_DELIMITER = RubyTokenTypes.tCOLON2.toString();

  @NotNull
  private static List<? extends PsiElement> getPsiPathRec(@Nullable PsiElement elt) {
    // A null receiver or value contributes no segments to a concatenated path; any unlisted
    // element type becomes a single segment.
    if (elt == null) return Collections.emptyList();
    final PsiElement firstChild = elt.getFirstChild();

    if (elt instanceof RName) {
      // A method's name may have distinct first and last children; both are walked in order, and a
      // single child is not added twice.
      if (elt.getParent() instanceof RMethod) {
        List<? extends PsiElement> result = getPsiPathRec(firstChild);
        PsiElement secondChild = elt.getLastChild();
        if (firstChild != secondChild) result = ContainerUtil.concat(result, getPsiPathRec(secondChild));
        return result;
      }

      return getPsiPathRec(firstChild);
    }
    else if (elt instanceof RClassObject) {
      return getPsiPathRec(((RClassObject)elt).getExpression());
    }
    else if (elt instanceof RGroupedExpression) {
      return getPsiPathRec(((RGroupedExpression)elt).getExpression());
    }
    else if (elt instanceof RReference) {
      final RReference ref = (RReference)elt;
      // Receiver segments come first, so A::B::C flattens to A, B, C.
      return ContainerUtil.concat(getPsiPathRec(ref.getReceiver()), getPsiPathRec(ref.getValue()));
    }
    else if (elt instanceof RTopConstReference) {
      // Only the constant is kept; createFQN restores the leading :: because this constant's
      // parent is the top constant reference.
      return Collections.singletonList(((RTopConstReference)elt).getConstant());
    }
    else if (elt instanceof RSymbol) {
      return getPsiPathRec(((RSymbol)elt).getContent());
    }
    else if (elt instanceof RStringLiteral && !((RStringLiteral)elt).hasExpressionSubstitutions()) {
      return ((RStringLiteral)elt).getPsiContent();
    }

    return Collections.singletonList(elt);
  }


  @NotNull
  public static FQN getPath(@Nullable PsiElement elt) {
    return createFQN(elt, /*constantMode:*/ false);
  }

  /**
   * @param constantMode -- if true, the whole path text is kept as a single name
   */
  @NotNull
  public static FQN createFQN(@Nullable PsiElement elt, final boolean constantMode) {
    final StringBuilder b = new StringBuilder();

    for (PsiElement e : getPsiPathRec(elt)) {
      if (b.length() > 0) {
        // The separator depends on the segment's previous sibling: a dot token gives a.b, anything
        // else gives A::B.
        b.append(isDot(e.getPrevSibling()) ? "." : "::");
      }
      if (e.getParent() instanceof RTopConstReference) {
        b.append("::");
      }
      b.append(e.getText());
    }

    final String text = b.toString();

    // An empty path, or a bare top-level marker with no name, is invalid.
    if (text.isEmpty() || text.equals("::")) {
      return FQN.INVALID;
    }

    if (constantMode) {
      // Constant mode keeps, e.g., A::B as one name instead of splitting it into A and B.
      return FQN.Builder.create(Collections.singletonList(text), false);
    }

    return FQN.Builder.fromString(text);
  }

  private static boolean isDot(PsiElement elt) {
    return elt instanceof LeafPsiElement && ((LeafPsiElement)elt).getElementType() == RubyTokenTypes.tDOT;
  }
}
