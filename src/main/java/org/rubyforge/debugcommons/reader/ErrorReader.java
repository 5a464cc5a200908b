package org.rubyforge.debugcommons.reader;

import com.intellij.openapi.diagnostic.Logger;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the debugger's error and message elements, which may come between the parts of an answer.
 */
public final class ErrorReader extends XmlStreamReader {
    private static final Logger LOG = Logger.getInstance(ErrorReader.class);

    /**
     * Made only to reuse nextEvent when moving past a logged message.
     */
    private ErrorReader(final XmlPullParser xpp) {
        super(xpp);
    }

    public static boolean isErrorOrMessage(final XmlPullParser xpp) throws XmlPullParserException {
        return xpp.getEventType() == XmlPullParser.START_TAG
               && ("error".equals(xpp.getName()) || "message".equals(xpp.getName()));
    }

    /** Reads the text of the error or message element the parser is on, leaving it on its end tag. */
    public static String readMessage(final XmlPullParser xpp) throws XmlPullParserException, IOException {
        final String tag = xpp.getName();
        final StringBuilder text = new StringBuilder();
        int event;
        while (!((event = xpp.next()) == XmlPullParser.END_TAG && tag.equals(xpp.getName()))) {
            // End of input inside a message means the connection ended. Throwing here keeps the
            // loop from running on at END_DOCUMENT.
            if (event == XmlPullParser.END_DOCUMENT) throw new IOException("the debugger closed the connection");
            // Only text events are kept; tags nested in the message add only their text.
            if (event == XmlPullParser.TEXT) text.append(xpp.getText());
        }
        return text.toString();
    }

    /**
     * When the parser is on an error or message element, logs its text and moves on to the next
     * tag after it; otherwise leaves the parser where it is.
     */
    public static void flushPossibleMessage(final XmlPullParser xpp) throws XmlPullParserException, IOException {
        // A loop, because several errors or messages can come one after another.
        while (isErrorOrMessage(xpp)) {
            final String tag = xpp.getName();
            final String text = readMessage(xpp);
            if ("error".equals(tag)) LOG.warn("debugger error: " + text);
            else LOG.info("debugger message: " + text);
            // Moves past the end tag onto the next start or end tag, which the loop then checks
            // again.
            new ErrorReader(xpp).nextEvent();
        }
    }
}
