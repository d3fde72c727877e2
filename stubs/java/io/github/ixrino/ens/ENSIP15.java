// Stand-in for the ENS name normaliser (io.github.ixrino.ens, a renamed ENSIP-15 library no registry serves):
// only the type that ENSIP15Extent names.
package io.github.ixrino.ens;

public final class ENSIP15 {}
