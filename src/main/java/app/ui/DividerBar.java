/*
 * A component whose view draws one horizontal line across its full width, by default in a light
 * gray. Its bounds are set with a height of 4, and build copies the component's height into the
 * layout params before creating a DividerView with the stored style and color. The style picks the
 * row of the line: top, middle or bottom, while any other value leaves the view blank. The view
 * takes exactly the width and height its parent offers.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class DividerBar extends Component {
    private int dividerStyle;
    private int color;

    public DividerBar(MenuPage parent, int dividerStyle) {
        super(parent);
        this.dividerStyle = dividerStyle;
        color = 0xFFCCCCCC;
        setBounds(0, 0, -1, 4);
    }

    @Override
    void build() {
        getLayoutParamsOrNew().height = getHeight();
        setView(new DividerView(dividerStyle));
        ((DividerView) getView()).setStyle(dividerStyle);
        ((DividerView) getView()).setColor(color);
    }

    DividerView getDivider() {
        return ((DividerView) getView());
    }

    static class DividerView extends View {
        private int style;
        private Paint paint;

        DividerView(int style) {
            super(AppHost.activity);
            this.style = style;
            paint = new Paint();
            paint.setColor(0xFFCCCCCC);
        }

        private int measureHeight(int measureSpec) {
            return MeasureSpec.getSize(measureSpec);
        }

        private int measureWidth(int measureSpec) {
            return MeasureSpec.getSize(measureSpec);
        }

        public void setColor(int color) {
            // Alpha bits are forced on, so 0x00CCCCCC draws as opaque 0xFFCCCCCC.
            paint.setColor(color | 0xFF000000);
            invalidate();
        }

        public void setStyle(int style) {
            this.style = style;
            invalidate();
        }

        public void onDraw(Canvas canvas) {
            int yPos = -1;
            canvas.drawColor(0x00000000);
            // 1 = middle, 2 = top, 3 = bottom; anything else draws nothing
            switch (style) {
                case 2:
                    yPos = 0;
                    break;
                case 3:
                    // For a view 4 pixels high the bottom line is drawn at y=3 and a middle line
                    // at y=2.
                    yPos = getHeight() - 1;
                    break;
                case 1:
                    yPos = getHeight() / 2;
            }
            if (yPos >= 0)
                canvas.drawLine(0.0f, yPos, getWidth(), yPos, paint);
        }

        protected void onMeasure(int widthSpec, int heightSpec) {
            // The spec mode is ignored; only the offered sizes are used.
            setMeasuredDimension(measureWidth(widthSpec), measureHeight(heightSpec));
        }

    }

}
