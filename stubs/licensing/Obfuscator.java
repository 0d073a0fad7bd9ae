// Stand-in for the Google Play licensing library's obfuscator, which no registry here serves.
package licensing;

public class Obfuscator
{
	public Obfuscator(byte[] salt, String applicationId, String deviceId)
	{
	}
}
