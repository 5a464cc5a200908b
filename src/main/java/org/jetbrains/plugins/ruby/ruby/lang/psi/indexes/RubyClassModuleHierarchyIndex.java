/*
 * Builds a file-based index from each Ruby file that maps a namespace's parent path to the short
 * names of the classes and modules declared under it, and answers child lookups from it. The
 * indexer walks every class and module in the parsed file and keys each one by its caller FQN
 * path. It marks modules by putting "#" in front of the name. getChildren reads the sets stored
 * under one key from all files in scope, merges them, and turns the marker back into a Type. Both
 * sides map the empty path to "Object", so the two must stay in step.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.indexes;

import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.DefaultFileTypeSpecificInputFilter;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileBasedIndexExtension;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.EnumeratorStringDescriptor;
import com.intellij.util.io.IOUtil;
import com.intellij.util.io.KeyDescriptor;

import gnu.trove.THashMap;
import gnu.trove.THashSet;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.RNamespace;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.RubyFileType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;

public class RubyClassModuleHierarchyIndex extends FileBasedIndexExtension<String, Set<String>> {

  /**
   * Prefix on stored names that marks a module; getChildren strips it and reports Type.MODULE, and
   * any name without it is reported as Type.CLASS.
   */
  private static final String MODULE_MARKER = "#";
  public static final ID<String, Set<String>> KEY = ID.create("ruby.class.module.completion");

  @NotNull
  @Override
  public ID<String, Set<String>> getName() {
    return KEY;
  }

  @NotNull
  @Override
  public DataIndexer<String, Set<String>, FileContent> getIndexer() {
    return new DataIndexer<String, Set<String>, FileContent>() {
      @NotNull
      @Override
      public Map<String, Set<String>> map(@NotNull final FileContent inputData) {
        PsiFile file = inputData.getPsiFile();
        Map<String, Set<String>> result = new THashMap<>();

        // Any other kind of PSI file yields an empty map, so that file contributes nothing to the
        // index.
        if (file instanceof RFile) {
          Collection<RNamespace> children = PsiTreeUtil.findChildrenOfAnyType(file, RClass.class, RModule.class);
          for (RNamespace namespace : children) {
            FQN fqn = namespace.getFQNWithNesting();
            String parentFQNString = fqn.getCallerFQN().getFullPath();
            // An empty caller path is filed under "Object", which is the same key getChildren uses
            // when it is asked for an empty FQN.
            if (parentFQNString.isEmpty()) {
              parentFQNString = "Object";
            }
            // RObjectClass entries are skipped after their key is computed, so they add neither a
            // key nor a value.
            if (namespace instanceof RObjectClass) continue;

            String marker = namespace instanceof RModule ? MODULE_MARKER : "";

            // Namespaces with the same parent share one set, and duplicate names collapse; for
            // example, a module with short name Foo and an empty caller path adds "#Foo" under the
            // key "Object".
            result.computeIfAbsent(parentFQNString, k -> new THashSet<>())
                  .add(marker + fqn.getShortName());
          }
        }
        return result;
      }
    };
  }

  @NotNull
  @Override
  public KeyDescriptor<String> getKeyDescriptor() {
    return EnumeratorStringDescriptor.INSTANCE;
  }

  @NotNull
  @Override
  public DataExternalizer<Set<String>> getValueExternalizer() {
    return new DataExternalizer<Set<String>>() {
      @Override
      public void save(@NotNull DataOutput out, Set<String> value) throws IOException {
        // The set is written as a plain string list and read back into a new set, so its element
        // order is not kept.
        IOUtil.writeStringList(out, value);
      }

      @Override
      public Set<String> read(@NotNull DataInput in) throws IOException {
        return new THashSet<>(IOUtil.readStringList(in));
      }
    };
  }

  @Override
  public int getVersion() {
    // Must be raised whenever the key or value format above changes, so that stale stored data is
    // rebuilt.
    return 1;
  }

  public static final FileBasedIndex.InputFilter RUBY_INPUT_FILTER = new DefaultFileTypeSpecificInputFilter(RubyFileType.RUBY);

  @NotNull
  @Override
  public FileBasedIndex.InputFilter getInputFilter() {
    return RUBY_INPUT_FILTER;
  }

  @Override
  public boolean dependsOnFileContent() {
    // The map is built from the parsed PSI of the file, so the index needs the file content.
    return true;
  }

  @NotNull
  public static Set<Pair<String, Type>> getChildren(@NotNull String FQN, @NotNull GlobalSearchScope globalSearchScope) {
    if (FQN.isEmpty()) {
      FQN = "Object";
    }
    Collection<Set<String>> result = FileBasedIndex.getInstance().getValues(KEY, FQN, globalSearchScope);
    // Sets from different files are flattened into one result set, so a name declared in several
    // files appears once for each Type.
    return result.stream().flatMap(Collection::stream).map(it -> {
      if (it.startsWith(MODULE_MARKER)) {
        return Pair.create(it.substring(MODULE_MARKER.length()), Type.MODULE);
      }
      return Pair.create(it, Type.CLASS);
    }).collect(Collectors.toSet());
  }
}
