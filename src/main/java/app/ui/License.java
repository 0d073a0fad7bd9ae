/*
 * Runs a Play license check and keeps the outcome in static state, together with a device-bound
 * key that can also mark the app licensed. checkAccess builds a LicenseChecker with a
 * LicensePolicy, and LicenseCallback records the outcome in the static fields. ResultHandler then
 * destroys the checker and reports to the stored listener. While a callback is pending, further
 * checkAccess calls are only logged. A successful check generates a key from the device id and
 * device model, and applyKey accepts a key only if it decodes back to that device id.
 */
package app.ui;

import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import com.google.android.vending.licensing.LicenseChecker;
import licensing.CheckCallback;
import licensing.LicensePolicy;
import licensing.Obfuscator;

public final class License
{
	public static interface ResultListener
	{
		public void onResult(boolean success, boolean retry, int errorCode);
	}

	private static boolean licensed;
	private static boolean needsRetry;
	private static int errorCode;
	private static String key;
	private static LicenseChecker checker;
	private static LicenseCallback callback;
	private static ResultListener listener;
	private static int retryCount;

	/**
	 * Keeps only digits and letters, upper-cased; for example, "a-1 b" gives "A1B".
	 */
	private static String toAlphanumeric(String src)
	{
		StringBuilder dst = new StringBuilder();
		char ch, ch1;
		for (int i = 0; i < src.length(); i++)
		{
			ch1 = src.charAt(i);
			ch = Character.toUpperCase(ch1);
			if (((ch >= '0') && (ch <= '9')) || ((ch >= 'A') && (ch <= 'Z')))
			{
				dst.append(ch);
			}
		}
		return dst.toString();
	}

	private static class LicenseCallback implements CheckCallback
	{
		@Override
		public void allow(int reason)
		{
			AppHost.log("TLicense.allow() reason=" + Integer.toString(reason));
			licensed = true;
			errorCode = 0;
			needsRetry = false;
			retryCount = 0;
			// A key is generated and stored on success, so getKey can return it.
			generateKey();
			// The result is delivered through a new Handler, so the listener runs from that
			// handler's message queue rather than inside this callback.
			new ResultHandler().sendEmptyMessage(0);
		}

		@Override
		public void applicationError(int errorCode0)
		{
			AppHost.log("TLicense.applicationError(); errorCode=" + Integer.toString(errorCode0));
			licensed = false;
			errorCode = errorCode0;
			needsRetry = false;
			retryCount = 0;
			new ResultHandler().sendEmptyMessage(0);
		}

		@Override
		public void dontAllow(int reason)
		{
			AppHost.log("TLicense.dontAllow() reason=" + Integer.toString(reason));
			// Reason 256 is handled exactly like an allow.
			if (reason == 256)
			{
				allow(reason);
				return;
			}
			licensed = false;
			errorCode = reason;
			// Only reason 291 marks the failure as retryable.
			needsRetry = (reason == 291);
			// applyKey(null) resets the key to an empty string and leaves licensed false.
			applyKey(null);
			new ResultHandler().sendEmptyMessage(0);
		}
	}

