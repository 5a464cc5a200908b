/*
 * Supplies the settings page where users pick colors for RDoc highlighting. Six attribute
 * descriptors pair localized labels with RDocHighlighter keys, and these define the entries users
 * can edit. The demo text is highlighted by a new RDocSyntaxHighlighter, so the preview shows
 * whatever that highlighter assigns to each key. The page adds no extra color descriptors and no
 * markup tags.
 */
package org.jetbrains.plugins.ruby.rdoc;

import com.intellij.application.options.colors.InspectionColorSettingsPage;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.options.colors.AttributesDescriptor;
import com.intellij.openapi.options.colors.ColorDescriptor;
import com.intellij.openapi.options.colors.ColorSettingsPage;

import icons.RubyIcons;

import java.util.Collections;
import java.util.Map;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;

public class RDocColorsPage implements ColorSettingsPage, InspectionColorSettingsPage {
  /**
   * Sample comment lines chosen so the preview shows a heading, a directive, an email, a URL, a
   * tag and an identifier. The preview highlights them by what the highlighter recognizes, not
   * through markup tags.
   */
  private static final String DEMO_TEXT =
          "# Heading:\n" +
          "# == This is RDoc colors page\n" +
          "# Directive\n" +
          "# :directive:\n" +
          "# Email: support@vendor.example\n" +
          "# Url: www.vendor.example/ruby\n" +
          "# @return identifier\n" +
          "# Note: All code elements highlighting settings are taken from Ruby color settings";

  /**
   * Each label key is looked up in RBundle, so a missing key surfaces here when the class loads.
   */
  private static final AttributesDescriptor[] ATTRS = {
          new AttributesDescriptor(RBundle.message("color.settings.rdoc.directive"), RDocHighlighter.DIRECTIVE),
          new AttributesDescriptor(RBundle.message("color.settings.rdoc.email"), RDocHighlighter.EMAIL),
          new AttributesDescriptor(RBundle.message("color.settings.rdoc.heading"), RDocHighlighter.HEADINGS),
          new AttributesDescriptor(RBundle.message("color.settings.rdoc.identifier"), RDocHighlighter.IDENTIFIER),
          new AttributesDescriptor(RBundle.message("color.settings.rdoc.url"), RDocHighlighter.URL),
          new AttributesDescriptor(RBundle.message("color.settings.rdoc.tag"), RDocHighlighter.KEYWORD),
  };

  @Nullable
  @Override
  public Map<String, TextAttributesKey> getAdditionalHighlightingTagToDescriptorMap() {
    // Empty because the demo text uses no highlighting tags, so the highlighter alone colors the
    // preview.
    return Collections.emptyMap();
  }

  @NotNull
  @Override
  public String getDisplayName() {
    return RBundle.message("color.settings.rdoc.name");
  }

  @NotNull
  @Override
  public Icon getIcon() {
    return RubyIcons.Ruby.Ruby;
  }

  @NotNull
  @Override
  public AttributesDescriptor[] getAttributeDescriptors() {
    return ATTRS;
  }

  @NotNull
  @Override
  public ColorDescriptor[] getColorDescriptors() {
    return ColorDescriptor.EMPTY_ARRAY;
  }

  @NotNull
  @Override
  public SyntaxHighlighter getHighlighter() {
    // A fresh highlighter is created on each call, not shared between callers.
    return new RDocSyntaxHighlighter();
  }

  @NotNull
  @Override
  public String getDemoText() {
    return DEMO_TEXT;
  }
}
