package org.jetbrains.plugins.ruby.ruby.lang.formatter.models.wrap;

/*
Represents marker interface, so use instanceof for check.
*/
public interface RWrapLastChild {
}
