// Stand-in for the host platform's com.intellij.psi.codeStyle.CodeStyleSettings.
package com.intellij.psi.codeStyle;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import standin.Host;
import standin.PluginXml;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * All code style options: the common ones a language (with the defaults that the language's
 * settings provider gives) and the plug-ins' custom settings objects.
 */
public class CodeStyleSettings extends CommonCodeStyleSettings {
  private static final CodeStyleSettings ourDefaults = new CodeStyleSettings();

  private final Map<Language, CommonCodeStyleSettings> myCommonSettings = new ConcurrentHashMap<>();
  private final Map<Class<?>, CustomCodeStyleSettings> myCustomSettings = new ConcurrentHashMap<>();

  public CodeStyleSettings() {
    super(null);
    setRootSettings(this);
  }

  /** The settings that the stand-in host uses for every project. */
  public static CodeStyleSettings getDefaults() {
    return ourDefaults;
  }

  public CommonCodeStyleSettings getCommonSettings(Language language) {
    if (language == null) return this;
    return myCommonSettings.computeIfAbsent(language, l -> {
      CommonCodeStyleSettings settings = new CommonCodeStyleSettings(l);
      settings.setRootSettings(this);
      LanguageCodeStyleSettingsProvider provider = LanguageCodeStyleSettingsProvider.forLanguage(l);
      if (provider != null) provider.customizeDefaults(settings, settings.getIndentOptions());
      return settings;
    });
  }

  /** The custom settings of the class: made by the provider that makes them, or by their constructor. */
  @SuppressWarnings("unchecked")
  public <T extends CustomCodeStyleSettings> T getCustomSettings(Class<T> aClass) {
    return (T)myCustomSettings.computeIfAbsent(aClass, c -> createCustomSettings(aClass));
  }

  private <T extends CustomCodeStyleSettings> CustomCodeStyleSettings createCustomSettings(Class<T> aClass) {
    try {
      Host host = Host.get();
      for (String ep : new String[]{"com.intellij.codeStyleSettingsProvider", "com.intellij.langCodeStyleSettingsProvider"}) {
        for (PluginXml.Entry entry : host.entries(ep)) {
          Object provider = host.instance(entry);
          if (provider instanceof CodeStyleSettingsProvider p) {
            CustomCodeStyleSettings settings = p.createCustomSettings(this);
            if (aClass.isInstance(settings)) return settings;
          }
        }
      }
    }
    catch (IllegalStateException ignored) {
    }
    try {
      return aClass.getConstructor(CodeStyleSettings.class).newInstance(this);
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot create " + aClass.getName(), e);
    }
  }

  public IndentOptions getIndentOptions(FileType fileType) {
    if (fileType instanceof LanguageFileType languageFileType && languageFileType.getLanguage() != null) {
      return getCommonSettings(languageFileType.getLanguage()).getIndentOptions();
    }
    return getIndentOptions();
  }

  public int getIndentSize(FileType fileType) {
    return getIndentOptions(fileType).INDENT_SIZE;
  }

  public int getTabSize(FileType fileType) {
    return getIndentOptions(fileType).TAB_SIZE;
  }

  public boolean useTabCharacter(FileType fileType) {
    return getIndentOptions(fileType).USE_TAB_CHARACTER;
  }

  public int getRightMargin(Language language) {
    int margin = getCommonSettings(language).RIGHT_MARGIN;
    // A negative language margin gives a fixed 120 here, whereas the platform falls back to the
    // root settings' own right margin.
    return margin >= 0 ? margin : 120;
  }
}
