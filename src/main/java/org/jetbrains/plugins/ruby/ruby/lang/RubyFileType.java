package org.jetbrains.plugins.ruby.ruby.lang;

import icons.RubyIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;

/**
 * Single shared instance for Ruby source files; the constructor is private so RUBY is the only one.
 */
public final class RubyFileType extends AbstractRubyFileType {
  /**
   * The constructor is private, so identity comparison with RUBY is enough.
   */
  public static final RubyFileType RUBY = new RubyFileType();
  /**
   * Extension without the leading dot.
   */
  @NonNls public static final String DEFAULT_EXTENSION = "rb";

  private RubyFileType() {
    super(RubyLanguage.INSTANCE);
  }

  @NotNull
  public String getName() {
    // A file type's name serves as its id and should stay unique and stable. getDescription gives
    // the shown text.
    return "Ruby";
  }

  @NotNull
  public String getDescription() {
    return RBundle.message("filetype.description.ruby");
  }

  @NotNull
  public String getDefaultExtension() {
    return DEFAULT_EXTENSION;
  }

  @NotNull
  public Icon getIcon() {
    return RubyIcons.Ruby.Ruby;
  }
}
