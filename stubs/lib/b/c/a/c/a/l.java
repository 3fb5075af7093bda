// Stand-in for the Licence Verification Library's policy (kept with its obfuscator).
package b.c.a.c.a;

import android.content.Context;

public class l {
	public l(Context context, a_2 obfuscator) {
	}
}
