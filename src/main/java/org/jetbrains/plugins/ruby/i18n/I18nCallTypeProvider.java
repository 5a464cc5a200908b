package org.jetbrains.plugins.ruby.i18n;

import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeProvider;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeRegistry;

/**
 * Registers the translate calls: I18n.t and I18n.translate, and the t and translate helpers.
 */
public class I18nCallTypeProvider implements RubyCallTypeProvider {
  public static final I18nTranslateCallType T = new I18nTranslateCallType("t");
  public static final I18nTranslateCallType TRANSLATE = new I18nTranslateCallType("translate");

  @Override
  public void registerCallTypes(final RubyCallTypeRegistry registry) {
    // Both names are registered, so a call by either name counts as a translate call.
    registry.registerCallTypes(T, TRANSLATE);
  }
}
