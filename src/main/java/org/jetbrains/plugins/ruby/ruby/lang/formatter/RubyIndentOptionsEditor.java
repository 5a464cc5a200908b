package org.jetbrains.plugins.ruby.ruby.lang.formatter;

import com.intellij.application.options.IndentOptionsEditor;

/**
 * Edits the tab size, indent and use of tabs of Ruby code.
 */
public class RubyIndentOptionsEditor extends IndentOptionsEditor {
}
