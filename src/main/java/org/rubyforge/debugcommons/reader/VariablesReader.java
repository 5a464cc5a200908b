/*
 * Turns one element of the debugger's answer into an array of RubyVariableInfo, one per variable
 * child, in document order. readVariables builds a reader for the tag variables, and parse walks
 * that element's children, skipping error and message elements through ErrorReader. readVariable
 * keeps the known attributes as fields and every other attribute in an ordered map, then looks
 * inside the variable for key and value children. When both appear, the entry becomes a
 * RubyHashItemInfo. The parser must start on the opening tag and is left on the matching closing
 * tag.
 */
package org.rubyforge.debugcommons.reader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.rubyforge.debugcommons.model.RubyHashItemInfo;
import org.rubyforge.debugcommons.model.RubyVariableInfo;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the variable elements inside the element of the given tag. A variable holding key and
 * value elements is a hash entry whose key is an object.
 */
public class VariablesReader extends XmlStreamReader {
    /**
     * Attribute names that get fields of their own; any other attribute of a variable goes into
     * its additional tags.
     */
    private static final Set<String> KNOWN = Set.of("name", "kind", "value", "type", "hasChildren", "objectId");

    private final String myTag;
    protected RubyVariableInfo[] variables;

    protected VariablesReader(final XmlPullParser xpp, @NotNull final String tag) {
        super(xpp);
        myTag = tag;
    }

    protected void parse() throws XmlPullParserException, IOException {
        // Precondition: the parser sits on the start tag of this reader's element.
        assert myTag.equals(xpp.getName()) : xpp.getName() + " encountered";
        final List<RubyVariableInfo> result = new ArrayList<>();
        while (!(nextEvent() == XmlPullParser.END_TAG && myTag.equals(xpp.getName()))) {
            ErrorReader.flushPossibleMessage(xpp);
            // A message can be the element's last child, and flushing it moves the parser on to
            // the closing tag. Without this check, the loop condition would call nextEvent again
            // and read past the end of the element.
            if (xpp.getEventType() == XmlPullParser.END_TAG && myTag.equals(xpp.getName())) break;
            if (xpp.getEventType() == XmlPullParser.START_TAG && "variable".equals(xpp.getName())) {
                result.add(readVariable());
            }
        }
        // An element with no variable children yields an empty array, never null.
        variables = result.toArray(new RubyVariableInfo[0]);
    }

    private RubyVariableInfo readVariable() throws XmlPullParserException, IOException {
        // Attributes are read now, while the parser is still on the variable's start tag. An
        // absent attribute gives null, and an absent hasChildren gives false.
        final String name = getAttributeValue("name");
        final String kind = getAttributeValue("kind");
        final String value = getAttributeValue("value");
        final String type = getAttributeValue("type");
        final boolean hasChildren = getAttributeBoolValue("hasChildren");
        final String objectId = getAttributeValue("objectId");
        // LinkedHashMap keeps unknown attributes in the order they appear on the element.
        final Map<String, String> tags = new LinkedHashMap<>();
        for (int i = 0; i < xpp.getAttributeCount(); i++) {
            if (!KNOWN.contains(xpp.getAttributeName(i))) tags.put(xpp.getAttributeName(i), xpp.getAttributeValue(i));
        }
        RubyVariableInfo key = null;
        RubyVariableInfo val = null;
        // Walks the variable's children up to its own end tag; nextEvent skips text, and the check
        // below ignores end tags.
        while (!(nextEvent() == XmlPullParser.END_TAG && "variable".equals(xpp.getName()))) {
            if (xpp.getEventType() != XmlPullParser.START_TAG) continue;
            final String part = xpp.getName();
            if ("key".equals(part) || "value".equals(part)) {
                // Key and value children keep only the known attributes; their additional-tags map
                // is null.
                final RubyVariableInfo info = new RubyVariableInfo(
                        getAttributeValue("name"), getAttributeValue("kind"), getAttributeValue("value"),
                        getAttributeValue("type"), getAttributeBoolValue("hasChildren"), getAttributeValue("objectId"), null);
                if ("key".equals(part)) key = info; else val = info;
                // ensureEndTag skips anything nested in the key or value, so the next nextEvent
                // does not mistake a nested end tag for the variable's.
                ensureEndTag(part);
            } else {
                ensureEndTag(part);
            }
        }
        // Only a key and a value together make a hash item; a lone key or value is dropped and a
        // plain info is returned.
        if (key != null && val != null) {
            return new RubyHashItemInfo(name, kind, value, type, hasChildren, objectId, tags, key, val);
        }
        return new RubyVariableInfo(name, kind, value, type, hasChildren, objectId, tags);
    }

    public static RubyVariableInfo[] readVariables(final XmlPullParser xpp) throws IOException, XmlPullParserException {
        final VariablesReader reader = new VariablesReader(xpp, "variables");
        reader.parse();
        return reader.variables;
    }
}
