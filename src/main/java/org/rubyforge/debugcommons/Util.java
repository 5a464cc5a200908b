package org.rubyforge.debugcommons;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Small helpers for the pull parser that reads the debugger's answers.
 */
public final class Util {
    private Util() {
    }

    /**
     * The parser's current event is read as is; nothing is advanced.
     */
    public static boolean isEndTag(final XmlPullParser xpp, final String name) throws XmlPullParserException {
        // The name is the receiver, so events without a name, like text, give false instead of
        // failing.
        return xpp.getEventType() == XmlPullParser.END_TAG && name.equals(xpp.getName());
    }

    public static boolean isStartTag(final XmlPullParser xpp, final String name) throws XmlPullParserException {
        return xpp.getEventType() == XmlPullParser.START_TAG && name.equals(xpp.getName());
    }

    /** Moves the parser to the next start tag and returns its name, or null at the end of the input. */
    public static String nextStartTag(final XmlPullParser xpp) throws XmlPullParserException, IOException {
        int event;
        // The current event is never checked, so a parser already on a start tag moves past it to
        // the next one.
        do {
            event = xpp.next();
        } while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT);
        return event == XmlPullParser.START_TAG ? xpp.getName() : null;
    }
}
