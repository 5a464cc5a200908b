/*
 * A fake PSI element for an attribute declared through a call, presented as an instance variable
 * with the variable icon. One trailing '=' is removed from the given name, so "foo=" and "foo"
 * become the same name "foo".
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure;

import com.intellij.openapi.util.text.StringUtil;

import icons.RubyIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public class AttributeFakePsiElement extends ArgumentFakePsiElement {

  public AttributeFakePsiElement(@NotNull String argumentName, @NotNull RCall call) {
    // Trimming makes a setter-style name such as "foo=" equal to "foo", so both match the same
    // arguments and compare equal.
    super(call, StringUtil.trimEnd(argumentName, '='));
  }

  @Nullable
  @Override
  public String getTypeName() {
    return RBundle.message("instance.variable");
  }

  @Nullable
  public Icon getIcon() {
    return RubyIcons.Ruby.Nodes.Variable;
  }
}
