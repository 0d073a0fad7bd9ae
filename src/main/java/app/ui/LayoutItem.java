/*
 * A component group that lays out its children in a LinearLayout: vertical for orientation 0 or 2,
 * horizontal otherwise. hide records a flag and applies it to any existing view, and build applies
 * it again so a group hidden before building stays gone.
 */
package app.ui;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class LayoutItem extends ComponentGroup
{
	private boolean hidden;
	private int orientation;

	public LayoutItem(MenuPage form, int orientation0)
	{
		super(form);
		orientation = orientation0;
		setBounds(0, 0, -1, -1);
	}

	public void hide()
	{
		hidden = true;
		if (getView() != null)
		{
			getView().setVisibility(View.GONE);
		}
	}

	@Override
	void build()
	{
		getLayoutParamsOrNew().width = getWidth();
		getLayoutParamsOrNew().height = getHeight();
		LinearLayout v = new LinearLayout(AppHost.activity);
		v.setGravity(Gravity.TOP);
		v.setBackgroundColor(AppHost.fillColor);
		v.setOrientation((orientation == 0 || orientation == 2) ? LinearLayout.VERTICAL
				: LinearLayout.HORIZONTAL);
		setView(v);
		// The LinearLayout is set as the view before the group's own build runs. A hide requested
		// earlier is applied afterwards.
		super.build();
		if (hidden)
			hide();
	}

	@Override
	void release()
	{
		super.release();
	}
}
