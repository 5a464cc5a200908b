/*
 * Lists the resource paths of the bundled live-template sets for Ruby, RSpec, Rails, Cucumber and
 * TextMate-style RSpec.
 */
package org.jetbrains.plugins.ruby.ruby.templates;

import com.intellij.codeInsight.template.impl.DefaultLiveTemplatesProvider;

import org.jetbrains.annotations.NonNls;

public class RubyDefaultLiveTemplatesProvider implements DefaultLiveTemplatesProvider {
  @NonNls
  private static final String[] DEFAULT_TEMPLATES =
          new String[]{
                  "/liveTemplates/ruby","/liveTemplates/ruby_rspec","/liveTemplates/rails","/liveTemplates/tm_cucumber", "/liveTemplates/tm_rspec"
          };

   @Override
   public String[] getDefaultLiveTemplateFiles() {
    return DEFAULT_TEMPLATES;
  }

   @Override
   public String[] getHiddenLiveTemplateFiles() {
    // Null means there are no hidden live-template files.
    return null;
  }
}
