/*
 * Feeds the diff settings preview with three versions of one small Ruby class, passed as
 * Ruby-typed contents so the preview highlights them as Ruby.
 */
package org.jetbrains.plugins.ruby.settings;

import com.intellij.diff.contents.DiffContent;
import com.intellij.openapi.diff.impl.settings.DiffPreviewProvider;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.RubyFileType;

public class RubyDiffPreviewProvider extends DiffPreviewProvider {
  @NonNls
  private static final String LEFT_TEXT =
    """
      class MyClass
        @@value = 123

        def left_only(); end

        def foo()
         # Left changes
        end

        def bar()

        end
      end


      """;

  @NonNls
  private static final String CENTER_TEXT =
    """
      class MyClass
        @@value = 123

        def foo()
        end

        def removed_from_left(); end

        def bar()

        end
      end


      """;

  @NonNls
  private static final String RIGHT_TEXT =
    """
      class MyClass
        @@value = -123

        def foo()
         # Right changes
        end

        def removed_from_left(); end

        def bar()
        end

      end


      """;

  @Override
  public DiffContent @NotNull [] createContents() {
    return createContent(LEFT_TEXT, CENTER_TEXT, RIGHT_TEXT, RubyFileType.RUBY);
  }
}
