// Stand-in for the host platform's completion ranking: com.intellij.internal.ml.completion.JarCompletionModelProvider.
package com.intellij.internal.ml.completion;

import com.intellij.internal.ml.DecisionFunction;
import com.intellij.internal.ml.ModelMetadata;
import com.intellij.lang.Language;

import java.util.ArrayList;

/**
 * Gives a completion ranking model made by the subclass. The model's metadata would come from the
 * provider's resource folder; the stand-in host ships no model resources, so it names no features.
 */
public abstract class JarCompletionModelProvider {
  private final String myDisplayName;
  private final String myResourceDirectory;
  private DecisionFunction myModel;

  protected JarCompletionModelProvider(String displayName, String resourceDirectory) {
    myDisplayName = displayName;
    myResourceDirectory = resourceDirectory;
  }

  public abstract boolean isLanguageSupported(Language language);

  protected abstract DecisionFunction createModel(ModelMetadata metadata);

  public synchronized DecisionFunction getModel() {
    if (myModel == null) {
      myModel = createModel(new ModelMetadata(new ArrayList<>()));
    }
    return myModel;
  }
}
