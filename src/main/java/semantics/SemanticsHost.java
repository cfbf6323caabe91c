/*
 * Interface extending Y.o_2 with a single accessor that returns an i_2 configuration.
 */
package semantics;

import E0.i_2;

public interface SemanticsHost extends Y.o_2 {
    i_2 getConfiguration();
}
