/*
 * Lets the Ruby call-type registry recognise `gem` and `require_gem` calls and attach a
 * GemReference to the gem name given as the first argument. Both call types send reference
 * creation through one shared static helper, so the rule for what counts as a gem name lives in
 * one place. Only the `gem` call type also limits which calls it accepts, by requiring at least
 * one argument.
 */
package org.jetbrains.plugins.ruby.gem;

import com.intellij.psi.PsiReference;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RBaseString;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables.RConstantImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.EmptyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeProvider;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeRegistry;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyEvalCallType;

public class GemCallTypeProvider implements RubyCallTypeProvider {
    @NonNls
  public static final String GEM_COMMAND = "gem";
  @NonNls
  public static final String REQUIRE_GEM_COMMAND = "require_gem";

  /**
   * Yields at most one reference, built only from the first argument; any later arguments are
   * ignored. It returns an empty list when there are no arguments or when the first argument is
   * neither a string nor a dummy-identifier constant.
   */
  private static Collection<? extends PsiReference> createGemReference(RPossibleCall call, List<RPsiElement> args) {
    if (args.size() >= 1) {
      final RPsiElement gemName = args.get(0);
      // Since && binds tighter than ||, the dummy-identifier test applies only to constants: `gem
      // "rails"` passes through the string branch, while a plain constant argument passes only if
      // isDummyIdentifier is true for it.
      if (gemName instanceof RBaseString || gemName instanceof RConstantImpl && RConstantImpl.isDummyIdentifier(gemName)) {
        return Collections.singletonList(new GemReference(call, gemName));
      }
    }
    return Collections.emptyList();
  }

  public static final RubyCallType<Void> GEM_CALL = new EmptyCallType(GEM_COMMAND, true) {
    public Collection<? extends PsiReference> createReferences(RPossibleCall rCall, List<RPsiElement> args) {
      return createGemReference(rCall, args);
    }

    // A bare `gem` with no arguments is rejected here, so no reference is offered for it.
    public boolean isCompatible(@NotNull final RPossibleCall rPossibleCall) {
      return rPossibleCall.getArguments().size() > 0;
    }
  };

  public static final RubyCallType<List<String>> REQUIRE_GEM_CALL = new RubyEvalCallType(REQUIRE_GEM_COMMAND) {
    public Collection<? extends PsiReference> createReferences(RPossibleCall rCall, List<RPsiElement> args) {
      return createGemReference(rCall, args);
    }
  };
 
  public void registerCallTypes(RubyCallTypeRegistry registry) {
    registry.registerCallTypes(GEM_CALL, REQUIRE_GEM_CALL);
  }
}
