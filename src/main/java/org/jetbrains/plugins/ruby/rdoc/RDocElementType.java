package org.jetbrains.plugins.ruby.rdoc;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NonNls;

/**
 * Element type in the RDoc language that records itself in ALL, so ALL holds every RDoc element
 * type constructed so far.
 */
public class RDocElementType extends IElementType {
  public static TokenSet ALL = TokenSet.EMPTY;

  public RDocElementType(@NonNls final String debugName) {
    super(debugName, RDocFileType.RDOC.getLanguage());
    // orSet returns a new set, and the static field is reassigned to it each time.
    ALL = TokenSet.orSet(ALL, TokenSet.create(this));
  }
}
