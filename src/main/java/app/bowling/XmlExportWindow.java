package app.bowling;

import app.ui.ChoiceList;
import app.ui.FileSource;
import app.ui.MenuPage;

/**
 * Window that shows the progress of an XML export or import.
 */
public class XmlExportWindow extends MenuPage {

  private FileSource exportFile;
  private ChoiceList exportForm;
  private boolean allowImport;
  private GameLoadTask loadTask;

  public XmlExportWindow( boolean allowImport, FileSource exportFile) {
    super("Export to XML", "Done");
    this.allowImport = allowImport;
    this.exportFile = exportFile;
    if (allowImport) {
      setTitle("Import from XML");
    }
    
    exportForm = addChoiceList();
    show();
  }
  
  @Override
  protected void onResume() {
    if (loadTask == null) {
      loadTask = new GameLoadTask(allowImport, exportForm, exportFile);
    }
  }
}
