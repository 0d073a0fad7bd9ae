package app.ui;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Class to access a PalmOS database (.pdb file).
 * This class adds app.ui-specific behaviors to RecordTable,
 * including file input and output.
 */
public class Database extends RecordTable
{
	/**
	 * Every opened Database is listed here so flushAll can write them all. register keeps each one
	 * in the list only once.
	 */
	private static Vector<Database> openDatabases = new Vector<>();

	private String        error;
	private File     	  file;
	private String fileName;

	/** Construct a new Database for a specific record class.
	  * @param aTypeId is the type id of the table, also the top byte of its record ids
	  */
	public Database(int aTypeId)
	{   super(aTypeId);
	}

	/** Register a database in the table of open databases, unless it is already there.
	  * @param aDatabase is a Database to register
	  */
	static void register(Database aDatabase)
	{   if( aDatabase != null && (openDatabases.indexOf(aDatabase) < 0) )
		{	openDatabases.addElement(aDatabase);
		}
	}

	/** Flush all open Databases.
	  */
	public static void flushAll()
	{	if( AppHost.activity != null )
		{	for( int i=0; i<openDatabases.size(); i++ )
			{	if( openDatabases.elementAt(i) != null )
				{	openDatabases.elementAt(i).flush();
	}		}	}
	}

	/** Read the records from a PalmOS .pdb file.
	  * @return integer status code:
	  *   0 if the records were read or the file does not exist, otherwise an error code
	  */
	private int readRecords()
	{	FileInputStream
			inputStream;
		Record
			aRecord;
		int
			status = 2,
			i = 0;

		try
		{	removeAll();
			inputStream = AppHost.activity.openFileInput(fileName);
			aRecord = newRecord();
			status = aRecord.readFrom( inputStream, i );
			// Records must arrive in key order. appendIfLast refuses one that does not sort after
			// the last, and reading then stops with status 2, keeping the records read so far.
			// readFrom returns 0 for a record read and 1 for end of file; any other code also ends
			// the loop.
			while( status == 0 )
			{	if( !appendIfLast( aRecord ) )
				{	AppHost.log("readRecords: append() error; records are not in sorted order");
					status = 2;
				}
				else
				{	aRecord = newRecord();
					status = aRecord.readFrom( inputStream, ++i );
			}	}
			inputStream.close();
			AppHost.log("readRecords: read "+size()+" records");
			if( status == 1 ) // end of file
				status = 0;
		}
		catch( FileNotFoundException e )
		{	status = 0;
		}
		catch( Exception e )
		{	AppHost.logError( "TDatabase.readRecords", e );
			setError("readRecords: IOException reading record "+i);
		 	status = 2;
		}
		// Only a complete read marks the table unchanged. A missing file counts as complete and
		// leaves the table empty.
		if( status == 0 )
			setChanged(false);
		return status;
		}

	/** Unregister a database.  This removes it from the table of open databases.
	  * @param aDatabase is the Database to unregister
	  */
	static void unregister(Database aDatabase)
	{	openDatabases.removeElement(aDatabase);
	}

	/** Set the error message that should be reported to the user.
	 * @param aMessage is the error message that was detected
	 */
	private void setError(String aMessage)
	{   error = aMessage;
		AppHost.log( aMessage );
	}

	/** Close this database, releasing its memory and unregistering it.
	  * @return true if the database was closed without missing data
	  */
	public boolean close()
	{	boolean
			status;
		// A database that was never opened, or is already closed, closes at once with success.
		if( file == null )
			status = true;
		else if( flush() == 0 )
		{	unregister( this );
			AppHost.log("Closing "+fileName);
			file = null;
			removeAll();
			status = true;
		}
		else
		{	AppHost.log("Error while closing "+fileName);
			status = false;
		}
		return status;
		}

	/** Delete this database's file and release its records,
	  * without writing any of its data to a persistent file.
	  */
	public void delete()
	{	if( file != null )
		{	AppHost.activity.deleteFile( fileName );
			removeAll();
			// file stays set, so isOpen still reports true. Clearing the changed flag makes a
			// later flush or close write nothing.
			setChanged(false);
		}
		}

	/** Get the error.
	  * @return String message
	  */
	public String getError()
	{   return error;
	}

	/** Flush the records in this database to a PalmOS .pdb file.
	  *
	  * @return an integer status code: 0 if the database has been written
	  * successfully, nothing needed writing or the file is not open;
	  * otherwise 1 for an I/O error or the status of a failed record write
	  */
	public int flush()
	{	FileOutputStream
			outputStream;
		int
			status,
			i = -1; // stays -1 if the file could not be opened

		if( file == null )
		{	AppHost.log("flush not done (file is not open)");
			status = 0;
		}
		else if( hasChanged() )
		{	status = 0;
			// MODE_PRIVATE replaces the whole file, so every flush rewrites every record.
			try
			{	outputStream = AppHost.activity.openFileOutput( fileName,
				               Context.MODE_PRIVATE );
				i = 0;
				// Writing stops at the first record that fails. The flag is cleared only when
				// every record was written, so a later flush writes them all again.
				while( i < size() && status == 0 )
				{	status = getRecord(i).writeTo( outputStream, i );
					if( status != 0 )
						setError("flush write error: "+getRecord(i).getError());
					i ++;
				}
				outputStream.close();
				if( status == 0 )
					setChanged( false );
			}
			catch( IOException e )
			{	AppHost.logError( "TDatabase.flush", e );
				setError( i >= 0 ? ("flush error writing record "+i+": "+e)
				                 : ("flush error: "+e) );
			 	status = 1;
		}	}
		else // hasChanged() is false, so nothing needs to be flushed
		{	status = 0;
		}
		return status;
		}

	/** Determine whether this database is currently in use.
	  */
	public boolean isOpen()
	{   return file != null;
	}

	/** Open a database.  This must be done before any data can be
	  * read or written.
	  * @param fileNameWithoutExtension is the PalmOS .pdb file name (without the .pdb
	  * extension) for the database file
	  * @param aRecordSize is the record size for records in this database; it must
	  * be greater than zero
	  * @param aKeyOffset is the offset from the start of a record to the key
	  * @param aKeyLength is the length of a key, in bytes
	  * @param aTextMode is true if the database records are text, or false for
	  * binary
	  * @return true if the database is open
	  */
	public boolean open( String fileNameWithoutExtension, int aRecordSize,
	                     int aKeyOffset, int aKeyLength, boolean aTextMode )
	{	close();
		// close() above flushes whatever this object held before, so one Database can be reopened
		// on another file.
		if( aRecordSize <= 0 )
		{	setError("Invalid record size = "+aRecordSize);
		}
		else
		{	AppHost.log("Opening "+fileNameWithoutExtension+".pdb; recordSize="+aRecordSize);
			setRecordSize( aRecordSize );
			setKeyOffset( aKeyOffset );
			setKeyLength( aKeyLength );
			setTextMode( aTextMode );
			// It is registered before reading, so the close() after a failed read also unregisters
			// it.
			register( this );
			fileName = fileNameWithoutExtension+".pdb" ;
			file = new File(fileName);
			if( readRecords() != 0 )
			{	setChanged(false); // keep the file: its records were not all read
				close();
			}
		}
		return file != null;
	}


}
