/*
 * Two tab choices, nodes then staking, in declaration order.
 */
package com.dormevia.app.feature.financial

enum class EarningsTab { NODES, STAKING }
