/*
 * Shows either a push button with text or an image button, and build picks the kind from whether
 * an image resource id has been stored. The setters keep the text and resource id current, and
 * they also update the live view when it is of the matching kind.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

public class ButtonCell extends Component {

    protected String text;
    private int imageRes;

    public ButtonCell(MenuPage form, String text) {
        super(form);
        this.text = text;
        imageRes = 0;
    }

    /**
     * Only a resource that decodes is stored in imageRes, so the next build switches to an image
     * button. A failed decode shows the system star drawable instead. A Button view already on
     * screen stays a Button until the cell is rebuilt.
     */
    public void setImageResource(int resourceId) {
        Bitmap img = BitmapFactory.decodeResource(AppHost.activity.getResources(), resourceId);
        if (img != null) {
            imageRes = resourceId;
        } else {
            img = BitmapFactory.decodeResource(AppHost.activity.getResources(), android.R.drawable.btn_star);
        }
        if (img != null && getImageButton() != null) {
            getImageButton().setImageBitmap(img);
        }
    }

    public void setText(String text) {
        if (text == null) {
            text = "";
        }
        this.text = text;
        if (getButton() != null) {
            getButton().setText(text);
        }
    }

    @Override
    void build() {
        getLayoutParamsOrNew().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        View v;
        if (imageRes == 0) {
            // Text buttons take weight 1 so several of them share a row's width. Image buttons
            // below keep their natural width with weight 0.
            getLayoutParamsOrNew().weight = 1;
            Button b = new Button(AppHost.activity);
            setView(b);
            // Clearing the transformation method shows the text exactly as given instead of the
            // button's default styling, such as all caps.
            getButton().setTransformationMethod(null);
            getButton().setText(text);
            v = getButton();
        } else {
            getLayoutParamsOrNew().weight = 0;
            setView(new ImageButton(AppHost.activity));
            setImageResource(imageRes);
            v = getImageButton();
        }
        v.setFocusable(true);
    }

    Button getButton() {
        // ImageButton is not a subclass of Button, so at most one of these two getters returns
        // non-null.
        return getView() == null || !(getView() instanceof Button) ? null : (Button) getView();
    }

    ImageButton getImageButton() {
        return getView() == null || !(getView() instanceof ImageButton) ? null : (ImageButton) getView();
    }
}
