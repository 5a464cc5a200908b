package org.rubyforge.debugcommons.reader;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Base of the readers of the debugger's answers: each is handed a parser on an element's start tag
 * and leaves it on that element's end tag.
 */
public abstract class XmlStreamReader {
    protected final XmlPullParser xpp;

    protected XmlStreamReader(final XmlPullParser xpp) {
        this.xpp = xpp;
    }

    protected String getAttributeValue(final String name) {
        return xpp.getAttributeValue(null, name);
    }

    protected int getAttributeIntValue(final String name) {
        final String value = getAttributeValue(name);
        // A missing or empty attribute gives 0; any other text that is not a number throws
        // NumberFormatException.
        return value == null || value.isEmpty() ? 0 : Integer.parseInt(value.trim());
    }

    protected boolean getAttributeBoolValue(final String name) {
        // True only for "true" in any letter case; a missing attribute gives false.
        return Boolean.parseBoolean(getAttributeValue(name));
    }

    /** Moves to the next start or end tag, skipping text. */
    protected int nextEvent() throws XmlPullParserException, IOException {
        int event;
        do {
            event = xpp.next();
        } while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG && event != XmlPullParser.END_DOCUMENT);
        if (event == XmlPullParser.END_DOCUMENT) {
            throw new IOException("the debugger closed the connection");
        }
        return event;
    }

    /** Moves on to the end tag of the named element, skipping any elements nested in it. */
    protected void ensureEndTag(final String name) throws XmlPullParserException, IOException {
        // Returns at once if the parser already sits on the named end tag, as after an empty
        // element.
        if (xpp.getEventType() == XmlPullParser.END_TAG && name.equals(xpp.getName())) return;
        int depth = 0;
        while (true) {
            final int event = nextEvent();
            // Depth counts elements opened inside the named one; an end tag at depth 0 must be the
            // named one.
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (depth > 0) {
                depth--;
            } else if (name.equals(xpp.getName())) {
                return;
            } else {
                // An end tag of another name at depth 0 means the parser was not inside the named
                // element.
                throw new XmlPullParserException("</" + name + "> expected, </" + xpp.getName() + "> found");
            }
        }
    }
}
