// Stand-in for the Google Play licensing library's checker callback, which no registry here serves.
package licensing;

public interface CheckCallback
{
	public void allow(int reason);

	public void dontAllow(int reason);

	public void applicationError(int errorCode);
}
