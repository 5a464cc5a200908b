/*
 * Adds a settings page with one checkbox that reads and writes the RDoc-highlighting-in-comments
 * flag of the shared RubyEditorOptions instance, the same instance the page is built on.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.lineMarkers;

import com.intellij.openapi.options.BeanConfigurable;
import com.intellij.openapi.util.Getter;

import org.jetbrains.plugins.ruby.ruby.actions.editor.RubyEditorOptions;

public class RubyEditorAppearanceConfigurable extends BeanConfigurable<RubyEditorOptions> {
  public RubyEditorAppearanceConfigurable() {
    super(RubyEditorOptions.getInstance());

    checkBox("Highlight RDoc and ruby syntax in comments",
                                            (Getter<Boolean>)getInstance()::isHighlightRDocInComments,
                                            getInstance()::setHighlightRDocInComments);
  }
}
