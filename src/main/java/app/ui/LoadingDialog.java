/*
 * A non-cancelable spinner dialog that runs doWork on a background thread and closes itself when
 * the work is finished. show starts the worker and a polling thread, and the poller posts a
 * message every 250 ms. Each message calls onProgressTick with the latest result on the handler's
 * thread, then dismisses the dialog once done is set. The volatile flags carry the result and
 * completion state between the threads.
 */
package app.ui;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

public abstract class LoadingDialog extends ProgressDialog implements Runnable
{
	private static class DialogHandler extends Handler implements Runnable
	{
		private LoadingDialog dialog;
		private volatile boolean finished;

		DialogHandler(LoadingDialog dialog0)
		{
			dialog = dialog0;
		}

		@Override
		public void handleMessage(Message msg)
		{
			if (finished)
				return;
			// Setting finished here also ends the polling loop the next time it wakes.
			finished = dialog.finishIfDone();
		}

		@Override
		public void run()
		{
			while (true)
			{
				AppHost.sleep(250);
				if (finished)
					break;
				sendEmptyMessage(0);
			}
		}
	}

	private DialogHandler handler;
	/**
	 * result stays false until doWork returns, and ticks before then report that value.
	 */
	private volatile boolean done, result;

	private boolean finishIfDone()
	{
		onProgressTick(result);
		if (done)
		{
			dismiss();
			return true;
		}
		else
		{
			return false;
		}
	}

	public LoadingDialog()
	{
		super(AppHost.activity);
		handler = new DialogHandler(this);
	}

	protected abstract boolean doWork();

	public abstract void onProgressTick(boolean result);

	@Override
	public final void run()
	{
		result = doWork();
		// result is written before done, so a tick that sees done also sees the final result.
		done = true;
	}

	@Override
	public void show()
	{
		// The handler was created in the constructor, so its messages run on the thread that
		// constructed the dialog.
		new Thread(this).start();
		setProgressStyle(ProgressDialog.STYLE_SPINNER);
		setCancelable(false);
		setMessage("Please wait...");
		new Thread(handler).start();
		super.show();
	}
}
