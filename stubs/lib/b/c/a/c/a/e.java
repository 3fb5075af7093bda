// Stand-in for the Licence Verification Library's checker: this licence server always refuses.
package b.c.a.c.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class e {
	/** The server's "not licensed" answer. */
	private static final int NOT_LICENSED = 0x231;
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * The context, policy and key are ignored here; the library's checker consults its policy
	 * before asking the server.
	 */
	public e(Context context, l policy, String encodedPublicKey) {
	}

	/** Checks the licence: the answer is "don't allow", on the main looper. */
	public void f(final f callback) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.c(NOT_LICENSED);
			}
		});
	}

	/** Destroy: answers not yet given are dropped. */
	public void i() {
		handler.removeCallbacksAndMessages(null);
	}
}
