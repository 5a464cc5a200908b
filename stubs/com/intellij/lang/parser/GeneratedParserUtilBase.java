// Stand-in for the host platform's com.intellij.lang.parser.GeneratedParserUtilBase.
package com.intellij.lang.parser;

public class GeneratedParserUtilBase {
}
