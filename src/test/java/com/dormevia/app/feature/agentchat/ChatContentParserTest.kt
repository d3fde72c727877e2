/*
 * Feeds a canned streaming reply through AgentChatApi and checks that the text it emits parses
 * into heading, table and question blocks. A second check makes sure a table's separator row is
 * not taken for a rule.
 */
package com.dormevia.app.feature.agentchat

import com.dormevia.app.core.network.AgentChatApi
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatContentParserTest {
    @Test
    fun streamedReplyDropsToolPartsAndParsesTheTable() = runBlocking {
        // Vercel AI data-stream lines: text parts ("0:") around a tool call ("9:") and its result ("a:").
        val stream = listOf(
            "0:\"## Yields\\n\"",
            "9:{\"toolCallId\":\"call-1\",\"toolName\":\"getYields\",\"args\":{}}",
            "a:{\"toolCallId\":\"call-1\",\"result\":{\"apy\":4.2}}",
            "0:\"| Protocol | APY |\\n|---|---|\\n\"",
            "0:\"| Fluid | 4.2% |\\n| Venus | 3.1% |\\n\"",
            "0:\"\\n---\\nWant to deposit?\"",
        ).joinToString("\n")
        // Every request gets the whole stream as one plain-text 200 body.
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(stream.toResponseBody("text/plain".toMediaType())).build()
        }.build()

        // The text chunks the stream emits are joined into the reply the parser gets; the tool
        // call and result lines must not show up in it.
        val reply = AgentChatApi(client)
            .streamMessage("DeFiYieldMaximizerAgent", "yields?", "thread-1", "token")
            .toList().joinToString("")

        // "## " gives a level-2 heading, and the pipe rows give a table without their separator
        // row. The text after the "---" rule becomes a Question block.
        assertEquals(
            listOf(
                ParsedChatContent.Block.Heading(2, "Yields"),
                ParsedChatContent.Block.Table(
                    ChatMarkdownTableModel(
                        listOf("Protocol", "APY"),
                        listOf(listOf("Fluid", "4.2%"), listOf("Venus", "3.1%")),
                    ),
                ),
                ParsedChatContent.Block.Question("Want to deposit?"),
            ),
            ParsedChatContent.parse(reply),
        )
    }

    @Test
    fun tableSeparatorIsNoQuestionRule() {
        val table = ChatMarkdownTableModel(listOf("Protocol", "APY"), listOf(listOf("Fluid", "4.2%")))
        // The "|---|---|" row is read as part of the table, so the closing sentence, with no rule
        // before it, stays a Paragraph even though it ends in a question mark.
        assertEquals(
            listOf(ParsedChatContent.Block.Table(table), ParsedChatContent.Block.Paragraph("Which one suits you?")),
            ParsedChatContent.parse("| Protocol | APY |\n|---|---|\n| Fluid | 4.2% |\n\nWhich one suits you?"),
        )
    }
}
