// Stand-in for the Google Play licensing library's checker, which no registry here serves
// and whose server cannot be reached: it always refuses, answering "not licensed" (0x0231).
package com.google.android.vending.licensing;

import android.content.Context;
import licensing.CheckCallback;
import licensing.LicensePolicy;

public class LicenseChecker
{
	public LicenseChecker(Context context, LicensePolicy policy, String encodedPublicKey)
	{
	}

	public void checkAccess(CheckCallback callback)
	{
		callback.dontAllow(0x0231);
	}

	public void onDestroy()
	{
	}
}
