package org.rubyforge.debugcommons.model;

/**
 * The debugger's view of a console input: whether it is incomplete, and the prompt and indent for
 * the next line.
 */
public final class ExpressionInfo {
    private final boolean myIncomplete;
    private final String myPromptType;
    /**
     * Kept as the debugger sent it; a negative or odd value is not checked.
     */
    private final int myIndent;

    /**
     * Immutable: one debugger answer gives one instance.
     */
    public ExpressionInfo(final boolean incomplete, final String promptType, final int indent) {
        myIncomplete = incomplete;
        myPromptType = promptType;
        myIndent = indent;
    }

    public boolean isIncomplete() {
        return myIncomplete;
    }

    public String getPromptType() {
        return myPromptType;
    }

    public int getIndent() {
        return myIndent;
    }
}
