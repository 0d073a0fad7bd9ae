/*
 * Keeps one frame's state in a chain of frames. attach binds it to the FrameView at its index in a
 * Game, and the view then moves through frame types as balls are recorded, replayed or undone from
 * a FrameState. Type 0 is empty, 1 has a first ball under ten pins, 2 and 3 are two-ball frames
 * below or at ten pins, and 4 is ten pins on the first ball. Scoring types 3 and 4 reads the next
 * one or two nodes, so next must be set whenever those types occur.
 */
package app.bowling;

/**
 * Frame Information.
 */
public class FrameNode {
   
   private FrameView frame;
   private int index;
   private FrameNode next;
   
   FrameNode ( int index, FrameNode next ) {
      this.index = index;
      this.next = next;
   }

   private void copyFrom ( FrameState state ) {
      state.copyPreviousPins ( );
      frame.setFlags ( state.getPinBits ( ) );
      frame.setPosition ( state.getPosition ( ) );
      frame.setTarget ( state.getTarget ( ) );
      frame.setDistance ( state.getDistance ( ) );
      frame.setPocketHit ( state.isPocketHit ( ) );
      frame.setFirstBallId ( state.getBallId ( ) );
   }

   /**
    * Closes the frame with the second-ball mask: a ten-pin total gives type 3, while for example 7
    * then 2 gives type 2.
    */
   private void advanceState ( int pins ) {
      frame.setExtraFlags ( pins );
      frame.setFrameType ( frame.countFramePins ( ) == 10 ? 3 : 2 );
   }
   
   /**
    * Upper bound on the frame's score from what is recorded. For example, type 4 followed by a
    * type 2 frame of 8 pins gives 18, and two type 4 frames followed by a first ball of 6 give 26.
    */
   public int getMaxScore ( ) {
      int score = 0;
      switch ( frame.getFrameType ( ) ) {
         case 0:
            score = 30;
            break;
         case 1:
            score = 20;
            break;
         case 2:
            score = getFramePins ( );
            break;
         case 3:
            score = next.isEmpty ( ) ? 20 : next.getFirstBallPins ( ) + 10;
            break;
         case 4:
            switch ( next.getState ( ) ) {
               case 0:
                  score = 30;
                  break;
               case 1:
               case 3:
                  score = 20;
                  break;
               case 2:
                  score = next.getFramePins ( ) + 10;
                  break;
               case 4:
                  score = next.getNext ( ).isEmpty ( ) ? 30
                     : next.getNext ( ).getFirstBallPins ( ) + 20;
                  break;
            }
            break;
      }
      return score;
   }
   
   /**
    * Type 2 is final at once and type 3 after the next frame's first ball. Type 4 waits for two
    * further balls, which may span the next one or two frames, and types 0 and 1 never are.
    */
   public boolean isScoreFinal ( ) {
      boolean result = false;
      switch ( frame.getFrameType ( ) ) {
         case 4:
            switch ( next.getState ( ) ) {
               case 2:
               case 3:
                  result = true;
                  break;
               case 4:
                  result = !next.getNext ( ).isEmpty ( );
                  break;
            }
            break;
         case 3:
            result = !next.isEmpty ( );
            break;
         case 2:
            result = true;
            break;
      }
      return result;
   }
   
   public int getFirstBallPins ( ) {
      return frame.countFirstBallPins ( );
   }

   public FrameView getFrame ( ) {
      return frame;
   }
   
   public boolean isComplete ( ) {
      return frame.getFrameType ( ) != 0
         && frame.getFrameType ( ) != 1;
   }

   public FrameNode getNext ( ) {
      return next;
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
   
   public void setFrameScore ( int score ) {
      frame.setFrameScore ( score );
   }

   public int getState ( ) {
      return frame.getFrameType ( );
   }
   
   /**
    * Replays ball 0 or 1 from the state without advancing it, unlike recordBall. A first ball
    * under ten closes the frame at once, using the extra flags already in the view.
    */
   public void roll ( FrameState state, int ball ) {
      int mask = 0;
      switch ( ball ) {
         case 0:
            copyFrom ( state );
            if ( frame.countFirstBallPins ( ) == 10 ) {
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

   /**
    * Empty frames take the first ball and type 1 frames take the second. Completed frames are
    * skipped, and the state is not advanced for them.
    */
   public void recordBall ( FrameState state ) {
      int mask = 0;
      switch ( frame.getFrameType ( ) ) {
         case 0:
            copyFrom ( state );
            frame.setFrameType ( frame.countFirstBallPins ( ) == 10 ? 4 : 1 );
            break;
         case 1:
            state.copyPreviousPins ( );
            mask = state.getPinBits ( );
            advanceState ( mask );
            break;
         default:
            return;
      }
      state.nextBall ( );
   }
   
   public int getFramePins ( ) {
      return frame.countFramePins ( );
   }
   
   /**
    * Removes the last ball, then has the state reload from the frame. It is flagged as a second
    * ball only when a two-ball frame fell back to type 1.
    */
   public void undoBall ( FrameState state ) {
      boolean secondBall = false;
      switch ( frame.getFrameType ( ) ) {
         case 2:
         case 3:
            frame.setFrameType ( 1 );
            frame.setFrameScore ( 301 );
            secondBall = true;
            break;
         case 1:
         case 4:
            frame.reset ( );
            break;
         default:
            return;
      }
      state.loadFrame ( frame, secondBall );
   }
   
}
