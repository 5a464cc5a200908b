/*
 * Base element type that binds each debug name to the Slim file type's language.
 */
package org.jetbrains.plugins.slim.psi;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.plugins.slim.SlimFileType;

class SlimElementType extends IElementType {
  SlimElementType(@NonNls final String debugName) {
    super(debugName, SlimFileType.SLIM.getLanguage());
  }
}
