// Stand-in for the Licence Verification Library's checker callback.
package b.c.a.c.a;

public interface f {
	/** Allow. */
	void a(int reason);

	/** Application error. */
	void b(int errorCode);

	/** Don't allow. */
	void c(int reason);
}
