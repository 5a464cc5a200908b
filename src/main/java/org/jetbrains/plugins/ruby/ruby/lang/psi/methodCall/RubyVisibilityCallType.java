/*
 * Describes Ruby calls that set method visibility, turning their arguments into constant strings
 * and linking symbol or string arguments to the methods they name. A method definition passed as
 * an argument is stored as a fixed marker instead of its text. isMethodArg lets other code
 * recognize that marker among the evaluated strings.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import com.intellij.psi.PsiReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.MethodReference;
import org.jetbrains.plugins.ruby.ruby.codeInsight.values.StringValue;
import org.jetbrains.plugins.ruby.ruby.codeInsight.values.StringValueUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtilBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;

public class RubyVisibilityCallType extends RubyEvalCallType {
  /**
   * Stands in for any RMethod argument, such as a def written inline as the call's argument;
   * isMethodArg compares against it.
   */
  private final static String DEF_MARKER = ":::<def>";
  private final Visibility myVisibility;

  public RubyVisibilityCallType(@NonNls String debugName, Visibility visibility) {
    super(debugName);
    myVisibility = visibility;
  }

  public Visibility getVisibility() {
    return myVisibility;
  }

  @Override
  public boolean isCompatible(@NotNull RPossibleCall rPossibleCall) {
    // Accepts every call, whatever its arguments.
    return true;
  }

  @Override
  @NotNull
  public StringValue evaluateArgument(@NotNull RPsiElement element) {
    return
      StringValueUtil.createConstantStringValue(element instanceof RMethod ? DEF_MARKER : RubyPsiUtilBase.getElementText(element));
  }

  @Override
  public Collection<? extends PsiReference> createReferences(RPossibleCall rCall, List<RPsiElement> arguments) {
    final List<PsiReference> refs = new ArrayList<>();
    for (RPsiElement argument : arguments) {
      // Only symbols and string literals can name a method, so other arguments get no reference.
      if (!(argument instanceof RSymbol) && !(argument instanceof RStringLiteral)) continue;
      refs.add(new MethodReference(rCall, argument));
    }
    return refs;
  }

  public static boolean isMethodArg(String arg) {
    return DEF_MARKER.equals(arg);
  }
}
