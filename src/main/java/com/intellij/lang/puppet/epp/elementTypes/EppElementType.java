/*
 * Element type bound to the EPP language, from which the EPP token and block types are built by
 * debug name.
 */
package com.intellij.lang.puppet.epp.elementTypes;

import com.intellij.lang.puppet.epp.EppLanguage;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

public class EppElementType extends IElementType {
  public EppElementType(@NotNull String debugName) {
    super(debugName, EppLanguage.INSTANCE);
  }
}
