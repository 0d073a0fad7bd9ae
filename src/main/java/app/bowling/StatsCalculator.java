package app.bowling;

public class StatsCalculator {

   public static String gameCountLabel = "Game Count^";
   public static String averageLabel = "Average^";
   public static String highGameLabel = "High Game^";
   public static String highSeriesLabel = "High Series^";
   public static String lowGameLabel = "Low Game^";
   public static String lowSeriesLabel = "Low Series^";
   public static String firstBallAvgLabel = "First Ball Avg^";
   public static String strikeLabel = "Strike %^";
   public static String doubleLabel = "Double %^";
   public static String pocketLabel = "Pocket %^";
   public static String afterPocketLabel = "After X Pocket %^";
   public static String pocketStrikeLabel = "Pocket Strike %^";
   public static String allSpareLabel = "All Spare %^";
   public static String singlePinSpareLabel = "Single Pin Spare %^";
   public static String makeableSpareLabel = "Makeable Spare %^";
   public static String splitLabel = "Split %^";
   public static String splitSpareLabel = "Split Spare %^";
   public static String washoutLabel = "Washout %^";
   public static String washoutSpareLabel = "Washout Spare %^";
   
   private int lowest, highGame, gameCount, totalPins, highSeries, frameHigh, lowGame, lowSeries, pinTotal, ballCount,
      strikes, pocketHits, pocketStrikes, frameScore, frameBalls, openFrames, frameCount, splits, strikeFrames,
      pocketTotal, pocketFrames, pocketStrikeFrames, singlePinSpares, singlePinSpareMisses, strikeAfterStrike,
      strikeFollowups, pocketAfterPocket, pocketCounts [ ], pinCounts [ ], countsByPin [ ],
      lastFrameStrikes, lastPins, bucketCount;
   
   private GameFilter source;
   private String [ ] pinNames = new String [ 20 ];
   
   public static String formatAverage ( int value, int count, boolean includeDecimal ) {
      if ( count > 0 ) {
         int remainder = value * ( includeDecimal ? 100 : 10 ) / count;
         if ( remainder % 10 > 4 ) {
            remainder += 10;
         }
         String result = Integer.toString ( remainder / ( includeDecimal ? 100 : 10 ) );
         if ( includeDecimal ) {
            result += "." + Integer.toString ( ( remainder / 10 ) % 10 );
         }
         return result;
      }
      return "";
   }
   
   private void closeFrame ( ) {
      if ( frameBalls > 0 ) {
         if ( frameScore > frameHigh ) {
            frameHigh = frameScore;
         }
         if ( frameScore < lowSeries ) {
            lowSeries = frameScore;
         }
      }
      frameScore = 0;
      frameBalls = 0;
   }
   
   private void clearNames ( ) {
      for ( int x = 0; x < pinNames.length; x++ ) {
         pinNames [ x ] = null;
      }
   }

   public static String formatPercent ( int value, int count ) {
      if ( count <= 0 ) {
         return "0";
      }
      int total = value * 1000 / count;
      if ( total % 10 > 4 ) {
         total += 10;
      }
      return Integer.toString ( total / 10 ) + "^(" + Integer.toString ( value ) + "/"
         + Integer.toString ( count ) + ")";
   }
   
   private void endSeries ( ) {
      if ( lastPins > 0 ) {
         closeFrame ( );
      }
      if ( gameCount > 0 ) {
         sortBuckets ( );
      }
      else {
         lowGame = 0;
         lowSeries = 0;
      }
   }
   
   public static String getStatHeader ( ) {
      return "Statistic^Value^Counts";
   }

   private void reset ( ) {
      lowest = 256;
      highGame = 0;
      gameCount = 0;
      totalPins = 0;
      highSeries = 0;
      frameHigh = 0;
      lowGame = 301;
      lowSeries = 65535;
      pinTotal = 0;
      ballCount = 0;
      strikes = 0;
      pocketHits = 0;
      pocketStrikes = 0;
      frameScore = 0;
      frameBalls = 0;
      lastPins = 0;
      bucketCount = -1;
      openFrames = 0;
      frameCount = 0;
      splits = 0;
      strikeFrames = 0;
      lastFrameStrikes = 0;
      pocketTotal = 0;
      pocketFrames = 0;
      pocketStrikeFrames = 0;
      singlePinSpares = 0;
      singlePinSpareMisses = 0;
      strikeAfterStrike = 0;
      strikeFollowups = 0;
      pocketAfterPocket = 0;
      for ( int x = pocketCounts.length; x-- > 0; ) {
         pocketCounts [ x ] = countsByPin [ x ] = pinCounts [ x ] = 0;
      }
   }

