/*
 * Aggregates statistics over every game a GameFilter yields. load resets all counters, tallies
 * each game frame by frame, then closes the last series and sorts the pin-pattern buckets. Results
 * are strings whose columns are separated by '^', matching the getStatHeader and getPinHeader
 * headers. Summary lines pair each label with a value and, for percentages, a "(made/chances)"
 * column. The pin breakdown lists the pin patterns of two-ball frames, ordered by how often each
 * occurred.
 */
package app.bowling;

public class StatsCalculator {

   /**
    * Each label ends in the '^' separator, so the value appended after it lands in the second
    * column.
    */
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
   
   /**
    * Three parallel 1024-slot arrays are keyed by pin pattern during tallying. After sortBuckets
    * they hold the compacted buckets in slots 0 to bucketCount, and a bucketCount of -1 means
    * there are none.
    */
   private int lowGameNumber, highGameNumber, gameCount, totalPins, highGame, highSeries, lowGame, lowSeries, pinTotal, ballCount,
      strikes, pocketHits, pocketStrikes, seriesScore, seriesGames, spareChances, sparesMade, splits, splitChances,
      washouts, washoutChances, washoutsMade, singlePinChances, singlePinsMade, strikeAfterStrike,
      strikeFollowups, pocketAfterPocket, pocketCounts [ ], pinCounts [ ], countsByPin [ ],
      splitsMade, lastGameNumber, bucketCount;
   
   private GameFilter source;
   private String [ ] pinNames = new String [ 20 ];
   
   /**
    * Uses integer division scaled by 100 (or 10), rounding the last kept digit up when the dropped
    * digit is 5 or more. For example, 1234 over 7 gives 123400/7 = 17628, rounded to 17638 and
    * shown as 176.3; without the decimal, 12340/7 = 1762 shows as 176. A zero count yields an
    * empty string.
    */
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
   
   /**
    * Folds the running series total into the high and low series, skipping an empty series, then
    * starts a new one.
    */
   private void closeSeries ( ) {
      if ( seriesGames > 0 ) {
         if ( seriesScore > highSeries ) {
            highSeries = seriesScore;
         }
         if ( seriesScore < lowSeries ) {
            lowSeries = seriesScore;
         }
      }
      seriesScore = 0;
      seriesGames = 0;
   }
   
   private void clearNames ( ) {
      for ( int x = 0; x < pinNames.length; x++ ) {
         pinNames [ x ] = null;
      }
   }

   /**
    * Gives a whole-number percentage rounded half up, plus a "(value/count)" column. For example,
    * 3 of 8 gives 3000/8 = 375, rounded to 385, shown as 38^(3/8). A count of zero or less gives
    * just "0" without the counts column.
    */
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
   
