// Stand-in for the ENS normaliser's script group (io.github.ixrino.ens): only the type that ENSIP15Extent names.
package io.github.ixrino.ens;

public final class Group {}
