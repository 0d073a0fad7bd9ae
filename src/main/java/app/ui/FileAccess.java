package app.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * FileAccess reads or writes a file, given either by a plain name in the app's
 * private storage or by a content URI.
 * <P>
 * A FileAccess is used like a "stream", that is, for a single user by
 * a single caller.
 * <P>
 * Text is read and written as ISO-8859-1.  Lines end with LF, not CR_LF as in Windows.
 * <P>
 * A content URI is opened through <code>android.content.ContentResolver</code>,
 * whose <code>ParcelFileDescriptor</code> is passed on to
 * <code>FileInputStream</code> or <code>FileOutputStream</code>.
  */

public class FileAccess
{
	private FileInputStream
		input;

	private FileOutputStream
		output;

	private ParcelFileDescriptor descriptor;

	private ContentResolver resolver;

	private int
		errorCode,
		bufferLength,
		bufferPos;

	private byte[] buffer;

	private FileSource source;

	/** Based on the file extension, determine whether the MIME (Multipurpose Internet Mail Extensions)
	  * type is text or XML.
	  * @return MIME type.
	  */
	 public static String mimeTypeOf( String path )
		 {   MimeTypeMap
		         mime = MimeTypeMap.getSingleton();
			 String
			     returnValue = mime.getMimeTypeFromExtension("txt") ;
			 // The length check keeps substring from throwing on paths shorter than four
			 // characters. ".xml" in any letter case gives the XML type; anything else gives the
			 // text type.
			 if( path.length() > 3 && path.substring(path.length()-4).equalsIgnoreCase(".xml") )
			     returnValue = mime.getMimeTypeFromExtension("xml");
		     return returnValue;
	     }

	/**
	 * Mode 0 reads, 1 appends, and 2 truncates and writes. For a content URI these map to the
	 * descriptor modes "r", "wa" and "wt".
	 */
	private boolean openFile( int fileMode, FileSource file )
	{
		AppHost.log( "TFile.openFile type="+fileMode+" "+file.toString() );
		// close() also resets errorCode, so each open starts without an old error.
		close(); // Cleanup first just in case caller didn't close.
		if( AppHost.activity == null )
			setErrorCode( 7 );
		else
			try
			{	source = file;
				switch( fileMode )
				{	case 0: // read
						if( file.isPlainName() )
							input = AppHost.activity.openFileInput( source.getName() );
						else
						{   resolver = AppHost.activity.getContentResolver();
						    descriptor = resolver.openFileDescriptor( source.getUri(), "r");
						    input = new FileInputStream( descriptor.getFileDescriptor() );
					    }
					    break;
					case 1: // append
						if( file.isPlainName() )
							output = AppHost.activity.openFileOutput( source.getName(), Context.MODE_APPEND );
						else
						{   resolver = AppHost.activity.getContentResolver();
						    descriptor = resolver.openFileDescriptor( source.getUri(), "wa");
						    output = new FileOutputStream( descriptor.getFileDescriptor() );
						}
						break;
					case 2: // write, truncating
						if( file.isPlainName() )
							output = AppHost.activity.openFileOutput( source.getName(), Context.MODE_PRIVATE );
						else
						{   resolver = AppHost.activity.getContentResolver();
						    descriptor = resolver.openFileDescriptor( source.getUri(), "wt");
						    output = new FileOutputStream( descriptor.getFileDescriptor() );
						}
				}
			}
			catch( Exception e )
			{	if( !(e instanceof FileNotFoundException) )
					AppHost.logError( "TFile.openFile", e );
				// close() comes before fail() because close() resets errorCode to 0. The reverse
				// order would report success.
				close(); // prevent reuse of a bad file
				fail( 2, e.toString() );
			}
		return errorCode == 0;
		}

	private boolean writeBytes( byte[] Buffer, int Size )
	{	if( output != null )
			try
			{	setErrorCode( 0 );
				// A write empties the read-ahead buffer, so a following readLine does not reuse
				// buffered bytes.
				bufferPos = bufferLength = 0;
				output.write( Buffer, 0, Size );
				return true;
			}
			catch( Exception e )
			{	AppHost.logError( "TFile.write", e );
				fail( 4, e.toString() );
			}
		else
			setErrorCode( 1 );
		return false;
		}

	/** Close the file.
	  */
	public void close()
	{	try
		{	if( input != null )
				input.close();
		}
		catch( Exception e )
		{	AppHost.logError( "TFile.close InputStream", e );
		}
		finally
		{	try
			{	if( output != null )
					output.close();
			}
			catch( Exception e )
			{	AppHost.logError( "TFile.close OutputStream", e );
			}
			finally
			{	try
				{	if( descriptor != null )
						descriptor.close();
				}
				catch( Exception e )
				{	AppHost.logError( "TFile.close ParcelFileDescriptor", e );
			}	}
		}
		// Each of the three closes above is tried even if an earlier one throws. The fields are
		// cleared whether or not closing succeeded.
		input = null;
		output = null;
		source = null;
		descriptor = null;
		resolver = null;
		setErrorCode( 0 );
		}

