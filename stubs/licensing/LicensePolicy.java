// Stand-in for the Google Play licensing library's policy, which no registry here serves.
package licensing;

import android.content.Context;

public class LicensePolicy
{
	public LicensePolicy(Context context, Obfuscator obfuscator)
	{
	}
}
