package app.bowling;

import app.ui.AppHost;
import app.ui.FileSource;
import app.ui.XmlReader;
import app.ui.XmlWriter;

/**
 * Handler that saves the game state to the state file as XML and
 * restores it from there.
 */
public class RestoreHandler implements XmlReader.ElementHandler {
    /** Game state that is being restored. */
	private GameState state;
	/** Set when the restore has failed. */
    private boolean failed;    

    /**
     * Writes the message to the application log with a restore prefix.
     */
    static private void log(final String item) {
		AppHost.log("(Restore) " + item);
	}
    
    /**
     * Logs the end of an element.
     */
    private void onEndElement(final XmlReader reader) {
    	log("End of element " + reader.getCurrentElement());
    }
    
    /**
     * Logs the start of an element and passes any element other than
     * the root to the game state; a failure there fails the restore.
     */
    private void onStartElement(final XmlReader reader) {
    	final String current = reader.getCurrentElement();
    	log("Starting element " + current);
    	// The root element carries no session state. Every other element, including nested ones,
    	// goes to the game state.
    	if (current.equals(BowlingApp.framesKey) == false && state.restoreFrom(reader) == false) {
   			fail("Element restore error");
    	}
    }

    /**
     * Logs the message and marks the restore as failed.
     */
    private void fail(final String msg) {
    	log(msg);
    	failed = true;
    }

    /**
     * Dispatches parser events. Returns <code>true</code> to continue
     * parsing as long as the restore has not failed. {@inheritDoc} 
     */
    @Override
    public boolean onEvent(final XmlReader reader, final int type) {
        switch (type) {
        case 2:
        	// GameState.isValid always returns true, so this check never fails.
        	if (state.isValid() == false) fail("Restore XML is incomplete/invalid");
        	break;
        case 3:
        	onStartElement(reader);
        	break;
        case 4:
        	onEndElement(reader);
        	break;
        case 1:
        	log("Restoring state from XML document: " + reader);
        	break;
        case 6:
        	fail("Restore XML error:");
        	// The second call logs the parser message on its own line; failed is already set by
        	// the first.
        	fail("\"" + reader.getErrorMessage() + "\"");
        	break;
        }
    	// Returning false stops the parser at the first failure.
    	return !failed;
    }
    
    /**
     * Returns the restored game state.
     * @return  restored game state, or <code>null</code> if the restore failed
     */
    public GameState getState() {
    	return state;
    }
    
    /**
     * Restores the game state from the state file. The restore fails
     * when the file cannot be parsed, an element fails, no event element
     * was read, or there is no current bowler and the last one cannot be
     * selected.
     * @return  <code>true</code> if the state was restored
     */
    public boolean restore() {
    	final XmlReader reader = new XmlReader();
    	// Each restore starts from an empty state and clears any earlier failure.
    	state = new GameState();
    	boolean result = false;
    	failed = false;
		// The event element must have been read; a file holding only the root element is rejected
		// here.
		if (reader.load(this, new FileSource(BowlingApp.stateFile)) && failed == false && state.isRestored()) {
			// selectLast is tried only when no series is selected.
			if (state.getCurrentGame() == null && state.selectLast() == false) {
				log("Restore failed because mEvent.currentBowler is null");
			} else {
				result = true;
			}			
		}
		if (result == false) {
			// On any failure the partial state is dropped, so getState returns null.
			state = null;
		}
		return result;
    }
    
    /**
     * Writes the specified state to the state file inside the root
     * element; only the root element is written for <code>null</code>.
     * @param state  game state to save, or <code>null</code>
     * @return  <code>true</code> if the file was written
     */
    public boolean save(final GameState state) {
    	final XmlWriter writer = new XmlWriter();
    	// Saving clears the held state, so getState returns null afterwards.
    	this.state = null;
    	if (writer.startDocument(new FileSource(BowlingApp.stateFile)) == false) {
    		return false;
    	}
    	writer.startElement(BowlingApp.framesKey);
    	// With null, only an empty root element is written, which a later restore rejects.
    	if (state != null) state.save(writer);
    	writer.endElement(BowlingApp.framesKey);
    	return writer.finish();
    }
}
