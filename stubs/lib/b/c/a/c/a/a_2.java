// Stand-in for the Licence Verification Library's obfuscator (salt, package name, device id).
package b.c.a.c.a;

public class a_2 {
	public a_2(byte[] salt, String packageName, String deviceId) {
	}
}