   public static String getPinHeader ( ) {
      return "Pins^Pct^Counts";
   }

   private String pinsText ( int index ) {
      int value = ( pinCounts [ index ] & 0x7fe );
      String result = "";
      for ( int x = 1; x < 11; x++ ) {
         if ( ( ( 1 << x ) & value ) != 0 ) {
            if ( result.length ( ) > 0 ) {
               result += "," + Integer.toString ( x );
            }
            else {
               result = Integer.toString ( x );
            }
         }
      }
      if ( ( pinCounts [ index ] & 0x1000 ) != 0 ) {
         result += "*";
      }
      return result;
   }

   private void tallyGame ( Game game ) {
      int score = game.getTotalScore ( );
      int gameIndex = game.getGameNumber ( );
      gameCount++;
      if ( gameIndex < lowest ) {
         lowest = gameIndex;
      }
      if ( gameIndex > highGame ) {
         highGame = gameIndex;
      }
      if ( score > highSeries ) {
         highSeries = score;
      }
      if ( score < lowGame ) {
         lowGame = score;
      }
      if ( gameIndex <= lastPins ) {
         closeFrame ( );
      }
      lastPins = gameIndex;
      frameScore += score;
      frameBalls++;
      totalPins += score;
      int frames = game.getFrameCount ( );
      for ( int x = 1; x <= frames; x++ ) {
         FrameView frame = game.getFrame ( x );
         ballCount++;
         int value = frame.countFirstBallPins ( );
         pinTotal += value;
         if ( frame.isPocketHit ( ) ) {
            pocketHits++;
         }
         if ( frame.isSplit ( ) ) {
            splits++;
         }
         if ( frame.isWashout ( ) ) {
            pocketTotal++;
         }
         switch ( frame.getFrameType ( ) ) {
            case 2:
               countPins ( frame );
               openFrames++;
               if ( frame.isSplit ( ) ) {
                  strikeFrames++;
               }
               if ( frame.isWashout ( ) ) {
                  pocketFrames++;
               }
               if ( value == 9 ) {
                  singlePinSpares++;
               }
               break;
            case 3:
               countPins ( frame );
               openFrames++;
               frameCount++;
               if ( frame.isSplit ( ) ) {
                  strikeFrames++;
                  lastFrameStrikes++;
               }
               if ( frame.isWashout ( ) ) {
                  pocketFrames++;
                  pocketStrikeFrames++;
               }
               if ( value == 9 ) {
                  singlePinSpareMisses++;
                  singlePinSpares++;
               }
               break;
            case 4:
               strikes++;
               if ( frame.isPocketHit ( ) ) {
                  pocketStrikes++;
               }
               if ( x > 1 && ( !BowlingApp.ignoreTwelfthFrame || x < 12 ) ) {
                  FrameView lastFrame = game.getFrame ( x - 1 );
                  strikeFollowups++;
                  if ( lastFrame.getFrameType ( ) == 4 ) {
                     strikeAfterStrike++;
                  }
                  if ( lastFrame.isPocketHit ( ) ) {
                     pocketAfterPocket++;
                  }
               }
               break;
         }
      }
   }

   private void sortBuckets ( ) {
      bucketCount = -1;
      for ( int i = 0; i < 1024; i++ ) {
         if ( countsByPin [ i ] > 0 ) {
            pinCounts [ ++bucketCount ] = pinCounts [ i ];
            countsByPin [ bucketCount ] = countsByPin [ i ];
            pocketCounts [ bucketCount ] = pocketCounts [ i ];
         }
      }
      for ( int j = 0; j == 0; ) {
         j = 1;
         for ( int i = 1; i <= bucketCount; i++ ) {
            if ( countsByPin [ i - 1 ] < countsByPin [ i ] ) {
               int pins = pinCounts [ i ];
               int count = countsByPin [ i ];
               int pct = pocketCounts [ i ];
               pinCounts [ i ] = pinCounts [ i - 1 ];
               countsByPin [ i ] = countsByPin [ i - 1 ];
               pocketCounts [ i ] = pocketCounts [ i - 1 ];
               pinCounts [ i - 1 ] = pins;
               countsByPin [ i - 1 ] = count;
               pocketCounts [ i - 1 ] = pct;
               j = 0;
            }
         }
      }
   }
   
