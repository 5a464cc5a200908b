/*
 * Reads one variable element whose tag name the caller supplies, reusing VariablesReader parsing
 * and returning the single collected RubyVariableInfo.
 */
package org.rubyforge.debugcommons.reader;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.rubyforge.debugcommons.model.RubyVariableInfo;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SpecialVariableReader extends VariablesReader {

    private SpecialVariableReader(final XmlPullParser xpp, @NotNull final String tag) {
        super(xpp, tag);
    }

    public static RubyVariableInfo readVariable(final XmlPullParser xpp, @NotNull final String tag) throws IOException, XmlPullParserException {
        final SpecialVariableReader reader = new SpecialVariableReader(xpp, tag);
        reader.parse();
        // Exactly one variable is expected; with assertions off, an empty result makes the index
        // below throw ArrayIndexOutOfBoundsException.
        assert reader.variables.length == 1;
        return reader.variables[0];
    }
}
