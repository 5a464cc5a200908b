/*
 * PSI contract for a parameter list: its RArgument elements, their ArgumentInfo summaries (with a
 * flag for optional ones), an argument's position, a printable form and adding a parameter by
 * name, type and required flag.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public interface RArgumentList extends RPsiElement {
  @NotNull
  List<RArgument> getArguments();

  @NotNull
  List<ArgumentInfo> getArgumentInfos();

  @NotNull
  List<ArgumentInfo> getArgumentInfos(boolean withOptional);

  int getArgNumber(@NotNull RArgument argument);

  @NotNull
  String getPresentableName(boolean withTypes);

  int addParameter(@NotNull String name, @NotNull ArgumentInfo.Type type, boolean required);
}
