/*
 * ArgumentInfo that also carries an argument's default value as text. The value is passed to the
 * constructor next to the name and type, and may be null.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods;

import com.intellij.util.io.StringRef;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RArgumentInfoWithDefaultArgs extends ArgumentInfo {
  private final String myDefValue;

  public RArgumentInfoWithDefaultArgs(@NotNull StringRef name, @Nullable String defValue, Type type) {
    super(name, type);
    myDefValue = defValue;
  }

  @Nullable
  public String getDefaultValue() {
    return myDefValue;
  }
}
