package app.ui;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Single line text edit field for the app.ui, with a bold caption.
 */
public class TextField extends Component
{
	private int
		maxLength;

	private boolean
		rightAligned, readOnly, decimalMode, integerMode, capitalize;

	private EditText
		editor;

	private TextView
		labelView;

	private String
		label, text;

	private int
		maxValue;

	/** Constructor.
	  * @param aForm is the parent form.
	  * @param theCaption is the field label.
	  * @param maxLength is the max size of the text.
	  * @param aRightAligned indicates whether to align text to the right.
	 */
	public TextField( MenuPage aForm,
	                  String theCaption,
	                  int maxLength,
	                  boolean aRightAligned )
	   {   super( aForm );
	       label = theCaption;
	       this.maxLength = maxLength;
	       rightAligned = aRightAligned;
	   }

	/**
	 * A maxLength of 0 or less removes all filters, so the length is unlimited.
	 */
	private void applyMaxLength()
	   {   if( editor != null )
	       {   if( maxLength <= 0 )
	               editor.setFilters( new InputFilter[0] );
	           else
	           {   InputFilter[] FilterArray = new InputFilter[1];
	               FilterArray[0] = new InputFilter.LengthFilter(maxLength);
	               editor.setFilters( FilterArray );
			}   }
		}

	/**
	 * Only a space starts a new word: "new york" becomes "New York", but a letter after a hyphen
	 * or tab is left as typed. Letters after the first are never lowered.
	 */
	private static String capitalizeWords( String aValue )
	   {   char
	           theFieldChars[] = aValue.toCharArray();
	       boolean
	           thisLetterIsFirst = true;
	       for( int i = 0; i < theFieldChars.length; i ++ )
	           if( theFieldChars[ i ] == ' ' )
	               thisLetterIsFirst = true;
	           else if( thisLetterIsFirst )
	           {   thisLetterIsFirst = false;
	               theFieldChars[ i ] = Character.toUpperCase( theFieldChars[ i ] );
	           }
	       return new String( theFieldChars );
	   }

	/** Get readOnly.
	  * @return readOnly.
	  */
	public boolean isReadOnly()
	{   return readOnly;
	}

	/** Set integer mode.
	 * @param maxValue is the largest accepted value
	 */
	public void setIntegerMode( int maxValue )
	{   integerMode = true;
	    decimalMode = false;
	    this.maxValue = maxValue;
	    if( editor != null )
	        editor.setInputType( InputType.TYPE_CLASS_NUMBER );
	}

	/** Set decimal mode.
	 */
	public void setDecimalMode()
	{   decimalMode = true;
	    integerMode = false;
	    if( editor != null )
	        editor.setInputType( InputType.TYPE_CLASS_PHONE );
	}

	/** Set capitalization mode
	 * @param aValue is a boolean value.
	 */
	public void setCapitalize( boolean aValue )
	{   capitalize = aValue;
	}

	/** Set read only mode.
	 * @param aValue is a boolean value.
	 */
	public void setReadOnly( boolean aValue )
	{   readOnly = aValue;
	    if( editor != null )
	        editor.setEnabled( !readOnly );
	}

	/**
	 * When capitalizing, the edited text is rewritten on focus loss, so the field shows what
	 * getText returns.
	 */
	@Override
	protected boolean suppressFocusLostEvent()
	   {   if( editor != null && capitalize )
	       {   text = editor.getText().toString();
	           String theNewText = capitalizeWords( text );
	           text = theNewText;
	           editor.setText( theNewText );
	       }
	       return false;
	   }

	/** Set the text into the editor and text field.
	  * @param aValue is the String to set.
	  */
	public void setText( String aValue )
	   {   text = aValue;
	       if( editor != null )
	           editor.setText( text );
	   }

	public void setPosition( int aPosition )
	{   if( editor != null )
	        editor.setSelection( aPosition );
	}

	/** Set a value as an integer.
	  * @param aValue to set
	  */
	public void setIntValue( int aValue )
	{   if( aValue <= 0 )
	        text = "";
	    else if( aValue <= maxValue )
	        text = String.valueOf( aValue );
	    // Zero or a negative value clears the field. A value above maxValue leaves the previous
	    // text in place.
	    if( editor != null )
	        editor.setText( text );
	}

	@Override
	protected boolean suppressResizeEvent( int width, int height )
	{   if( editor != null )
	    {   editor.setWidth( width );
	        editor.setHeight( height );
	    }
	    return false;
	}

