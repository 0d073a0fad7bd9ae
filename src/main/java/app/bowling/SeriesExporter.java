package app.bowling;

import app.ui.FileSource;
import app.ui.LogBuffer;
import app.ui.XmlWriter;
import app.ui.DateField;

/**
 * Exports the database contents to an XML file.
 */
class SeriesExporter {

  private LogBuffer window;
  
  SeriesExporter( LogBuffer log) {
    window = log;
    window.setRaw(true);
  }
  
  /**
   * Checks that every bowler in the bowler table can be loaded.
   */
  private boolean checkBowlerFiles() {
    boolean result = true;
    // Ids come from the bowler table's cursor, and id 0 ends the walk.
    int bowlerId = BowlingApp.bowlerFile.firstId();
    while (bowlerId != 0) {
      BowlerSeries bowler = BowlerSeries.forId(bowlerId);
      if (bowler == null) {
        result = false;
        // Stops at the first bowler that fails to load.
        break;
      }
      bowlerId = BowlingApp.bowlerFile.nextId();
    }
    return result;
  }
  
  /**
   * Exports the reference tables and all bowlers to the given file as XML.
   * Progress and errors are written to the log.
   * @param output the file to write
   * @return true if the operation succeeds
   */
  boolean exportData( FileSource output) {
    boolean result = false;
    try {

      window.log("Begin export");
      if (! BowlingApp.initialized) {
        window.log("Database files are not open");
      } else if (! checkBowlerFiles()) {
        window.log("Bowler file (game/ball) error");
      } else {
              
        // Begin the XML document
        XmlWriter xml = new XmlWriter();
        if (! xml.startDocument(output)) {
          window.log("Export file creation error");
        } else {
          window.log("Exporting data to: " + xml);
          
          // Write the timestamp and open the root element
          xml.writeAttr("timestamp", DateField.currentDateTimeString());
          xml.startElement(BowlingApp.framesKey);
          
          // Export the reference tables first
          window.log("Exporting " + BowlingApp.alleysKey);
          BowlingApp.alleyFile.writeTo(xml, BowlingApp.alleysKey);
          window.log("Exporting " + BowlingApp.patternsKey);
          BowlingApp.patternFile.writeTo(xml, BowlingApp.patternsKey);
          window.log("Exporting " + BowlingApp.eventsKey);
          BowlingApp.eventFile.writeTo(xml, BowlingApp.eventsKey);
          
          // Now step through the bowler pointers, looping until all the bowlers
          // have been dumped
          xml.startElement(BowlingApp.bowlersKey);
          int bowlerId = BowlingApp.bowlerFile.firstId();
          while (bowlerId != 0) {
            BowlerSeries bowler = BowlerSeries.forId(bowlerId);
            // A bowler that fails to load here is skipped rather than ending the export.
            if (bowler != null) {
              window.log("Exporting bowler " + bowler.getBowlerName());
              bowler.writeRecord(xml);
            }
            bowlerId = BowlingApp.bowlerFile.nextId();
          }
          xml.endElement(BowlingApp.bowlersKey);
                  
          xml.endElement(BowlingApp.framesKey);
          if (! xml.finish()) {
            window.log("Expansion storage file write error");
          } else {
            result = true;
          }
        } 
      }
      
    } catch (Exception ex) {
      // Any exception ends the export with a false result. The closing log line is still written.
      window.logException("exportData", ex);
    }
    
    window.log(result ? "Data export complete" : "Data export error");  
    return result;
  }

  
  
}
