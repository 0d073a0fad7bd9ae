package app.bowling;

import app.ui.AppHost;
import app.ui.ChoiceList;
import app.ui.FileSource;
import app.ui.LoadingDialog;
import app.ui.LogBuffer;

public class GameLoadTask extends LoadingDialog {
   
   private ChoiceList callback;
   private LogBuffer buffer = new LogBuffer ( );
   private boolean isImport;
   private FileSource request;
   
   public GameLoadTask ( boolean isImport, ChoiceList callback, FileSource request ) {
      this.callback = callback;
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
      callback.setItems ( buffer.getLines ( ) );
   }

}
