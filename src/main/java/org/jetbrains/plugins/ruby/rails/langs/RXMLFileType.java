package org.jetbrains.plugins.ruby.rails.langs;

import icons.RubyIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.AbstractRubyFileType;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;

/**
 * Rails Builder template (Ruby that writes XML): a view whose body is plain Ruby, so it is lexed and parsed as Ruby.
 */
public final class RXMLFileType extends AbstractRubyFileType {
  /**
   * The only instance; the constructor is private.
   */
  public static final RXMLFileType RXML = new RXMLFileType();
  @NonNls public static final String DEFAULT_EXTENSION = "rxml";

  private RXMLFileType() {
    super(RubyLanguage.INSTANCE);
  }

  @NotNull
  @Override
  public String getName() {
    // The name that tells this file type apart from the others registered.
    return "RXML";
  }

  @NotNull
  @Override
  public String getDescription() {
    return "Rails Builder template (Ruby that writes XML)";
  }

  @NotNull
  @Override
  public String getDefaultExtension() {
    return DEFAULT_EXTENSION;
  }

  @NotNull
  @Override
  public Icon getIcon() {
    return RubyIcons.Rails.Rxml;
  }
}
