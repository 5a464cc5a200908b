/*
 * Builds HTML pieces for the YARD return-type mismatch tooltip.
 */
@file:JvmName("RubyYardReturnMatchInspectionKt")

package org.jetbrains.plugins.ruby.ruby.inspections.yard

import com.intellij.codeInsight.documentation.DocumentationComponent
import com.intellij.ui.ColorUtil

/**
 * Title cell uses the documentation section colour.
 */
fun makeHtmlRow(titleText: String, contentHtml: String): String =
        "<tr><td style='color:${ColorUtil.toHtmlColor(DocumentationComponent.SECTION_COLOR)}'>$titleText</td> <td>$contentHtml</td></tr> "

/**
 * Escapes only angle brackets, e.g. in Array<String>.
 */
fun String.toHtmlString(): String =
        replace("<", "&#60;").replace(">", "&#62;")
