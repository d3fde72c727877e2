/*
 * Declares an empty public class with no members or constructor parameters.
 */
package com.dormevia.app.feature.node

public class NodeModalsExternalSyntheticBackportWithForwarding0