   private void countPins ( FrameView frame ) {
      int value = frame.getFlags ( ) & 0x7fe;
      int index = value >> 1;
      pinCounts [ index ] = frame.getFlags ( );
      countsByPin [ index ]++;
      if ( frame.getFrameType ( ) == 3 ) {
         pocketCounts [ index ]++;
      }
   }

   public GameFilter getSource ( ) {
      return source;
   }

   public StatsCalculator ( GameFilter source ) {
      super ( );
      pocketCounts = new int [ 1024 ];
      pinCounts = new int [ 1024 ];
      countsByPin = new int [ 1024 ];
      this.source = source;
      reset ( );
   }
   
   public boolean load ( ) {
      reset ( );
      Game game = source.getCurrentGame ( );
      source.reset ( );
      while ( source.next ( game ) ) {
         tallyGame ( game );
      }
      endSeries ( );
      return gameCount > 0;
   }
   
   public int getPercent ( int index ) {
      return countsByPin [ index ] > 0 ? 100 * pocketCounts [ index ] / countsByPin [ index ] : 0;
   }
   
   public String [ ] getPinBreakdown ( ) {
      String [ ] result = new String [ bucketCount + 1 ];
      for ( int x = 0; x <= bucketCount; x++ ) {
         result [ x ] = pinsText ( x ) + "^" + Integer.toString ( getPercent ( x ) ) + "^("
            + Integer.toString ( pocketCounts [ x ] ) + "/" + Integer.toString ( countsByPin [ x ] )
            + ")";
      }
      return result;
   }
   
   public int getHighGame ( ) {
      return highGame;
   }
   
   public String [ ] getSummaryLines ( ) {
      int lines = 1;
      pinNames [ 0 ] = gameCountLabel + Integer.toString ( gameCount );
      if ( gameCount > 0 ) {
         pinNames [ lines++ ] = averageLabel + formatAverage ( totalPins, gameCount, true );
         pinNames [ lines++ ] = highGameLabel + Integer.toString ( highSeries );
         if ( lowest != highGame ) {
            pinNames [ lines++ ] = highSeriesLabel + Integer.toString ( frameHigh );
         }
         pinNames [ lines++ ] = lowGameLabel + Integer.toString ( lowGame );
         if ( lowest != highGame ) {
            pinNames [ lines++ ] = lowSeriesLabel + Integer.toString ( lowSeries );
         }
         pinNames [ lines++ ] = firstBallAvgLabel + formatAverage ( pinTotal, ballCount, true );
         pinNames [ lines++ ] = strikeLabel + formatPercent ( strikes, ballCount );
         pinNames [ lines++ ] = doubleLabel + formatPercent ( strikeAfterStrike, strikeFollowups );
         pinNames [ lines++ ] = pocketLabel + formatPercent ( pocketHits, ballCount );
         pinNames [ lines++ ] = afterPocketLabel + formatPercent ( pocketAfterPocket, strikeFollowups );
         pinNames [ lines++ ] = pocketStrikeLabel + formatPercent ( pocketStrikes, pocketHits );
         pinNames [ lines++ ] = allSpareLabel + formatPercent ( frameCount, openFrames );
         pinNames [ lines++ ] = singlePinSpareLabel + formatPercent ( singlePinSpareMisses, singlePinSpares );
         pinNames [ lines++ ] = makeableSpareLabel + formatPercent
            ( frameCount - lastFrameStrikes - pocketStrikeFrames, openFrames - strikeFrames - pocketFrames );
         pinNames [ lines++ ] = splitLabel + formatPercent ( splits, ballCount );
         pinNames [ lines++ ] = splitSpareLabel + formatPercent ( lastFrameStrikes, strikeFrames );
         pinNames [ lines++ ] = washoutLabel + formatPercent ( pocketTotal, ballCount );
         pinNames [ lines++ ] = washoutSpareLabel + formatPercent ( pocketStrikeFrames, pocketFrames );
      }
      String [ ] result = new String [ lines ];
      System.arraycopy ( pinNames, 0, result, 0, lines );
      clearNames ( );
      return result;
   }
   
}