   /**
    * The last series is still open after the tally loop, so it is closed here before the buckets
    * are sorted.
    */
   private void endSeries ( ) {
      if ( lastGameNumber > 0 ) {
         closeSeries ( );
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
      // The low trackers start high so that the first tallied game or series can replace them
      // through the < comparisons in tallyGame and closeSeries.
      lowGameNumber = 256;
      highGameNumber = 0;
      gameCount = 0;
      totalPins = 0;
      highGame = 0;
      highSeries = 0;
      lowGame = 301;
      lowSeries = 65535;
      pinTotal = 0;
      ballCount = 0;
      strikes = 0;
      pocketHits = 0;
      pocketStrikes = 0;
      seriesScore = 0;
      seriesGames = 0;
      lastGameNumber = 0;
      bucketCount = -1;
      spareChances = 0;
      sparesMade = 0;
      splits = 0;
      splitChances = 0;
      splitsMade = 0;
      washouts = 0;
      washoutChances = 0;
      washoutsMade = 0;
      singlePinChances = 0;
      singlePinsMade = 0;
      strikeAfterStrike = 0;
      strikeFollowups = 0;
      pocketAfterPocket = 0;
      // All 1024 slots are cleared, including stale entries left past bucketCount by an earlier
      // sortBuckets.
      for ( int x = pocketCounts.length; x-- > 0; ) {
         pocketCounts [ x ] = countsByPin [ x ] = pinCounts [ x ] = 0;
      }
   }

   public static String getPinHeader ( ) {
      return "Pins^Pct^Counts";
   }

   /**
    * Lists the pin numbers whose bits 1 to 10 are set in the bucket's stored flags, so bits 7 and
    * 10 give "7,10". It appends '*' when bit 0x1000 is set.
    */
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
      int gameNumber = game.getGameNumber ( );
      gameCount++;
      if ( gameNumber < lowGameNumber ) {
         lowGameNumber = gameNumber;
      }
      if ( gameNumber > highGameNumber ) {
         highGameNumber = gameNumber;
      }
      if ( score > highGame ) {
         highGame = score;
      }
      if ( score < lowGame ) {
         lowGame = score;
      }
      // A game number that does not increase starts a new series, so games must arrive grouped by
      // series in ascending order. For example, numbers 1, 2, 3, 1 close a three-game series at
      // the second game 1.
      if ( gameNumber <= lastGameNumber ) {
         closeSeries ( );
      }
      lastGameNumber = gameNumber;
      seriesScore += score;
      seriesGames++;
      totalPins += score;
      int frames = game.getFrameCount ( );
      // Each frame counts as one first ball, so the strike, pocket, split and washout rates are
      // per frame.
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
            washouts++;
         }
         switch ( frame.getFrameType ( ) ) {
            case 2:
               countPins ( frame );
               spareChances++;
               if ( frame.isSplit ( ) ) {
                  splitChances++;
               }
               if ( frame.isWashout ( ) ) {
                  washoutChances++;
               }
               // A nine-pin first ball counts toward the single-pin figures.
               if ( value == 9 ) {
                  singlePinChances++;
               }
               break;
            case 3:
               countPins ( frame );
               spareChances++;
               sparesMade++;
               if ( frame.isSplit ( ) ) {
                  splitChances++;
                  splitsMade++;
               }
               if ( frame.isWashout ( ) ) {
                  washoutChances++;
                  washoutsMade++;
               }
               if ( value == 9 ) {
                  singlePinsMade++;
                  singlePinChances++;
               }
               break;
            case 4:
               strikes++;
               if ( frame.isPocketHit ( ) ) {
                  pocketStrikes++;
               }
               // The double and after-pocket rates look at the frame before each type 4 frame from
               // frame 2 on. With ignoreTwelfthFrame set, frame 12 is left out.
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

   /**
    * Moves every used bucket to the front in pin-pattern order, then bubble-sorts the three arrays
    * together by descending count until a pass makes no swap. Equal counts keep their order,
    * because a pair is swapped only when the predecessor is strictly smaller.
    */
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
   
   /**
    * Pin bits 1 to 10 shifted down by one give a bucket index from 0 to 1023. Each bucket keeps
    * the latest full flags for that pattern, its frame count and its number of type 3 frames.
    */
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
   
   /**
    * One Game object from the filter is reused for every next call, so tallyGame must finish
    * reading each game before the loop moves on.
    */
   public boolean load ( ) {
      reset ( );
      Game game = source.newGame ( );
      source.reset ( );
      while ( source.next ( game ) ) {
         tallyGame ( game );
      }
      endSeries ( );
      return gameCount > 0;
   }
   
   /**
    * Returns a truncated integer percentage of a bucket's frames that are type 3, for example 3 of
    * 4 gives 75; an empty bucket gives 0.
    */
   public int getPercent ( int index ) {
      return countsByPin [ index ] > 0 ? 100 * pocketCounts [ index ] / countsByPin [ index ] : 0;
   }
   
   public String [ ] getPinBreakdown ( ) {
      // A bucketCount of -1 yields an empty array.
      String [ ] result = new String [ bucketCount + 1 ];
      for ( int x = 0; x <= bucketCount; x++ ) {
         result [ x ] = pinsText ( x ) + "^" + Integer.toString ( getPercent ( x ) ) + "^("
            + Integer.toString ( pocketCounts [ x ] ) + "/" + Integer.toString ( countsByPin [ x ] )
            + ")";
      }
      return result;
   }
   
   public int getHighGameNumber ( ) {
      return highGameNumber;
   }
   
   /**
    * Builds up to 19 lines in the 20-slot scratch array, then copies the used prefix out and
    * clears the scratch. The series lines are omitted when every game had the same game number.
    */
   public String [ ] getSummaryLines ( ) {
      int lines = 1;
      pinNames [ 0 ] = gameCountLabel + Integer.toString ( gameCount );
      if ( gameCount > 0 ) {
         pinNames [ lines++ ] = averageLabel + formatAverage ( totalPins, gameCount, true );
         pinNames [ lines++ ] = highGameLabel + Integer.toString ( highGame );
         if ( lowGameNumber != highGameNumber ) {
            pinNames [ lines++ ] = highSeriesLabel + Integer.toString ( highSeries );
         }
         pinNames [ lines++ ] = lowGameLabel + Integer.toString ( lowGame );
         if ( lowGameNumber != highGameNumber ) {
            pinNames [ lines++ ] = lowSeriesLabel + Integer.toString ( lowSeries );
         }
         pinNames [ lines++ ] = firstBallAvgLabel + formatAverage ( pinTotal, ballCount, true );
         pinNames [ lines++ ] = strikeLabel + formatPercent ( strikes, ballCount );
         pinNames [ lines++ ] = doubleLabel + formatPercent ( strikeAfterStrike, strikeFollowups );
         pinNames [ lines++ ] = pocketLabel + formatPercent ( pocketHits, ballCount );
         pinNames [ lines++ ] = afterPocketLabel + formatPercent ( pocketAfterPocket, strikeFollowups );
         pinNames [ lines++ ] = pocketStrikeLabel + formatPercent ( pocketStrikes, pocketHits );
         pinNames [ lines++ ] = allSpareLabel + formatPercent ( sparesMade, spareChances );
         pinNames [ lines++ ] = singlePinSpareLabel + formatPercent ( singlePinsMade, singlePinChances );
         // Makeable spares exclude split and washout frames from both the makes and the chances.
         pinNames [ lines++ ] = makeableSpareLabel + formatPercent
            ( sparesMade - splitsMade - washoutsMade, spareChances - splitChances - washoutChances );
         pinNames [ lines++ ] = splitLabel + formatPercent ( splits, ballCount );
         pinNames [ lines++ ] = splitSpareLabel + formatPercent ( splitsMade, splitChances );
         pinNames [ lines++ ] = washoutLabel + formatPercent ( washouts, ballCount );
         pinNames [ lines++ ] = washoutSpareLabel + formatPercent ( washoutsMade, washoutChances );
      }
      String [ ] result = new String [ lines ];
      System.arraycopy ( pinNames, 0, result, 0, lines );
      clearNames ( );
      return result;
   }
   
}
