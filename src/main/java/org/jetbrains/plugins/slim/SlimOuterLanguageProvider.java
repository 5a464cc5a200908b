package org.jetbrains.plugins.slim;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;

import java.util.List;

/**
 * The language that Slim files embed for their code (Ruby): gives the file element type that
 * parses a Slim file with it, and the element types that hold statements of that language.
 */
public abstract class SlimOuterLanguageProvider {
  /**
   * Must match the extension point name declared for the plugin; only the first provider
   * registered there is used by SlimParserDefinition.
   */
  public static final ExtensionPointName<SlimOuterLanguageProvider> EP_NAME =
    ExtensionPointName.create("org.jetbrains.plugins.slim.outerLanguageProvider");

  public abstract IFileElementType getFileElementType();

  public abstract List<IElementType> getContainerElementTypes();
}
