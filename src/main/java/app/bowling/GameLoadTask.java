/*
 * Runs an XML import or a series export as the loading dialog's work step, writing progress into a
 * log buffer. The buffer is attached as the app's log file, and its lines are copied into the
 * visible list on each progress tick.
 */
package app.bowling;

import app.ui.AppHost;
import app.ui.ChoiceList;
import app.ui.FileSource;
import app.ui.LoadingDialog;
import app.ui.LogBuffer;

public class GameLoadTask extends LoadingDialog {
   
   private ChoiceList logList;
   private LogBuffer buffer = new LogBuffer ( );
   private boolean isImport;
   private FileSource request;
   
   public GameLoadTask ( boolean isImport, ChoiceList logList, FileSource request ) {
      this.logList = logList;
      this.isImport = isImport;
      this.request = request;
      show ( );
   }

   @Override
   protected boolean doWork ( ) {
      boolean result = isImport ? new XmlImporter ( buffer ).importData ( request )
         : new SeriesExporter ( buffer ).exportData ( request );
      AppHost.attachLogFile ( buffer );
      return result;
   }

   @Override
   public void onProgressTick ( boolean result ) {
      logList.setItems ( buffer.getLines ( ) );
   }

}
