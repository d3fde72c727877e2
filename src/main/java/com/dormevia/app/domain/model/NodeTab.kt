/*
 * Enum with exactly two values, MASTER and COMMON, in that ordinal order.
 */
package com.dormevia.app.domain.model

enum class NodeTab { MASTER, COMMON }
