/*
 * Collects the step variants listed inside a variants element into an array. readStepVariants
 * creates a single-use reader and calls parse, which must start with the parser on the variants
 * start tag and advances until the matching end tag. Each variant element supplies its text, id
 * and numeric type, and the type picks a RubySuspensionLocation.Type by position.
 */
package org.rubyforge.debugcommons.reader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.rubyforge.debugcommons.Util;
import org.rubyforge.debugcommons.model.RubyStepVariant;
import org.rubyforge.debugcommons.model.RubySuspensionLocation;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class StepVariantsReader extends XmlStreamReader {

    private RubyStepVariant[] myVariants;

    public StepVariantsReader(final XmlPullParser xpp) {
        super(xpp);
    }

    private void parse() throws XmlPullParserException, IOException {
        final List<RubyStepVariant> variants = new ArrayList<RubyStepVariant>();
        assert xpp.getName().equals("variants");
        // reading variant entries till the closing </variants> tag
        while (!(nextEvent() == XmlPullParser.END_TAG && "variants".equals(xpp.getName()))) {
            ErrorReader.flushPossibleMessage(xpp);
            // The end tag is rechecked after flushPossibleMessage, so a closing variants tag
            // reached during that call ends the loop instead of failing the variant assertion.
            if (Util.isEndTag(xpp, "variants")) break;
            assert xpp.getName().equals("variant") : xpp.getName() + " encountered";
            final String text = getAttributeValue("text");
            final int id = getAttributeIntValue("id");
            final int type = getAttributeIntValue("type");
            assert type == 0 || type == 1;
            variants.add(new RubyStepVariant(
                    text,
                    RubySuspensionLocation.Type.values()[type],
                    id));
            ensureEndTag("variant");
        }
        // An empty variants element skips the loop and gives a zero-length array, not null.
        myVariants = variants.toArray(new RubyStepVariant[0]);
    }

    public static RubyStepVariant[] readStepVariants(final XmlPullParser xpp) throws IOException, XmlPullParserException {
        final StepVariantsReader reader = new StepVariantsReader(xpp);
        reader.parse();
        return reader.myVariants;
    }
}
