/*
 * Gives access to the type inference of one control flow holder: types of its elements, its return
 * type, a trigger for running the analysis, and the linked nil analysis result. The factory builds
 * the holder's instruction graph once. It returns the shared EMPTY result when
 * TypeInferenceContext judges that graph too big, and otherwise a TypeInferenceResultImpl over
 * that graph.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution;

import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.util.graph.Graph;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ControlFlowHolder;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.InstructionGraphUtil;

public interface TypeInferenceResult {
  TypeInferenceResult EMPTY = new TypeInferenceResult() {
    @NotNull
    @Override
    public RType getType(@NotNull RPsiElement expression) {
      REmptyType type = REmptyType.INSTANCE;

      return type;
    }

    @NotNull
    @Override
    public RType getReturnType() {
      REmptyType type = REmptyType.INSTANCE;

      return type;
    }

    // There is nothing to analyze, so calling this has no effect.
    @Override
    public void performAnalysis() {

    }

    @NotNull
    @Override
    public NilAnalysisResult getConnectedNilAnalysisResult() {
      return NilAnalysisResult.EMPTY;
    }
  };

  @NotNull
  RType getType(@NotNull RPsiElement expression);

  @NotNull
  RType getReturnType();

  void performAnalysis();

  @NotNull
  NilAnalysisResult getConnectedNilAnalysisResult();

  @NotNull
  static TypeInferenceResult createTypeInferenceResult(@NotNull ControlFlowHolder holder) {
    Graph<Instruction> graph = InstructionGraphUtil.getInstructionGraph(holder);
    // Graphs judged too big skip inference entirely. Every such holder gets the same EMPTY
    // instance.
    if (TypeInferenceContext.isTooBigForTypeInference(graph)) {
      TypeInferenceResult result = EMPTY;

      return result;
    }
    return new TypeInferenceResultImpl(holder, graph);
  }


}
