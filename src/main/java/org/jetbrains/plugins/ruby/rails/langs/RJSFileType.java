package org.jetbrains.plugins.ruby.rails.langs;

import icons.RubyIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.AbstractRubyFileType;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;

/**
 * Rails RJS template (Ruby that writes JavaScript): a view whose body is plain Ruby, so it is lexed and parsed as Ruby.
 */
public final class RJSFileType extends AbstractRubyFileType {
  /**
   * The only instance; the constructor is private.
   */
  public static final RJSFileType RJS = new RJSFileType();
  @NonNls public static final String DEFAULT_EXTENSION = "rjs";

  private RJSFileType() {
    super(RubyLanguage.INSTANCE);
  }

  @NotNull
  @Override
  public String getName() {
    // The name that tells this file type apart from the others registered.
    return "RJS";
  }

  @NotNull
  @Override
  public String getDescription() {
    return "Rails RJS template (Ruby that writes JavaScript)";
  }

  @NotNull
  @Override
  public String getDefaultExtension() {
    return DEFAULT_EXTENSION;
  }

  @NotNull
  @Override
  public Icon getIcon() {
    return RubyIcons.Rails.Rjs;
  }
}
