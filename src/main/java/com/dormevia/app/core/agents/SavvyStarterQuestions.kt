package com.dormevia.app.core.agents

/** Starter prompts for the Savvy agent chat. */
object SavvyStarterQuestions {
    val questions: List<String> = listOf(
        "How can I earn the highest passive yield?",
        "What are the trending narratives in the market lately?",
        "How to buy a Tidemark node?",
    )
}
