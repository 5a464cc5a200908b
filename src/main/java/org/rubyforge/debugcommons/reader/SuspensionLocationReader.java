/*
 * Turns a location element into a RubySuspensionLocation. The location attribute is split on
 * commas into a list, and the numeric type attribute selects a RubySuspensionLocation.Type by
 * ordinal. readSuspensionLocation drives a single-use reader that must start on the location start
 * tag.
 */
package org.rubyforge.debugcommons.reader;

import com.intellij.openapi.util.text.StringUtil;

import java.io.IOException;
import java.util.List;

import org.rubyforge.debugcommons.model.RubySuspensionLocation;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class SuspensionLocationReader extends XmlStreamReader {
    private RubySuspensionLocation mySuspensionLocation;

    public SuspensionLocationReader(final XmlPullParser xpp) {
        super(xpp);
    }

    private void parse() throws IOException, XmlPullParserException {
        assert xpp.getName().equals("location");
        final int type = getAttributeIntValue("type");
        final String methods = getAttributeValue("location");
        // For example, location="foo,bar" yields the list [foo, bar].
        List<String> splittedMids = StringUtil.split(methods, ",");
        // Types 0 to 2 are accepted here, one more than the step variants reader allows.
        assert type == 0 || type == 1 || type == 2;
        mySuspensionLocation = new RubySuspensionLocation(splittedMids, RubySuspensionLocation.Type.values()[type]);
        ensureEndTag("location");
    }

    public static RubySuspensionLocation readSuspensionLocation(final XmlPullParser xpp) throws IOException, XmlPullParserException {
        final SuspensionLocationReader reader = new SuspensionLocationReader(xpp);
        reader.parse();
        return reader.mySuspensionLocation;
    }
}
