package org.rubyforge.debugcommons.model;

/**
 * A call or block on the current line that smart step into can enter.
 */
public final class RubyStepVariant {
    private final String myText;
    private final RubySuspensionLocation.Type myType;
    /**
     * Identifies the variant among those of the line; kept as the debugger gave it.
     */
    private final int myId;

    public RubyStepVariant(final String text, final RubySuspensionLocation.Type type, final int id) {
        myText = text;
        myType = type;
        myId = id;
    }

    public String getText() {
        return myText;
    }

    public RubySuspensionLocation.Type getType() {
        return myType;
    }

    public int getId() {
        return myId;
    }
}
