/*
 * Completes Capistrano stage names by turning each stage that CapistranoUtil reports for the
 * argument's module into a lookup item with the Ruby icon.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.module.Module;
import com.intellij.util.Consumer;

import icons.RubyIcons;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefBase;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.RubyCallArgumentContext;
import org.jetbrains.plugins.ruby.tasks.capistrano.CapistranoUtil;

public class CapistranoStageRefParam extends ParamDefBase {
  @Override
  public void processAllVariants(@NotNull RubyCallArgumentContext context, @NotNull Consumer<LookupElement> elementsConsumer) {
    Module module = context.getModule();
    // Stages are looked up per module, so an argument outside any module gets no suggestions.
    if (module == null) return;

    List<String> stages = CapistranoUtil.getStages(module);

    // Items are passed to the consumer in the order of the returned list.
    for(String stage : stages) {
      elementsConsumer.consume(createLookupItem(context, stage, RubyIcons.Ruby.Ruby));
    }
  }
}
