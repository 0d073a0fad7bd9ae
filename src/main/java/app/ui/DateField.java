package app.ui;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.DatePickerDialog;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import app.ui.ChoiceSpinner.SpinnerLayout;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Date picker field.
 */
public class DateField extends Component implements DatePickerDialog.OnDateSetListener
{
	/**
	 * Index 0 is a placeholder so month numbers 1 to 12 index directly. monthIndex searches only 1
	 * to 12.
	 */
	public static String[] monthNames = { "xxx","Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec" };
	/**
	 * Index 0 holds 0, so toPalmDate can sum entries 0 to tMonth-1 to get the days before a month.
	 * February holds 28, and any year divisible by 4 gets one more day where this table is used.
	 */
	private static final int[] daysInMonth = { 0,31,28,31,30,31,30,31,31,30,31,30,31 };

	/** Get the seconds elapsed since local midnight.
	  * @return int value of seconds.
	  */
	public static int secondsOfDay()
	   {   return (int) ((nowMillis() / 1000) % 86400);
	   }

	/** Get the current local time as a String.
	  * @return String value, in the format hh:mm:ss
	  */
	public static String currentTimeString()
	   {   long
			   millis = nowMillis() % 86400000;
		   // millis is the local time of day, 0 to 86399999. Each part is padded to two digits, so
		   // 9 h 5 min 3 s reads "09:05:03".
		   String
			   hourString = String.valueOf( millis / 3600000 ),
	           minuteString = String.valueOf( (millis % 3600000) / 60000 ),
	           secondString = String.valueOf( (millis % 60000) / 1000 );
		   if( hourString.length() < 2 )
			   hourString = "0" +hourString;
		   if( minuteString.length() < 2 )
			   minuteString = "0" +minuteString;
		   if( secondString.length() < 2 )
			   secondString = "0" +secondString;
		   return hourString +":" +minuteString +":" +secondString;
	   }

	/** Get the current date as the number of seconds since 1904.
	  * @return long time value.
	  */
	public static long currentPalmDate()
	   {   return nowMillis() / 1000 + 2082844800;
	   }

	/** Get the current date as a String.
	  * @return String value in the format yyyy mmm dd
	  */
	public static String currentDateString()
	   {   return formatDate( currentPalmDate() );
	   }

	/** Format a long date as a string.
	  * @return String value in the format yyyy mmm dd
	  */
	public static String formatDate( long aDate )
	{   String
			returnValue = "";
		int
			theDayBitsY10K;
		// palmDateToYmd packs year*10000 + month*100 + day. A non-positive date gives 0 and an
		// empty string here.
		if( (theDayBitsY10K = palmDateToYmd( aDate )) != 0 )
			returnValue = String.valueOf( theDayBitsY10K / 10000 ) +" "
                        + monthNames[ (theDayBitsY10K % 10000) / 100 ] +" "
	                    + String.valueOf( theDayBitsY10K % 100 );
	    return returnValue;
	}

	/** Get the current date/time as a String.
	  * @return String value.
	  */
	public static String currentDateTimeString()
	   {   return formatDateTime( currentPalmDate() );
	   }

	/** Format a long date/time as a string.
	  * @return String value in the format of <code>formatDate()</code> followed by
	  * hh:mm 24-hour time
	  */
	public static String formatDateTime( long aDateTime )
	{   long
			theTime = aDateTime % 86400;
		String
			returnValue;
		// Only the time of day is kept: 11100 seconds is 3 hours 5 minutes and prints "03:05".
		String
			theTimeString = String.valueOf( theTime / 3600 ),
	        theTimeStringMinutes = String.valueOf((theTime % 3600)/60); // e.g., "0"
		if( theTimeString.length() == 1 )
		{	theTimeString = "0" +theTimeString;
		}
		if( theTimeStringMinutes.length() == 1 )
		{	theTimeStringMinutes = "0" +theTimeStringMinutes;
		}
		theTimeString += ":" +theTimeStringMinutes; // e.g., "00:00"
		returnValue = formatDate(aDateTime)+" "+theTimeString;
		return returnValue;
	}

