// Stand-in for the host platform's com.intellij.application.options.CodeStyleAbstractPanel.
package com.intellij.application.options;

import com.intellij.lang.Language;
import com.intellij.psi.codeStyle.CodeStyleSettings;

import javax.swing.JComponent;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** A panel of code style settings for a language. */
public abstract class CodeStyleAbstractPanel {
  private final Language myLanguage;
  private final CodeStyleSettings myCurrentSettings;
  private final CodeStyleSettings mySettings;

  protected CodeStyleAbstractPanel(CodeStyleSettings settings) {
    this(null, null, settings);
  }

  protected CodeStyleAbstractPanel(Language language, CodeStyleSettings currentSettings, CodeStyleSettings settings) {
    myLanguage = language;
    myCurrentSettings = currentSettings;
    mySettings = settings;
  }

  public Language getDefaultLanguage() {
    return myLanguage;
  }

  protected CodeStyleSettings getSettings() {
    return mySettings;
  }

  protected CodeStyleSettings getCurrentSettings() {
    return myCurrentSettings;
  }

  public abstract JComponent getPanel();

  public abstract void apply(CodeStyleSettings settings);

  public abstract boolean isModified(CodeStyleSettings settings);

  protected abstract void resetImpl(CodeStyleSettings settings);

  public final void reset(CodeStyleSettings settings) {
    resetImpl(settings);
  }

  public void dispose() {
  }

  /** A code sample kept as a resource "codeStyle/NAME" beside the class (or at the root of its class path). */
  public static String readFromFile(Class<?> resourceContainerClass, String fileName) {
    for (String path : new String[]{"codeStyle/" + fileName, "/codeStyle/" + fileName}) {
      try (InputStream in = resourceContainerClass.getResourceAsStream(path)) {
        if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("\r\n", "\n");
      }
      catch (IOException ignored) {
      }
    }
    return "";
  }
}