	/** Open a file for writing.
	  * @param file is the file to open
	  * @return true if the file did not have an error
	  */
	public boolean openWrite( FileSource file )
	{	return openFile( 2, file );
	}

	/** Get the numeric error code of the last file operation.
	  * @return int error code
	  */
	public int getErrorCode()
	{	return errorCode;
	}

	/** Get a textual error message for the last file operation.
	  * @return String error message
	  */
	public String getErrorMessage()
	{	String s;
		switch( errorCode )
		{	case 0: s = "No error"; break;
			case 1: s = "File is not open"; break;
			case 2: s = "File open error"; break;
			case 3: s = "File read error"; break;
			case 4: s = "File write error"; break;
			case 5: s = "File size error"; break;
			case 7: s = "Application activity is null"; break;
			case 8: s = "File delete error"; break;
			default: s = "Unknown error # "+errorCode;
		}
		return s;
	}

	/** Open a file for reading.
	  * @param file is the file to open
	  * @return true if the file did not have an error
	  */
	public boolean openRead( FileSource file )
	{	return openFile( 0, file );
	}

	/** Read up to Size bytes from the current position of this file.
	  * @param Buffer receives the bytes that are read
	  * @param Size is the count of the bytes to read
	  * @return integer number of bytes read, or -1 for an IO error
	  */
	public int read( byte[] Buffer, int Size )
	{	if( input != null )
			try
			{	setErrorCode( 0 );
				// bufferLength takes the raw count, which is -1 at end of file. readLine treats
				// that as an empty buffer.
				int count = bufferLength = input.read( Buffer, 0, Size );
				bufferPos = 0;
				return count;
			}
			catch( Exception e )
			{	AppHost.logError( "TFile.read", e );
				fail( 3, e.toString() );
			}
		else
			setErrorCode( 1 );
		return -1;
		}

	/** Read the next chunk of up to 64 KB as ISO-8859-1 text.
	 * @return the text, or null at end of file or on error
	 */
	public String readChunk()
	{   int
	        numBytes;
	    try
	    {   if( buffer == null )
	            buffer = new byte[65536];
	        // A count of 0 or -1 gives null, as does an error.
	        if( 0 < (numBytes=read (buffer, buffer.length)) )
	            return new String(buffer,0,numBytes,StandardCharsets.ISO_8859_1);
	    }
	    catch( Exception e )
	    {   AppHost.logError( "TFile.read", e );
	        fail( 3, e.toString() );
		}
		return null;
		}

	/** Read the next line of text.
	 * @return the line without its LF, or null at end of file or on error
	 */
	public String readLine()
	{	StringBuilder
	        line;
	    char
	        ch;
	    boolean
	        doneReading, fileWasAtEndAtStart;
	    try
	    {   line = new StringBuilder();
	        // The 64 KB buffer is allocated once and shared with readChunk.
	        if( buffer == null )
	            buffer = new byte[65536];
	        doneReading = false;
	        fileWasAtEndAtStart = true;
	        // Only LF ends a line, so a CR before it stays in the text. A last line without LF is
	        // still returned. null means no byte was left at the start, while an empty line gives
	        // "".
	        while( !doneReading )
	        {   if( bufferPos >= bufferLength )
	                read( buffer, buffer.length );
	            if( bufferPos >= bufferLength )
	                doneReading = true; // at end of file
	            else
	            {	if( (ch=(char)(buffer[bufferPos] & 0xff)) == '\n' )
	                    doneReading = true;
	                else
	                    line.append( ch );
	            	bufferPos ++;
	            	fileWasAtEndAtStart = false;
	        }   }
	        return fileWasAtEndAtStart ? null : line.toString();
	    }
	    catch( Exception e )
	    {   AppHost.logError( "TFile.readLn", e );
	        fail( 3, e.toString() );
	        return null;
	}   }

	// protected methods

	protected void setErrorCode( int errorCode )
	{	this.errorCode = errorCode;
		// Every nonzero code is logged with its message.
		if( errorCode != 0 )
			AppHost.log( getErrorMessage() );
	}

	protected void fail( int errorCode, String message )
	{	setErrorCode( errorCode );
		AppHost.log( message );
	}

	/** Write a String to the file.
	  * @param s is a String.
	  * @return true if all of the bytes were written OK.
	  */
	public boolean write( String s )
	{	try
		{	byte[] Buffer = s.getBytes( StandardCharsets.ISO_8859_1 );
			// ISO-8859-1 stores each char below 256 as one byte. Other characters are written as
			// '?'.
			return writeBytes( Buffer, Buffer.length );
		}
		catch( Exception e )
		{	AppHost.logError( "TFile.write", e );
			fail( 4, e.toString() );
			return false;
	}	}

	/** Get a more complete description of this file.
	  */
	@Override
	public String toString()
	{   return source == null ? "<closed TFile>" : source.toString();
	}
}