	/** Get value of the field text.
	  * If editing is currently in progress, the new text is nominally
	  * accepted, but the edit does not actually end.
	  * @return String value.
	  */
	public String getText()
	{   if( editor != null )
	        text = editor.getText().toString();
	    // A read-only field is returned as stored, without capitalizing.
	    return capitalize && !isReadOnly() && text != null ? capitalizeWords( text ) : text;
	}

	/** Get value of field as an Integer.
	  * @return int value.
	  */
	public int getIntValue()
	{   int
	        intValue = 0;
	    // Reads only the live editor, so before build this returns 0 even after setText or
	    // setIntValue. Unparsable text or a value outside 1 to maxValue also gives 0. While
	    // maxValue is 0, the result is always 0.
	    try
	    {   if( editor != null )
	            intValue = Integer.valueOf( editor.getText().toString() );
	        else
	            intValue = 0;
	        if( intValue < 1 || intValue > maxValue )
	            intValue = 0;
	    }
	    catch( Exception e )
	    {   }
	    return intValue;
	}

	/** Build a new TextField for display on the form.
	  */
	@Override
	void build()
	   {   RelativeLayout view = new RelativeLayout( AppHost.activity );
	       view.setBackgroundColor( Color.TRANSPARENT );
	       view.setPadding( AppHost.padding, AppHost.halfFontHeight, AppHost.padding, 0 );
			// Set label view.
	       labelView = new TextView( AppHost.activity );
	       labelView.setId( AppHost.nextRequestCode() );
	       labelView.setBackgroundColor( AppHost.fillColor );
	       if( AppHost.fontsReady )
       	       labelView.setTypeface( Typeface.DEFAULT_BOLD );
	       labelView.setTextColor( AppHost.shadowColor );
	       labelView.setTextSize( AppHost.largeFontSize );
	       RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams( WRAP_CONTENT, WRAP_CONTENT );
	       layoutParams.addRule( RelativeLayout.ALIGN_PARENT_LEFT );
	       layoutParams.addRule( RelativeLayout.ALIGN_PARENT_TOP );
	       ((RelativeLayout)view).addView( labelView, layoutParams );
	       // Editor
	       editor = new EditText( AppHost.activity );
	       editor.setId( AppHost.nextRequestCode() );
	       editor.setGravity( rightAligned ? Gravity.END : Gravity.START );
	       editor.setSingleLine();
	       editor.setFocusable( true );
	       editor.setBackgroundColor( AppHost.fillColor );
	       editor.setTextColor( AppHost.shadowColor );
	       editor.setTextSize( AppHost.defaultFontSize );
	       editor.setInputType( InputType.TYPE_CLASS_TEXT );
	       layoutParams = new RelativeLayout.LayoutParams( MATCH_PARENT, WRAP_CONTENT );
	       layoutParams.addRule( RelativeLayout.ALIGN_PARENT_LEFT );
	       layoutParams.addRule( RelativeLayout.BELOW, labelView.getId() );
	       ((RelativeLayout)view).addView( editor, layoutParams );
	       // Set divider.
	       DividerBar.DividerView divider = new DividerBar.DividerView( 3 );

	       layoutParams = new RelativeLayout.LayoutParams( MATCH_PARENT, AppHost.halfFontHeight );
	       layoutParams.addRule( RelativeLayout.BELOW, editor.getId() );
	       layoutParams.addRule( RelativeLayout.ALIGN_PARENT_LEFT );
	       ((RelativeLayout)view).addView( divider, layoutParams );
	       // The views exist only from here on. Values given earlier through the setters were kept
	       // in fields and are applied below.
	       setViews( view, editor );
	       // Set values and properties that may have been assigned by the methods
	   	   // before this page was shown.
	       labelView.setText( label );
	       editor.setText( text );
	       editor.setEnabled( !readOnly );
	       applyMaxLength();
	       // Calling the mode setters again replaces the TYPE_CLASS_TEXT input type set above.
	       if( integerMode )
	           setIntegerMode( maxValue );
	       if( decimalMode )
	           setDecimalMode();
	}

	/** Detach and release the view to help speed garbage collection.
	  */
	@Override
	void release()
	   {   if( getForm() != null )
	           getForm().hideKeyboard( this );
	   	   super.release();
	       labelView = null;
	       // The edited text is kept in text before the editor is dropped, so getText and a later
	       // build still see it.
	       if( editor != null )
	       {   text = editor.getText().toString();
	       }
	       editor = null;
	   }

	public boolean isEmpty()
	   {   String value = getText();
	       // Null and empty both count as empty. Because this goes through getText, it reads the
	       // live editor when one exists.
	       return value == null || value.length() == 0;
	   }
}
