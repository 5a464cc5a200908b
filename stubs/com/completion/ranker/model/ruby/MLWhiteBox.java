// Stand-in for the completion-ranking plug-in: com.completion.ranker.model.ruby.MLWhiteBox.
package com.completion.ranker.model.ruby;

public class MLWhiteBox {
}
