/*
 * An in-memory list of log lines, optionally time-stamped and capped, that can be loaded from a
 * file and saved to a file. Public methods other than setRaw are synchronized on the buffer.
 * Logged and copied lines go through append, which drops the oldest lines to stay within maxLines.
 */
package app.ui;

import java.util.Vector;

public class LogBuffer
{
	private final Vector<String> lines = new Vector<String>();
	private FileSource file;
	private int maxLines;
	private boolean raw;

	public LogBuffer()
	{
	}

	/**
	 * A maxQuantity of 0 or less means no limit.
	 */
	public LogBuffer(String file, int maxQuantity)
	{
		this.file = new FileSource(file);
		maxLines = maxQuantity;
	}

	private void append(String s)
	{
		if (maxLines > 0)
		{
			// Removes lines from the front until one more fits: with maxLines 3 and three lines
			// stored, one is removed before adding.
			while (lines.size() > maxLines - 1)
			{
				lines.remove(0);
			}
		}
		// In raw mode a line is stored as given; otherwise it is prefixed with the current time
		// and a space.
		if (raw)
			lines.addElement(s);
		else
			lines.addElement(DateField.currentTimeString() + " " + s);
	}

	public synchronized void log(String s)
	{
		append(s);
	}

	public synchronized void logException(String s, Exception e)
	{
		StackTraceElement[] stack = e.getStackTrace();
		append(s);
		append(e.toString());
		int i;
		for (i = 0; i < stack.length; i++)
		{
			append(stack[i].toString());
		}
	}

	public synchronized void clear()
	{
		lines.removeAllElements();
	}

	public synchronized void load()
	{
		FileAccess access;
		if (file != null)
		{
			access = new FileAccess();
		}
		else
			return;
		// The buffer is cleared even if the file cannot be opened. Loaded lines skip the cap and
		// the time stamp.
		clear();
		if (access.openRead(file))
		{
			try
			{
				String s;
				while ((s = access.readLine()) != null)
				{
					lines.addElement(s);
				}
			}
			finally
			{
				access.close();
			}
		}
	}

	public synchronized void addAll(LogBuffer log)
	{
		// Copied lines get a new time stamp unless raw is set, and this buffer's cap applies.
		for (String s : log.lines)
		{
			append(s);
		}
	}

	public synchronized void save()
	{
		saveTo(file);
	}

	public synchronized void saveTo(FileSource file)
	{
		FileAccess access;
		if (file == null)
		{
			return;
		}
		// An empty buffer writes nothing, so an existing file keeps its old content.
		if ((lines.size() == 0))
			return;
		access = new FileAccess();
		if (access.openWrite(file))
		{
			try
			{
				access.write(toString());
			}
			finally
			{
				access.close();
			}
		}
	}

	public void setRaw(boolean raw0)
	{
		raw = raw0;
	}

	public synchronized String[] getLines()
	{
		// Returns null, not an empty array, when there are no lines.
		if (lines.size() <= 0)
			return null;
		String[] a = new String[lines.size()];
		for (int i = 0; i < lines.size(); i++)
			a[i] = lines.elementAt(i);
		return a;
	}

	@Override
	public synchronized String toString()
	{
		StringBuilder b = new StringBuilder();
		for (String s : lines)
		{
			b.append(s);
			b.append('\n');
		}
		return b.toString();
	}
}
