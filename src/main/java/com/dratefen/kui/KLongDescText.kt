/*
 * Shows long text so that a TV remote can step through it line by line, and shows it as plain Text
 * on other devices. On TV it composes in two passes: first a KText whose layout callback splits
 * the text into lines and sets linesSplit, then each stored line as its own focusable Text. The
 * colour and decoration maps, keyed by line index, hold the highlight state that focus changes
 * write and rendering reads.
 */
package com.dratefen.kui

import androidx.compose.foundation.focusable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextDecoration
import com.dratefen.klibs.isTelevision

@Composable
fun KLongDescText(text: String, modifier: Modifier) {
    if (isTelevision()) {
        // Keyed on text, so new text resets this flag and the split runs again.
        val linesSplit = remember(text) { mutableStateOf(false) }
        val lineColors = remember { mutableStateMapOf<Int, Color>() }
        val lineDecorations = remember { mutableStateMapOf<Int, TextDecoration>() }
        // This is a plain list, not Compose state. The UI picks up its contents only because
        // linesSplit changes after the list is filled.
        val lines = remember {
            mutableListOf<String>()
        }
        if (!linesSplit.value) {
            // First pass: lay the text out once to split it into lines
            KText(text = text,
                onTextLayout = remember(lines, text) {
                    {
                        lines.clear()
                        for (i in 0 until it.lineCount) {
                            // With visibleEnd = false, trailing spaces and line breaks stay with
                            // their line, so a wrapped line "Hello world " keeps its final space.
                            val lineText = text.substring(
                                startIndex = it.getLineStart(i),
                                endIndex = it.getLineEnd(i, visibleEnd = false)
                            )
                            lines.add(lineText)
                            lineColors[i] = Color.White
                            lineDecorations[i] = TextDecoration.None
                        }
                        linesSplit.value = true
                    }
                }
            )
        } else {
            // Each line is focusable on its own and highlighted while focused
            lines.forEachIndexed { lineIndex, s ->
                androidx.tv.material3.Text(text = s,
                    color = lineColors.getOrElse(lineIndex) {
                        Color.White
                    },
                    textDecoration = lineDecorations.getOrElse(lineIndex) {
                        TextDecoration.None
                    },
                    modifier = Modifier.onFocusChanged {
                        if (it.isFocused) {
                            lineColors[lineIndex] = Color.Yellow
                            lineDecorations[lineIndex] = TextDecoration.Underline
                        } else {
                            lineColors[lineIndex] = Color.White
                            lineDecorations[lineIndex] = TextDecoration.None
                        }
                    }.then(modifier).focusable()
                )
            }
        }
    } else {
        androidx.compose.material3.Text(text = text, modifier = modifier)
    }
}