	/** Convert a calendar date and time to seconds since 01/01/1904.
	  * @param tYear is the year, 1970 to 2100
	  * @param tMonth is the month, 1 to 12
	  * @param tDay is the day of the month
	  * @param tHours is the hour, 0 to 24
	  * @param tMinutes is the minute, 0 to 59
	  * @return long seconds since 01/01/1904, or 0 if the value is invalid
	  */
	public static long toPalmDate( int tYear,int tMonth,int tDay,int tHours,int tMinutes )
	{   long
			returnValue;
	    int
			theDaysInMonth;
	    // Out-of-range fields give 0, which formatDate and setDate treat as no date.
	    if( tYear < 1970 || tYear > 2100 || tMonth <= 0 || tMonth > 12
	        || tHours < 0 || tHours > 24 || tMinutes < 0 || tMinutes > 59 )
	    {   returnValue = 0;
	    }
	    else
	    {   theDaysInMonth = daysInMonth[ tMonth ];
	        if( tMonth == 2 && tYear % 4 == 0 )
	            theDaysInMonth ++;
	        if( tDay < 1 || tDay > theDaysInMonth )
	        {   returnValue = 0;
	        }
	        else
	        {   for( int i = 0; i < tMonth; i ++ )
	                tDay += daysInMonth[ i ];
	            // tDay now counts days from the start of the year, the first day being 1. For
	            // month 3, day 1: 0 + 31 + 28 + 1 = 60, or 61 when the year is divisible by 4.
	            if( tMonth > 2 && tYear % 4 == 0 )
	                tDay ++;
	            // floor((tYear - 1904) * 365.25 - 0.25) is the day number of the day before the
	            // first of tYear. With 0 years it gives -1, so the first day of that year becomes
	            // 0. With 66 years it gives 24106, so that year's first day is day 24107, which is
	            // 2082844800 seconds, the same offset currentPalmDate adds to Unix seconds.
	            returnValue = (long) Math.floor( ( tYear - 1904.0 )*365.25 - 0.25 )
	                           + tDay;
	            returnValue *= 86400;
	            returnValue += tHours * 3600;
	            returnValue += tMinutes * 60;
	        }
	    }
	    return returnValue;
	}

	private long
		date = 0;

	private TextView
		labelView, valueView;

	private String
		label;

	/** Constructor.
	  * @param aForm is the parent form.
	  * @param aLabel is the date label.
	 */
	public DateField( MenuPage aForm, String aLabel )
	{   super( aForm );
		label = aLabel;
	}

	/** Get a long value of a date from a String.
	  * @param rawValue is the date, in the format yyyy mmm dd, optionally followed by hh:mm
	  * @return long value, or 0 if the text cannot be parsed
	  */
	public static long parseDateTime( String rawValue )
	{   String
			text;
		long
			returnValue = 0;
		int
			i, theYear, theMonth, theDay, theHours=0, theMinutes=0;
		try
		{   text = rawValue.trim();
		    // A missing space or colon makes indexOf return -1, the substring call throws, and the
		    // catch returns 0.
		    i = text.indexOf(' ');
		    theYear = Integer.parseInt( text.substring(0,i) );
		    text = text.substring(i+1).trim();
		    i = text.indexOf(' ');
		    // monthIndex returns 0 for an unknown or differently cased name, and toPalmDate
		    // rejects month 0.
		    theMonth = monthIndex(text.substring(0,i));
		    text = text.substring(i+1).trim();
		    i = text.indexOf(' ');
			// With no further space there is no time part, and hours and minutes stay 0.
			if( i < 0 )
				theDay = Integer.parseInt( text );
		    else
		    {   theDay = Integer.parseInt( text.substring( 0, i ) );
		        text = text.substring(i+1).trim();
		        i = text.indexOf(':');
		        theHours = Integer.parseInt( text.substring( 0, i ) );
		        theMinutes = Integer.parseInt( text.substring(i+1).trim() );
	        }
		    returnValue = toPalmDate( theYear, theMonth, theDay, theHours, theMinutes );
		}
		catch( Exception e )
		{	// An unparsable value gives 0
		}
		return returnValue;
	}

