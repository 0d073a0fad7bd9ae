package app.bowling;

/**
 * Frame Information.
 */
public class FrameNode {
   
   private FrameView frame;
   private int index;
   private FrameNode previous;
   
   FrameNode ( int index, FrameNode previous ) {
      this.index = index;
      this.previous = previous;
   }

   private void copyFrom ( FrameState state ) {
      state.copyPreviousPins ( );
      frame.setFlags ( state.getPinBits ( ) );
      frame.setStartPins ( state.getScore ( ) );
      frame.setPinsDown ( state.getRolls ( ) );
      frame.setBallCount ( state.getBowlerNumber ( ) );
      frame.setFinished ( state.isScoreComplete ( ) );
      frame.setFirstRoll ( state.getFrameIndex ( ) );
   }

   private void advanceState ( int pins ) {
      frame.setExtraFlags ( pins );
      frame.setFrameType ( frame.countExtraRemaining ( ) == 10 ? 3 : 2 );
   }
   
   public int getScore ( ) {
      int score = 0;
      switch ( frame.getFrameType ( ) ) {
         case 0:
            score = 30;
            break;
         case 1:
            score = 20;
            break;
         case 2:
            score = getRolls ( );
            break;
         case 3:
            score = previous.isEmpty ( ) ? 20 : previous.getPins ( ) + 10;
            break;
         case 4:
            switch ( previous.getState ( ) ) {
               case 0:
                  score = 30;
                  break;
               case 1:
               case 3:
                  score = 20;
                  break;
               case 2:
                  score = previous.getRolls ( ) + 10;
                  break;
               case 4:
                  score = previous.getPrevious ( ).isEmpty ( ) ? 30
                     : previous.getPrevious ( ).getPins ( ) + 20;
                  break;
            }
            break;
      }
      return score;
   }
   
   public boolean isPending ( ) {
      boolean result = false;
      switch ( frame.getFrameType ( ) ) {
         case 4:
            switch ( previous.getState ( ) ) {
               case 2:
               case 3:
                  result = true;
                  break;
               case 4:
                  result = !previous.getPrevious ( ).isEmpty ( );
                  break;
            }
            break;
         case 3:
            result = !previous.isEmpty ( );
            break;
         case 2:
            result = true;
            break;
      }
      return result;
   }
   
   public int getPins ( ) {
      return frame.countRemainingPins ( );
   }

   public FrameView getFrame ( ) {
      return frame;
   }
   
   public boolean isMarked ( ) {
      return frame.getFrameType ( ) != 0
         && frame.getFrameType ( ) != 1;
   }

   public FrameNode getPrevious ( ) {
      return previous;
   }
   
   public boolean isEmpty ( ) {
      return frame.getFrameType ( ) == 0;
   }
   
   public void release ( ) {
      if ( frame != null ) {
         frame.reset ( );
      }
   }
   
   public void attach ( Game game ) {
      frame = game == null ? null : game.getFrame ( index );
   }
   
   public void setPins ( int pins ) {
      frame.setFrameScore ( pins );
   }

   public int getState ( ) {
      return frame.getFrameType ( );
   }
   
   public void roll ( FrameState state, int bowler ) {
      int mask = 0;
      switch ( bowler ) {
         case 0:
            copyFrom ( state );
            if ( frame.countRemainingPins ( ) == 10 ) {
               frame.setFrameType ( 4 );
               frame.setExtraFlags ( 0 );
               return;
            }
            mask = frame.getExtraFlags ( );
            break;
         case 1:
            state.copyPreviousPins ( );
            mask = state.getPinBits ( );
            break;
         default:
            return;
      }
      advanceState ( mask );
   }

   public void finish ( FrameState state ) {
      int mask = 0;
      switch ( frame.getFrameType ( ) ) {
         case 0:
            copyFrom ( state );
            frame.setFrameType ( frame.countRemainingPins ( ) == 10 ? 4 : 1 );
            break;
         case 1:
            state.copyPreviousPins ( );
            mask = state.getPinBits ( );
            advanceState ( mask );
            break;
         default:
            return;
      }
      state.nextFrame ( );
   }
   
   public int getRolls ( ) {
      return frame.countExtraRemaining ( );
   }
   
   public void markFrame ( FrameState state ) {
      boolean isPin = false;
      switch ( frame.getFrameType ( ) ) {
         case 2:
         case 3:
            frame.setFrameType ( 1 );
            frame.setFrameScore ( 301 );
            isPin = true;
            break;
         case 1:
         case 4:
            frame.reset ( );
            break;
         default:
            return;
      }
      state.loadFrame ( frame, isPin );
   }
   
}
