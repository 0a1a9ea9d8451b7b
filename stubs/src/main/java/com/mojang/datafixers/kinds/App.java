// Stand-in for DataFixerUpper's com.mojang.datafixers.kinds.App: marker for "F applied to A".
package com.mojang.datafixers.kinds;

public interface App<F, A> {
}
