/*
 * Paints a white panel with a gradient strip at the top and centred label/value pairs below it.
 * The pairs are the game number and series pins, or, when built with showTarget, the target and
 * position of the frame state on display. The shown frame is an explicitly selected one, or else
 * the series' current sheet. The game, game number and selection setters request a repaint only
 * when the value actually changes.
 */
package app.bowling;

import app.ui.ComponentGroup;
import app.ui.DrawSurface;
import app.ui.Rect2;

public class GameInfoView extends DrawSurface {
   
   private BowlerSeries game;
   private int gameNumber;
   private boolean showTarget;
   private FrameState selectedFrame;
   private final Rect2 bounds3 = new Rect2();
   private final String [ ] lines = new String [ 8 ];

   public GameInfoView ( ComponentGroup parent, int width, int height, boolean showTarget ) {
      super ( parent.getForm ( ) );
      this.showTarget = showTarget;
      setSize ( width, height );
      initDefaults ( );
      parent.addChild ( this );
   }
   
   /**
    * Steps the font down until the label "Pins" fits the panel width, stopping if the font cannot
    * shrink any further.
    */
   private void initDefaults ( ) {
      setMediumText ( );
      setBackgroundColor ( 0xffffffff );
      while ( measureText ( "Pins" ) > getWidth ( ) ) {
         if ( !decreaseFontSize ( ) ) {
            break;
         }
      }
      bounds3.set ( 0, 0, getWidth ( ), 1 );
      setFocusableEnabled ( false );
   }
   
   private int drawCenteredValue ( int y, String label, int value ) {
      return drawCenteredPair ( y, label, Integer.toString ( value ) );
   }

   /**
    * Draws the label in regular weight and the value in bold beneath it, each centred
    * horizontally. It returns the y where the next pair starts, six pixels below the value.
    */
   private int drawCenteredPair ( int y, String label, String value ) {
      setBold ( false );
      drawLabel ( ( getWidth ( ) - measureText ( label ) ) / 2, y, label );
      y += getTextHeight ( );
      setBold ( true );
      drawLabel ( ( getWidth ( ) - measureText ( value ) ) / 2, y, value );
      return y + getTextHeight ( ) + 6;
   }
   
   @Override
   protected boolean onPaintOverlay ( ) {
      Rect2 bounds = bounds3;
      // Text starts seven pixels below the gradient strip, for example at 8 for the initial strip
      // height of 1.
      int y = bounds.height + 6 + 1;
      drawGradient ( bounds, 0xffffffff, 0xff888888, 4 );
      setTextColor ( 0xff000000 );
      if ( !showTarget ) {
         if ( gameNumber > 0 ) {
            y = drawCenteredValue ( y, "Game", gameNumber );
         }
         if ( game != null ) {
            drawCenteredValue ( y, "Pins", game.getSeriesPins ( ) );
         }
      }
      else if ( getShownFrame ( ) != null ) {
         int y2 = drawCenteredValue ( y, "Trgt", getShownFrame ( ).getTarget ( ) );
         drawCenteredValue ( y2, "Pstn", getShownFrame ( ).getPosition ( ) );
      }
      return true;
   }

   public BowlerSeries getGame ( ) {
      return game;
   }
   
   public FrameState getShownFrame ( ) {
      return selectedFrame != null ? selectedFrame : game != null ? game.getCurrentSheet ( ) : null;
   }
   
   public void setGame ( BowlerSeries game ) {
      // Any selection is dropped so that getShownFrame falls back to the game's current sheet.
      selectedFrame = null;
      if ( this.game != game ) {
         this.game = game;
         invalidateView ( );
      }
   }
   
   public void setGameNumber ( int gameNumber ) {
      if ( this.gameNumber != gameNumber ) {
         this.gameNumber = gameNumber;
         invalidateView ( );
      }
   }

   public void setBoundsHeight ( int height ) {
      bounds3.height = height;
   }
   
   public void setSelectedFrame ( FrameState frame ) {
      if ( selectedFrame != frame ) {
         selectedFrame = frame;
         invalidateView ( );
      }
   }

}
