/*
 * Shows the title, logo and site text for three seconds, or an error text when license access is
 * requested before the app is initialized. When license access is requested, it starts a license
 * check whose answer arrives through onResult. When the delay ends, the page either finishes with
 * -2 if no check was made, waits in one-second steps until the answer arrives, or opens the main
 * menu.
 */
package app.bowling;

import app.ui.AppHost;
import app.ui.DrawSurface;
import app.ui.License;
import app.ui.MenuPage;
import app.ui.TextItem;
import com.warilysoftware.frames.R;

public class SplashScreen extends MenuPage implements License.ResultListener {
   
   private TextItem titleLabel, webLabel, copyrightLabel, rightsLabel;
   private DrawSurface logoView;
   private boolean loaded, hasError, checkLicense;
   
   public SplashScreen ( boolean licenseAccess ) {
      super ( "Frames", "Continue" );
      disableScrolling ( );
      if ( !licenseAccess || BowlingApp.initialized ) {
         checkLicense = licenseAccess;
         if ( licenseAccess ) {
            sendKey ( );
         }
         addSpacer ( );
         titleLabel = addLabel ( AppHost.getString2 ( R.string.app_title ) + " v" + AppHost.appVersion ( ) );
         titleLabel.setLargeText ( );
         logoView = addImage ( R.drawable.logo );
         logoView.setSize ( getScreenWidth ( ), getScreenWidth ( ) );
         webLabel = addLabel ( AppHost.getString2 ( R.string.web_site ) );
         webLabel.setBold ( true );
         copyrightLabel = addLabel ( AppHost.getString2 ( R.string.copyright ) );
         rightsLabel = addLabel ( AppHost.getString2 ( R.string.all_rights_reserved ) );
         startDelay ( 3000 );
         show ( );
      }
      else {
         addText ( "ERROR\n\n" + BowlingApp.lastError );
         hasError = true;
         show ( );
      }
   }
   
   private void sendKey ( ) {
      String key = AppHost.getString2 ( R.string.public_key );
      // Each resource integer is narrowed to its low eight bits to build the byte array passed
      // with the key to License.checkAccess.
      int [ ] salt = AppHost.getIntArray2 ( R.array.salt_array );
      byte [ ] bytes = new byte [ salt.length ];
      for ( int index = 0; index < salt.length; index++ ) {
         bytes [ index ] = ( byte ) salt [ index ];
      }
      License.checkAccess ( this, bytes, key );
   }
   
   @Override
   protected int getDefaultResult ( ) {
      // Cancels the pending delay, and opens the main menu directly when a license check was
      // started and no error occurred.
      cancelDelay ( );
      if ( ( !hasError ) ) {
         if ( checkLicense ) {
            new MainMenu ( null );
         }
      }
      return 0;
   }
   
   @Override
   public void onResult ( boolean result, boolean serverError, int responseCode ) {
      if ( result ) {
         BowlingApp.shutdown ( );
      }
      else if ( serverError ) {
         // retry the check after a short pause
         AppHost.sleep ( 100 );
         sendKey ( );
         return;
      }
      // Marks the answer as received so that onDelayElapsed stops waiting; a server error returns
      // earlier and keeps it false while the check repeats.
      loaded = true;
   }

   @Override
   public void onDelayElapsed ( ) {
      int result = 0;
      if ( ( !checkLicense || hasError ) ) {
         result = -2;
      }
      else if ( !loaded ) {
         // license answer still pending, wait a bit longer
         startDelay ( 1000 );
         return;
      }
      else {
         new MainMenu ( null );
      }
      finish ( result );
   }
   
}
