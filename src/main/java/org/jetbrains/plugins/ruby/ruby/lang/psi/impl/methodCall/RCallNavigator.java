package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public class RCallNavigator {
  private RCallNavigator() {
  }

  /**
   * The call whose command is the element (the foo of foo(1)).
   */
  @Nullable
  public static RCall getByCommand(@Nullable final PsiElement element) {
    final PsiElement parent = element != null ? element.getParent() : null;
    // Only the command element itself counts, not its arguments or receiver.
    return parent instanceof RCall && ((RCall)parent).getPsiCommand() == element ? (RCall)parent : null;
  }

  /**
   * The call that has the element among its arguments; an element of a hash argument written
   * without braces (foo a: 1) counts as an argument too.
   */
  @Nullable
  public static RCall getByRArgument(@Nullable final PsiElement element) {
    if (element == null) {
      return null;
    }
    PsiElement parent = element.getParent();
    // The hash list itself is then looked up as the argument. This climbs one level only: an assoc
    // list inside an assoc list is not climbed.
    if (parent instanceof RAssocList && !(element instanceof RAssocList)) {
      final RCall call = getByRArgument(parent);
      if (call != null) {
        return call;
      }
    }
    return parent instanceof RListOfExpressions ? getByRListOfExpressions((RListOfExpressions)parent) : null;
  }

  /**
   * The call whose first argument is the element.
   */
  @Nullable
  public static RCall getByFirstRArgument(@Nullable final PsiElement element) {
    final RCall call = getByRArgument(element);
    if (call == null) {
      return null;
    }
    final List<RPsiElement> arguments = call.getArguments();
    return !arguments.isEmpty() && arguments.get(0) == element ? call : null;
  }

  /**
   * The call whose argument list is the list.
   */
  @Nullable
  public static RCall getByRListOfExpressions(@Nullable final RListOfExpressions list) {
    final PsiElement parent = list != null ? list.getParent() : null;
    // The list must be the call's own argument list, not another list nested under the call.
    return parent instanceof RCall && ((RCall)parent).getCallArguments() == list ? (RCall)parent : null;
  }
}
