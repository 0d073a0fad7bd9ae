package app.bowling;

import app.ui.AppHost;
import app.ui.ChoiceList;
import app.ui.FileSource;
import app.ui.LoadingDialog;
import app.ui.LogBuffer;

public class GameLoadTask extends LoadingDialog {
   
   private ChoiceList callback;
   private LogBuffer buffer = new LogBuffer ( );
   private boolean isSave;
   private FileSource request;
   
   public GameLoadTask ( boolean isSave, ChoiceList callback, FileSource request ) {
      this.callback = callback;
      this.isSave = isSave;
      this.request = request;
      show ( );
   }

   @Override
   protected boolean doWork ( ) {
      boolean result = isSave ? new XmlImporter ( buffer ).importData ( request )
         : new SeriesExporter ( buffer ).exportData ( request );
      AppHost.attachLogFile ( buffer );
      return result;
   }

   @Override
   public void onWorkDone ( boolean result ) {
      callback.setItems ( buffer.getLines ( ) );
   }

}
