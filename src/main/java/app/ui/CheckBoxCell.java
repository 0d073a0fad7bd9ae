/*
 * Lays out a check box inside a RelativeLayout with a divider bar under it, and keeps the checked
 * value in a field so it survives release and a later build. With textOnRight set, the text goes
 * into a separate label placed left of a right-aligned box. Otherwise the box spans the width and
 * carries the text itself. onStyleChanged pushes the cell's font and colour onto whichever view
 * holds the text.
 */
package app.ui;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CheckBoxCell extends Component {

    /**
     * No code in this class assigns this flag, so every instance takes the same layout branch in
     * build and onStyleChanged.
     */
    private static boolean textOnRight = true;

    protected String text;
    private TextView label;
    private CheckBox checkBox;
    /**
     * Holds the checked value while no check box exists. release copies it from the view, and
     * build writes it back.
     */
    private boolean checked;

    public CheckBoxCell(MenuPage form, String text) {
        super(form);
        this.text = text;
        setFont("default", AppHost.largeFontSize, AppHost.shadowColor, true);
    }

    @Override
    protected void onStyleChanged() {
        // Returns early before build has created the views; the style then takes effect when build
        // calls this method.
        TextView t;
        if (textOnRight) {
            if (label == null) return;
            label.setTypeface(getTypefaceForPaint());
            label.setTextSize(getFontSize());
            t = label;
        } else {
            if (checkBox == null) return;
            checkBox.setTypeface(getTypefaceForPaint());
            checkBox.setTextSize(getFontSize());
            t = checkBox;
        }
        t.setTextColor(getTextColor());
    }

    @Override
    @SuppressWarnings("deprecation")
    void build() {
        RelativeLayout view = new RelativeLayout(AppHost.activity);
        view.setBackgroundColor(AppHost.fillColor);
        view.setPadding(AppHost.padding, AppHost.halfFontHeight, AppHost.padding, 0);

        int buttonDrawable;
        checkBox = new CheckBox(AppHost.activity);
        // Ids from nextRequestCode give the views distinct ids, so the LEFT_OF and BELOW rules
        // below can refer to the box.
        checkBox.setId(AppHost.nextRequestCode());
        if (AppHost.fontsReady) {
            checkBox.setTypeface(Typeface.DEFAULT_BOLD);
        }
        checkBox.setTextColor(AppHost.shadowColor);
        checkBox.setTextSize(AppHost.largeFontSize);
        // Looks up the framework check box drawable by name; getIdentifier returns 0 when no such
        // resource exists.
        buttonDrawable = Resources.getSystem().getIdentifier("btn_check", "drawable", "android");
        checkBox.setButtonDrawable(buttonDrawable);
        RelativeLayout.LayoutParams wp;
        if (textOnRight) {
            wp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            wp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            wp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            wp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        wp.addRule(RelativeLayout.CENTER_VERTICAL);
        checkBox.setFocusable(true);
        view.addView(checkBox, wp);
        if (textOnRight) {
            label = new TextView(AppHost.activity);
            label.setId(AppHost.nextRequestCode());
            if (AppHost.fontsReady) {
                label.setTypeface(Typeface.DEFAULT_BOLD);
            }
            label.setTextColor(AppHost.shadowColor);
            label.setTextSize(AppHost.largeFontSize);
            wp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            wp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            wp.addRule(RelativeLayout.CENTER_VERTICAL);
            // should be left of check box
            wp.addRule(RelativeLayout.LEFT_OF, checkBox.getId());
            view.addView(label, wp);
        }
        // The divider sits under the box and is half a font line high, the same amount as the top
        // padding.
        DividerBar.DividerView divider = new DividerBar.DividerView(3);
        wp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppHost.halfFontHeight);
        wp.addRule(RelativeLayout.BELOW, checkBox.getId());
        wp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        view.addView(divider, wp);

        setViews(view, checkBox);
        // Runs after the defaults above so that the cell's own font, size and colour replace them.
        onStyleChanged();
        (textOnRight ? label : checkBox).setText(text);
        checkBox.setChecked(checked);
    }

    @Override
    void release() {
        if (checkBox != null) {
            // The state is saved before the views are dropped so that the next build restores it.
            checked = checkBox.isChecked();
        }
        super.release();
        label = null;
        checkBox = null;
    }

    public boolean isChecked() {
        CompoundButton box = checkBox;
        // The live view answers while the cell is built; after release, the saved field answers.
        return box != null ? box.isChecked() : checked;
    }

    public void setChecked(boolean checked) {
        // The value is stored even when no view exists, so the next build applies it.
        this.checked = checked;
        if (checkBox != null) {
            checkBox.setChecked(checked);
        }
    }
}
