package org.jetbrains.plugins.ruby.rdoc.lexer;

/**
 * Holds the two flags the generated scanner consults; the reader is supplied later through reset.
 */
public class RDocFlexLexer extends _RDocLexer {
  public RDocFlexLexer(boolean commentsAllowed, boolean leadSharpsRemoved) {
    super(null);
    myCommentsAllowed = commentsAllowed;
    myLeadSharpsRemoved = leadSharpsRemoved;
  }

  @Override
  public void reset(CharSequence buffer, int start, int end, int initialState) {
    // Callers must always start from state 0; the real start state is picked here from the flag.
    assert initialState == 0;
    // start in a different lexer state when leading sharps are already removed
    super.reset(buffer, start, end, myLeadSharpsRemoved ? LINE_START : YYINITIAL);
  }
}
