/*
 * One slice of the allocation bar: an id, a display label, a USD value and an ARGB colour.
 */
package com.dormevia.app.core.fundstransfer

data class AgentAllocationBarSegment(
    val id: String,
    val label: String,
    val value: Double,
    val colorArgb: Long
)