	/**
	  * @return the start of the current day, in seconds since 01/01/1904.
	  */
	public static long currentDayStart()
	{   return dayStart( currentPalmDate() );
	}

	/** Get the day start.
	  * @param seconds of a day.
	  * @return long value.
	  */
	public static long dayStart( long seconds )
	{   return seconds - seconds % 86400;
	}

	private static int monthIndex( String name )
	{   int
			returnValue;
		for( returnValue = 1; returnValue < 13; returnValue ++ )
			if( name.equals(monthNames[ returnValue ]) )
				break;
		if( returnValue == 13 )
			returnValue = 0;
		return returnValue;
	}

	/** Convert a palm date to date format.
	  * @return date as yyyymmdd, or 0 if the value is not positive.
	  */
	public static int palmDateToYmd( long rawValue )
	   {   int
			   returnValue = 0,
			   theYear, theDays, theDaysMax, theMonthBits, theMonthLength;
		   if( rawValue > 0 )
		   {   theYear = (int)( (double)( rawValue / 86400L ) / 365.25 ) +1904;
			   theDays = 1 + (int)( (rawValue/86400L) % 365.25 );
			   theMonthBits = 0;
			   theDaysMax = 0; // days from the start of the year to the end of month theMonthBits
			   // Whole months are added until the running total reaches theDays. The day is then
			   // the month length minus the days counted past it. For theDays 1: theDaysMax is 31
			   // after month 1, so the day is 31 - (31 - 1) = 1.
			   while( theDaysMax < theDays )
			   {   theDaysMax += daysInMonth[ ++ theMonthBits ];
				   if( theMonthBits == 2 && theYear % 4 == 0 )
					   theDaysMax ++;
			   }
			   theMonthLength = daysInMonth[ theMonthBits ];
			   if( theMonthBits == 2 && theYear % 4 == 0 )
				   theMonthLength ++;
			   returnValue = theYear*10000 + theMonthBits * 100
			               + (theMonthLength - (theDaysMax - theDays));
		   }
		   return returnValue;
	   }

	/**
	 * Adds the local zone offset, daylight time included, to UTC milliseconds. All day and
	 * time-of-day values derived from it are local. The offset is the one in force at the current
	 * instant.
	 */
	private static long nowMillis()
	{   TimeZone
		    thisTimeZone = Calendar.getInstance().getTimeZone();
	    int
		    thisOffs = thisTimeZone.getOffset(System.currentTimeMillis());
	    return System.currentTimeMillis() + thisOffs;
	}

	/** Get value as a Date Time value.
	  * @return long value.
	  */
	public long getDate()
	{ return date;
	}

	/** Clear the date.
	  */
	public void clearDate()
	{   setDate( 0 );
	}

	/** Set a Date Time value.
	  * @param value is a long value.
	 */
	public void setDate( long value )
	{   if( dayStart(value) > currentDayStart() )
		    value = 0; // Clear future dates
	    // A date on a later day than today was replaced by 0 above, so date never holds a future
	    // day. 0 is shown as "Default".
	    date = value;
	    if( valueView != null )
	    {   if( value == 0 )
	            valueView.setText("Default");
	        else
	        {   int
	                x = palmDateToYmd( value );
	            valueView.setText( x/10000 +" " +monthNames[(x%10000)/100]
	                               + " " +x%100 );
        }   }
	}

	/** Set value as a Date/Time value.
	  * @param value is a long value.
	 */
	public void setValue( long value )
	{ setDate( value );
	}

	/** Get value as a Date/Time value.
	  * @return long value.
	  */
	public long getValue()
	{ return getDate();
	}

