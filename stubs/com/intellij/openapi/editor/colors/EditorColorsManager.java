// Stand-in for the host platform's com.intellij.openapi.editor.colors.EditorColorsManager.
package com.intellij.openapi.editor.colors;

import com.intellij.openapi.editor.colors.impl.DefaultColorsScheme;

import java.util.LinkedHashMap;
import java.util.Map;

/** The color schemes: the bundled "Default" one is the global scheme unless another is set. */
public class EditorColorsManager {
  private static final EditorColorsManager ourInstance = new EditorColorsManager();
  private final Map<String, EditorColorsScheme> mySchemes = new LinkedHashMap<>();
  private EditorColorsScheme myGlobalScheme;

  private EditorColorsManager() {
    myGlobalScheme = new DefaultColorsScheme();
    mySchemes.put(myGlobalScheme.getName(), myGlobalScheme);
  }

  public static EditorColorsManager getInstance() {
    return ourInstance;
  }

  public synchronized EditorColorsScheme getGlobalScheme() {
    return myGlobalScheme;
  }

  /**
   * Setting the global scheme here notifies no one, unlike the platform, which publishes the
   * change of global scheme to its listeners.
   */
  public synchronized void setGlobalScheme(EditorColorsScheme scheme) {
    myGlobalScheme = scheme;
    addColorsScheme(scheme);
  }

  public synchronized void addColorsScheme(EditorColorsScheme scheme) {
    mySchemes.put(scheme.getName(), scheme);
  }
}
