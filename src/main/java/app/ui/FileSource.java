/*
 * Names a file either by a plain name or by a Uri, each set by its own constructor. A null uri
 * marks the plain-name form; callers check isPlainName before choosing getName or getUri. toString
 * turns either form into a short display name.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.util.Objects;

/**
  * FileSource names a file, either by a plain name in the app's private
  * storage or by a URI.
 **/
public class FileSource
{
	private String
		name;
	private Uri
		uri;

	FileSource( Uri uri )
	{   this.uri = uri;
	}

	public FileSource( String name )
	{   this.name=name;
	}

	/**
	  * Get the plain file name.
	 **/
	protected String getName()
	{   return name;
	}

	/** Get the uri.
	  * @return uri.
	  */
	protected Uri getUri()
	{   return uri;
	}

	/**
	 * A null uri marks the plain-name form, so a FileSource built from a null Uri also counts as
	 * plain.
	 */
	public boolean isPlainName()
	{   return uri==null;
	}

	@Override
	@SuppressLint("Range")
	public String toString()
   {   String
           returnValue;
       Cursor
           cursor;
       if( isPlainName() )
           returnValue = name;
       else
       {	returnValue = null;
           // Only content-scheme URIs are queried for a display name, and only while an activity
           // exists; any other case falls back to the path below.
           if( AppHost.activity != null && Objects.equals(uri.getScheme(),ContentResolver.SCHEME_CONTENT) )
           {   cursor = AppHost.activity.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME},null,null,null);
               if( cursor != null )
                   try
                   {   if( cursor.moveToFirst() )
                           returnValue = cursor.getString( cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME) );
                   } finally
                   {   cursor.close();
               }   }
           if( returnValue == null )
           {   returnValue = uri.getLastPathSegment();
               // A decoded last segment can still hold slashes, so only the text after the last
               // one is kept; for example "primary:docs/a.txt" gives "a.txt".
               int
                   cut = returnValue == null ? -1 : returnValue.lastIndexOf('/');
               if( cut >= 0 )
                   returnValue = returnValue.substring( cut + 1 );
       }   }
       return returnValue;
   }
}
