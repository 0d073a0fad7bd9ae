/*
 * A text label component backed by a TextView, whose style number sets its width, background and
 * font. Style 2 uses a small font in the fill color on the shadow color, style 1 is centered on
 * the fill color, and style 0 alone wraps its width. onStyleChanged copies the component's current
 * font settings onto the view.
 */
package app.ui;

import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TextItem extends Component
{
	private int style;
	private String text;

	public TextItem(MenuPage form, String text0, int style0)
	{
		super(form);
		style = style0;
		text = text0;
		if (style == 2)
		{
			setFont("default", AppHost.smallFontSize, AppHost.fillColor, true);
		}
	}

	@Override
	void onStyleChanged()
	{
		// Only valid once build has created the TextView, which is why build calls it after
		// setView.
		getTextView().setTypeface(getTypefaceForPaint());
		getTextView().setTextColor(getTextColor());
		// The font size is passed without conversion, which TextView treats as scaled pixels.
		getTextView().setTextSize(getFontSize());
	}

	@Override
	void build()
	{
		// Style 0 wraps its content; every other style fills the parent's width.
		if (style == 0)
		{
			getLayoutParamsOrNew().width = LinearLayout.LayoutParams.WRAP_CONTENT;
		}
		else
		{
			getLayoutParamsOrNew().width = LinearLayout.LayoutParams.FILL_PARENT;
		}
		getLayoutParamsOrNew().height = LinearLayout.LayoutParams.WRAP_CONTENT;
		TextView v = new TextView(AppHost.activity);
		setView(v);
		switch (style)
		{
			case 2:
				getTextView().setBackgroundColor(AppHost.shadowColor);
				break;
			case 1:
				getTextView().setGravity(Gravity.CENTER_HORIZONTAL);
				getTextView().setBackgroundColor(AppHost.fillColor);
				break;
		}
		// Horizontal padding uses the shared padding value; vertical padding is 2 units converted
		// to pixels.
		getTextView().setPadding(AppHost.padding, AppHost.toPixels(2), AppHost.padding,
				AppHost.toPixels(2));
		onStyleChanged();
		getTextView().setText(text);
	}

	TextView getTextView()
	{
		return (TextView) getView();
	}
}
