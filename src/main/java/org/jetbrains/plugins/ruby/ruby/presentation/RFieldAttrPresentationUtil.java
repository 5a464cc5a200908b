package org.jetbrains.plugins.ruby.ruby.presentation;

import com.intellij.ui.LayeredIcon;

import icons.RubyIcons;

/**
 * Builds three shared layered icons for attribute readers, writers and accessors. Each puts the
 * variable icon at layer 0.
 */
public class RFieldAttrPresentationUtil {
  public static final LayeredIcon ATTR_READER_ICON = new LayeredIcon(2);
  public static final LayeredIcon ATTR_WRITER_ICON;
  public static final LayeredIcon ATTR_ACCESSOR_ICON;

  static {
    ATTR_READER_ICON.setIcon(RubyIcons.Ruby.Nodes.Variable, 0);
    ATTR_READER_ICON.setIcon(RubyIcons.Ruby.Reader, 1);

    ATTR_WRITER_ICON = new LayeredIcon(2);
    ATTR_WRITER_ICON.setIcon(RubyIcons.Ruby.Nodes.Variable, 0);
    ATTR_WRITER_ICON.setIcon(RubyIcons.Ruby.Writer, 1);

    // Three layers let the accessor icon show both the reader and writer overlays over the
    // variable base.
    ATTR_ACCESSOR_ICON = new LayeredIcon(3);
    ATTR_ACCESSOR_ICON.setIcon(RubyIcons.Ruby.Nodes.Variable, 0);
    ATTR_ACCESSOR_ICON.setIcon(RubyIcons.Ruby.Reader, 1);
    ATTR_ACCESSOR_ICON.setIcon(RubyIcons.Ruby.Writer, 2);
  }
}