	/** Build the views of this DateField for display on the form.
	  */
	@Override
	void build()
	   {   ImageView
	           downArrow;
	       ViewGroup
	           view;
	       RelativeLayout.LayoutParams layoutParams;

	       downArrow = new ImageView( AppHost.activity );
	       view = new SpinnerLayout( downArrow, false );

	       // labelView
	       labelView = new TextView( AppHost.activity );
	       labelView.setId( AppHost.nextRequestCode() );
	       if( AppHost.fontsReady )
	           labelView.setTypeface( Typeface.DEFAULT_BOLD );
	       labelView.setTextColor( AppHost.shadowColor );
	       labelView.setTextSize( AppHost.largeFontSize );
	       layoutParams = new RelativeLayout.LayoutParams( WRAP_CONTENT, WRAP_CONTENT );
	       ((RelativeLayout.LayoutParams)layoutParams).addRule(
	           RelativeLayout.ALIGN_PARENT_TOP );
	       ((RelativeLayout.LayoutParams)layoutParams).addRule(
	           RelativeLayout.ALIGN_PARENT_LEFT );
	       ((SpinnerLayout)view).addView( labelView, layoutParams );
	       // downArrow
	       downArrow.setId( AppHost.nextRequestCode() );
	       layoutParams = new RelativeLayout.LayoutParams( WRAP_CONTENT,
	                                                       WRAP_CONTENT );
	       ((RelativeLayout.LayoutParams)layoutParams).addRule(
	           RelativeLayout.ALIGN_PARENT_RIGHT );
	       ((RelativeLayout.LayoutParams)layoutParams).addRule(
	           RelativeLayout.CENTER_VERTICAL );
	       ((SpinnerLayout)view).addView( downArrow, layoutParams );
	       // valueView
	       valueView = new TextView( AppHost.activity );
	       valueView.setId( AppHost.nextRequestCode() );
	       valueView.setTextColor( AppHost.shadowColor );
	       valueView.setTextSize( AppHost.defaultFontSize );
	       layoutParams = new RelativeLayout.LayoutParams( WRAP_CONTENT, WRAP_CONTENT );
	       ((RelativeLayout.LayoutParams)layoutParams).addRule(
	            RelativeLayout.BELOW, labelView.getId() );
	       ((RelativeLayout.LayoutParams)layoutParams).addRule( RelativeLayout.ALIGN_PARENT_LEFT );
	       ((SpinnerLayout)view).addView( valueView, layoutParams );
	       // divider
	       DividerBar.DividerView divider = new DividerBar.DividerView( 3 );

	       layoutParams = new RelativeLayout.LayoutParams( MATCH_PARENT,
	                                                       AppHost.halfFontHeight );
	       layoutParams.addRule( RelativeLayout.ALIGN_PARENT_LEFT );
	       layoutParams.addRule( RelativeLayout.BELOW, valueView.getId());
	       ((SpinnerLayout)view).addView( divider, layoutParams );
	       setView( view );
	       // Initialize
	       labelView.setText( label );
	       // Shows any date that was assigned before the views existed.
	       setDate( date );
	   }

	/** Detach and release the view to help speed garbage collection.
	  */
	@Override
	void release()
	   {   super.release();
	       labelView = null;
	       valueView = null;
	   }

	@Override
	public void onDateSet( DatePicker view, int year, int month, int day )
	   // month is zero-based (0-11) for JAN-DEC = month+1.
	   {   int
	           seconds = secondsOfDay() ;

	       // DatePicker months run 0 to 11, so month+1 is passed on. The current local hour and
	       // minute are attached to the chosen day.
	       setDate( toPalmDate( year, month+1, day,
	                            seconds/3600, (seconds%3600)/60 ) );
	       notifyChanged();
	   }

	@Override
	void handleClick()
	   {   long
	           todayAt = date ;

	       // With no date set, the dialog starts on today. Its month argument is zero-based, hence
	       // the -1.
	       if( todayAt <= 0 )
	           todayAt = currentPalmDate();
	       int
	           theDay = palmDateToYmd( todayAt );
	       new DatePickerDialog(
	                    AppHost.activity, this,
	                    theDay/10000, ((theDay%10000)/100)-1, theDay%100 ).show();
	   }
}