	private static class ResultHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			// The shared fields are copied and cleared first, so a new checkAccess can start, even
			// from inside onResult.
			LicenseChecker checker0 = checker;
			ResultListener listener0 = listener;
			AppHost.log("TLicense.handleMessage()");
			callback = null;
			checker = null;
			listener = null;
			if (checker0 != null)
			{
				checker0.onDestroy();
			}
			if (listener0 != null)
			{
				AppHost.log("TLicense.handleMessage() calling licenseResult (" + Boolean.toString(licensed)
						+ ", " + Integer.toString(errorCode) + ")");
				listener0.onResult(licensed, needsRetry, errorCode);
			}
		}
	}

	/**
	 * Every call counts toward retryCount. Only allow and applicationError reset the count, so
	 * after more than 10 counted calls the check fails with code 8. An already licensed state is
	 * reported at once, and no activity gives code 7.
	 */
	public static synchronized void checkAccess(ResultListener listener0, byte[] salt,
			String publicKey)
	{
		retryCount++;
		if (callback != null)
		{
			AppHost.log("TLicense.checkAccess: mCustomLicenseCheckerCallback != null");
		}
		else
		{
			if (licensed)
			{
				errorCode = 0;
				listener0.onResult(true, false, errorCode);
			}
			else
			{
				if (AppHost.activity == null)
				{
					AppHost.log("TLicense.checkAccess: TApplication.activity = null (demo)");
					errorCode = 7;
					listener0.onResult(false, false, errorCode);
				}
				else if (retryCount <= 10)
				{
					licensed = false;
					errorCode = 0;
					listener = listener0;
					callback = new LicenseCallback();
					final String deviceId = Settings.Secure.getString(AppHost.activity
							.getContentResolver(), Settings.Secure.ANDROID_ID);
					final String appPackage = AppHost.activity.getPackageName();
					final Obfuscator obfuscator = new Obfuscator(salt, appPackage, deviceId);
					final LicensePolicy p = new LicensePolicy(AppHost.activity, obfuscator);
					checker = new LicenseChecker(AppHost.activity, p, publicKey);
					AppHost.log("TLicense.checkAccess: calling licenseChecker for package "
							+ appPackage);
					checker.checkAccess(callback);
				}
				else
				{
					AppHost.log("TLicense.checkAccess: retry count exceeded");
					errorCode = 8;
					listener0.onResult(false, false, errorCode);
				}
			}
		}
	}

	public static synchronized void cleanUp()
	{
		AppHost.log("TLicense.cleanUp()");
		LicenseChecker checker0 = checker;
		if (checker0 != null)
		{
			checker0.onDestroy();
			checker = null;
		}
	}

	/**
	 * Reverses encode, producing one character from each pair of key letters. The low nibble is
	 * the first letter minus 'A' minus the phrase character's high nibble. The high nibble is 90
	 * minus the second letter minus the phrase character's low nibble. With phrase "0", the pair
	 * "EV" gives (4 << 4) + 1 = 65, which is 'A'. An odd-length key or an empty phrase gives "",
	 * and a value out of range stops decoding.
	 */
	private static String decode(String key0, String phrase)
	{
		StringBuilder buffer = new StringBuilder();
		if ((phrase.length() > 0) && ((key0.length() % 2) == 0))
		{
			byte b, b1, b2, ch;
			int i, j, r;
			j = 0;
			for (i = 0; i < key0.length(); i = i + 2)
			{
				b = (byte) (key0.charAt(i) - 'A');
				ch = (byte) (90 - key0.charAt(i + 1));
				b1 = (byte) ((phrase.charAt(j) & 0xF0) >> 4);
				b2 = (byte) (phrase.charAt(j) & 0x0F);
				j++;
				if (j >= phrase.length())
				{
					j = 0;
				}
				r = ((ch - b2) << 4) + (b - b1);
				if ((r >= 0) && (r <= 255))
				{
					buffer.append((char) r);
				}
				else
				{
					break;
				}
			}
		}
		return buffer.toString();
	}

	/**
	 * Turns each source character into two letters while cycling through the phrase. With phrase
	 * "0", 'A' (0x41) becomes 1 + 3 + 'A' = 'E' and 90 - (4 + 0) = 'V'. Only the low 8 bits of
	 * each character are used. A source length outside 1..125, or an empty phrase, gives "".
	 */
	private static String encode(String src, String phrase)
	{
		StringBuilder buffer = new StringBuilder();
		if ((src.length() > 0) && (src.length() < 126) && (phrase.length() > 0))
		{
			byte b, b1, b2;
			char ch;
			int i, j;
			j = 0;
			for (i = 0; i < src.length(); i++)
			{
				ch = src.charAt(i);
				b1 = (byte) (ch & 0x0F);
				b2 = (byte) ((ch & 0xF0) >> 4);
				b = (byte) ((phrase.charAt(j) & 0xF0) >> 4);
				buffer.append((char) (b1 + b + 'A'));
				b = (byte) (phrase.charAt(j) & 0x0F);
				buffer.append((char) (90 - (b2 + b)));
				j++;
				if (j >= phrase.length())
				{
					j = 0;
				}
			}
		}
		return buffer.toString();
	}

	private static void generateKey()
	{
		// The key is tied to this device: the hex device id is encoded with the alphanumeric
		// device model as the phrase.
		final String deviceId = Record.toHexId(AppHost.deviceId());
		final String userId = toAlphanumeric(AppHost.deviceModel());
		final String license = encode(deviceId, userId);
		AppHost.log("UniqueID=" + deviceId + ", User=" + userId);
		applyKey(license);
	}

	public static boolean isLicensed()
	{
		AppHost.log("TLicense.isLicensed(); isLicensed=" + Boolean.toString(licensed));
		return licensed;
	}

	public static String getKey()
	{
		return key;
	}

	/**
	 * The key is cleared first, so a rejected key leaves it empty. A key accepted after
	 * Record.toCamelCase marks the app licensed.
	 */
	public static boolean applyKey(String src)
	{
		key = "";
		if ((src != null) && (src.length() > 0))
		{
			src = Record.toCamelCase(src);
			if (isValidKey(src))
			{
				licensed = true;
				errorCode = 0;
				key = src;
				return true;
			}
		}
		return false;
	}

	private static boolean isValidKey(String src)
	{
		// Sixteen letters decode to eight characters, which must equal the hex device id.
		if (src.length() == 16)
		{
			final String key0 = Record.toHexId(AppHost.deviceId());
			return (key0.equals(decode(src, toAlphanumeric(AppHost.deviceModel()))));
		}
		else
		{
			return false;
		}
	}
}
