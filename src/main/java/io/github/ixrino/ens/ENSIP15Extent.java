/*
 * Bundles an ENSIP15 reference with a HashSet of Group values and an Integer list cps, both
 * starting empty.
 */
package io.github.ixrino.ens;

import java.util.ArrayList;
import java.util.HashSet;

class ENSIP15Extent {
	final ENSIP15 ensip15;
	final HashSet<Group> groups;
	final ArrayList<Integer> cps;

	ENSIP15Extent(ENSIP15 ensip15) {
		this.ensip15 = ensip15;
		this.groups = new HashSet<>();
		this.cps = new ArrayList<>();
	}
}
