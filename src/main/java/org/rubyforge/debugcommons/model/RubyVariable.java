package org.rubyforge.debugcommons.model;

/**
 * A variable of a frame, or a child of another variable (an instance variable, an element).
 */
public final class RubyVariable {
    private final RubyVariableInfo myInfo;
    private final RubyFrame myFrame;
    private final RubyVariable myParent;
    private final RubyValue myValue;

    public RubyVariable(final RubyVariableInfo info, final RubyFrame frame) {
        this(info, frame, null);
    }

    public RubyVariable(final RubyVariableInfo info, final RubyVariable parent) {
        // A child takes its parent's frame, so its children are read through the same thread's
        // proxy.
        this(info, parent.getFrame(), parent);
    }

    private RubyVariable(final RubyVariableInfo info, final RubyFrame frame, final RubyVariable parent) {
        myInfo = info;
        myFrame = frame;
        myParent = parent;
        // Each variable makes exactly one value, here, and it is never replaced.
        myValue = new RubyValue(this);
    }

    public String getName() {
        return myInfo.getName();
    }

    public RubyVariableInfo getVariableInfo() {
        return myInfo;
    }

    public RubyValue getValue() {
        return myValue;
    }

    public RubyFrame getFrame() {
        return myFrame;
    }

    public RubyVariable getParent() {
        return myParent;
    }

    public String getObjectId() {
        return myInfo.getObjectId();
    }

    /** A hash item is a variable whose parent is a Hash. */
    public boolean isHashValue() {
        // Only the parent's type name is compared, and only against exactly "Hash"; a parent whose
        // type reads otherwise does not count.
        return myParent != null && "Hash".equals(myParent.getVariableInfo().getType());
    }

    /** The name and the value's text on one line, as a watch shows it. */
    public String getCompactValue() {
        // A null value is shown as nil, e.g. "x = nil".
        final String value = myInfo.getValue() == null ? "nil" : myInfo.getValue();
        return myInfo.getName() + " = " + value;
    }

    @Override
    public String toString() {
        return getCompactValue();
    }
}
