/*
 * Declares a restartable lexer that yields token strings with offsets and a state over a buffer
 * range.
 */
package org.jetbrains.plugins.ruby.rails.actions.generators.lexer;

import java.io.IOException;

public interface GeneratorLexer {

    String advance() throws IOException ;
    int yystate();

    int getTokenStart();
    int getTokenEnd();

    void reset(CharSequence buffer, int start, int end, int initialState);

}
