/*
 * Root element type for Slim files, stub-capable through IStubFileElementType, with one shared
 * SLIM_FILE instance for SlimLanguage. The debug name is "FILE:" plus the language's display name.
 */
package org.jetbrains.plugins.slim.psi;

import com.intellij.lang.Language;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.IStubFileElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.slim.SlimLanguage;

public class SlimFileElementType extends IStubFileElementType {
  public static final IFileElementType SLIM_FILE = new SlimFileElementType(SlimLanguage.INSTANCE);

  public SlimFileElementType(final Language language) {
    super("FILE:" + language.getDisplayName(), language);
  }

  @Override
  @NotNull
  public String getExternalId() {
    // The external id is the language ID plus ".file", which the platform uses to key this type in
    // stored stub data.
    return getLanguage().getID() + ".file";
  }
}
