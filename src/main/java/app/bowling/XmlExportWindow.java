/*
 * Shows a log list for an XML export or import, depending on isImport. A GameLoadTask writing into
 * that list starts the first time the window resumes, and a non-null loadTask keeps later resumes
 * from starting another.
 */
package app.bowling;

import app.ui.ChoiceList;
import app.ui.FileSource;
import app.ui.MenuPage;

/**
 * Window that shows the progress of an XML export or import.
 */
public class XmlExportWindow extends MenuPage {

  private FileSource exportFile;
  private ChoiceList logList;
  private boolean isImport;
  private GameLoadTask loadTask;

  public XmlExportWindow( boolean isImport, FileSource exportFile) {
    super("Export to XML", "Done");
    this.isImport = isImport;
    this.exportFile = exportFile;
    if (isImport) {
      setTitle("Import from XML");
    }
    
    logList = addChoiceList();
    show();
  }
  
  @Override
  protected void onResume() {
    if (loadTask == null) {
      loadTask = new GameLoadTask(isImport, logList, exportFile);
    }
  }
}
