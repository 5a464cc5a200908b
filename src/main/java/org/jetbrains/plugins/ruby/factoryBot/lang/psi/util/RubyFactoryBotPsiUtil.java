/*
 * Reads parts of a FactoryBot definition call straight from its PSI, without stubs: the first
 * argument as the model name, and the `aliases` option either as the whole assoc or as its value
 * elements. Single-alias lookup builds on the element list and matches on each element's evaluated
 * string or symbol value.
 */
package org.jetbrains.plugins.ruby.factoryBot.lang.psi.util;

import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.interpret.RubyInterpretUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;

/**
 * <b>WARN:</b> Consider using stubs to optimize code performance.
 */
public final class RubyFactoryBotPsiUtil {
  private static final String OPTION_ALIASES = "aliases";

  private RubyFactoryBotPsiUtil() {
  }

  @Nullable
  public static RPsiElement getModelAliasElement(@NotNull RPossibleCall call, @NotNull String name) {
    // Returns the first alias whose string or symbol value equals name; elements that evaluate to
    // null or to another value are skipped, and null comes back if none match.
    return ContainerUtil.find(getModelAliasElements(call), element ->
        name.equals(RubyInterpretUtil.evaluateStringOrSymbolElement(element))
    );
  }

  @NotNull
  public static List<? extends RPsiElement> getModelAliasElements(@NotNull RPossibleCall call) {
    // A null result when the option is absent becomes an empty list, so callers can iterate
    // without a null check.
    return ObjectUtils.coalesce(RubyInterpretUtil.getOptionValueElements(call, OPTION_ALIASES), Collections.emptyList());
  }

  @Nullable
  public static RAssoc getModelAliasesAssocElement(@NotNull RPossibleCall call) {
    return RubyInterpretUtil.getOptionAssocElement(call, OPTION_ALIASES);
  }

  @Nullable
  public static RPsiElement getModelNameElement(@NotNull RPossibleCall call) {
    // Null when the call has no arguments.
    return ContainerUtil.getFirstItem(call.getArguments());
  }
}
