/*
 * Builds an ExpressionInfo from one expressionInfo element. readExpressionInfo creates a
 * single-use reader, and parse reads the incomplete, prompt and indent attributes, then calls
 * ensureEndTag for the same element before the result is handed back.
 */
package org.rubyforge.debugcommons.reader;

import com.intellij.openapi.util.text.StringUtil;

import java.io.IOException;

import org.rubyforge.debugcommons.model.ExpressionInfo;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ExpressionInfoReader extends XmlStreamReader {
    private ExpressionInfo expressionInfo;

    public ExpressionInfoReader(final XmlPullParser xpp) {
        super(xpp);
    }

    /**
     * The parser must already sit on the expressionInfo start tag, as the assertion requires.
     */
    private void parse() throws XmlPullParserException, IOException {
        assert xpp.getName().equals("expressionInfo");
        boolean incomplete = getAttributeBoolValue("incomplete");
        String promptType = getAttributeValue("prompt");
        int indent = getAttributeIntValue("indent");
        this.expressionInfo = new ExpressionInfo(
                incomplete,
                StringUtil.nullize(promptType),
                indent);
        ensureEndTag("expressionInfo");
    }

    public static ExpressionInfo readExpressionInfo(final XmlPullParser xpp) throws IOException, XmlPullParserException {
        final ExpressionInfoReader reader = new ExpressionInfoReader(xpp);
        reader.parse();
        return reader.expressionInfo;
    }
}
