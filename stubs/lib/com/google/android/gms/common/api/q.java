// Stand-in for the Google Play services client connection callbacks.
package com.google.android.gms.common.api;

import android.os.Bundle;

public interface q {
	/** Connected. */
	void h(Bundle connectionHint);

	/** Connection suspended. */
	void f(int cause);
}
