// Stand-in for the host platform's completion ranking: com.intellij.internal.ml.completion.JarCompletionModelProvider.
package com.intellij.internal.ml.completion;

import com.intellij.internal.ml.DecisionFunction;
import com.intellij.internal.ml.ModelMetadata;
import com.intellij.lang.Language;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Gives a completion ranking model whose feature list is read from the provider's resources: the
 * file "features.txt" (one feature name a line) in the named resource folder.
 */
public abstract class JarCompletionModelProvider {
  private final String myDisplayName;
  private final String myResourceDirectory;
  private DecisionFunction myModel;

  protected JarCompletionModelProvider(String displayName, String resourceDirectory) {
    myDisplayName = displayName;
    myResourceDirectory = resourceDirectory;
  }

  public String getDisplayNameInSettings() {
    return myDisplayName;
  }

  public abstract boolean isLanguageSupported(Language language);

  protected abstract DecisionFunction createModel(ModelMetadata metadata);

  public synchronized DecisionFunction getModel() {
    if (myModel == null) {
      myModel = createModel(new ModelMetadata(readFeatureNames()));
    }
    return myModel;
  }

  private List<String> readFeatureNames() {
    List<String> names = new ArrayList<>();
    InputStream stream = getClass().getClassLoader().getResourceAsStream(myResourceDirectory + "/features.txt");
    if (stream == null) return names;
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
      for (String line; (line = reader.readLine()) != null; ) {
        if (!line.isBlank()) names.add(line.trim());
      }
    }
    catch (IOException e) {
      throw new IllegalStateException("Cannot read the features of " + myDisplayName, e);
    }
    return names;
  }
}
