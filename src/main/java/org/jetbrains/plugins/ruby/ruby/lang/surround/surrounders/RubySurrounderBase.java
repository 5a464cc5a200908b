package org.jetbrains.plugins.ruby.ruby.lang.surround.surrounders;

public abstract class RubySurrounderBase {
}
