package mic.app.gastosdiarios_clasico.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Horizontal gauge with three modes: a progress bar filled from the left, or a centre-split bar
 * where negative balances grow leftwards and positive ones rightwards from a middle zero mark.
 */
public class ViewMeasurer extends View {

    private static final int TYPE_NEGATIVE = 0;
    private static final int TYPE_POSITIVE = 1;
    private static final int TYPE_PROGRESS = 2;
    private Paint paint = new Paint();
    private Paint paintBox = new Paint();
    private Paint paintBackground = new Paint();
    private Paint paintText = new Paint();
    private int textSize = getResources().getDimensionPixelSize(R.dimen.text_size_2);
    private float textScaleX = 0.8f;
    private Canvas canvas;
    private int viewHeight;
    private int viewWidth;
    private int background;
    private int colorText;
    private int typeMeasurer;
    private int colorLine;
    private int colorTriangle;
    private double maximumNegative;
    private double maximumPositive;
    private double currentBalance;
    private Currency currency;
    private Function func;

    public ViewMeasurer(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Get currency variable
        currency = new Currency(context);

        // Get function class
        func = new Function(context);

        // Get colors info from correspondent theme
        Theme theme = new Theme(context, ViewMeasurer.this);
        background = theme.getRowBackgroundColor();
        colorText = theme.getHeaderTextColor();

        // Create type of measurer
        typeMeasurer = TYPE_POSITIVE;

        // Create paint objects
        paint.setAntiAlias(true);
        colorLine = getResources().getColor(R.color.grey_900);
        colorTriangle = getResources().getColor(R.color.grey_900);
    }

    /**
     * Switches to progress mode. A maximum of zero gives an infinite or NaN percentage; the fill
     * is then clamped only on the right.
     */
    public void setMeasurer(double amount, double maximum) {
        maximumPositive = maximum;
        currentBalance = amount;
        typeMeasurer = TYPE_PROGRESS;
    }

    /**
     * The type must be TYPE_NEGATIVE (0), TYPE_POSITIVE (1) or TYPE_PROGRESS (2). Any other value
     * draws only the frame with the marker at x = 0.
     */
    public void setMeasurer(String isoCode, double amount, double negative, double positive, int type) {
        currency.setIsoCode(isoCode);
        maximumNegative = negative;
        maximumPositive = positive;
        currentBalance = amount;
        typeMeasurer = type;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Cached for onDraw; until the first size change both are 0 and nothing visible is drawn.
        viewWidth = w;
        viewHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Fill area
        canvas.drawColor(background);

        // Set text info
        paintText.setAntiAlias(true);
        paintText.setTextSize(textSize);
        paintText.setTextScaleX(textScaleX);
        paintText.setStrokeWidth((float) 0);

        // The draw helpers below use this field, so it must be set before any of them run.
        this.canvas = canvas;

        // Start with the whole view as drawing area
        int left = 0;
        int top = 0;
        int right = viewWidth;
        int bottom = viewHeight;
        int labelSize = getTextHeight();

        // Set the left and right values of the text and progress containers
        int marginLeft = 1, marginRight = 1;
        // Leaves a text line above the bar for the balance and one below for the limits.
        int marginTop = labelSize + 5;
        int marginBottom = labelSize + 5;
        int colorStart, colorEnd, percent, xPosition;
        if (typeMeasurer == TYPE_PROGRESS) {
            // Progress mode writes its text inside the bar, so it needs no margins. textSize stays
            // at the larger size for all later draws, including other modes.
            marginLeft = marginRight = marginTop = marginBottom = 0;
            // Get the text height of the progress
            textSize = getResources().getDimensionPixelSize(R.dimen.text_size_3);
            // Measured before the new size is applied to paintText, so labelSize still reflects
            // the previous size.
            labelSize = getTextHeight();
            paintText.setTextSize(textSize);
        }

        // Determine the remaining free space in the container
        left += marginLeft;
        right -= marginRight;
        top += marginTop;
        bottom -= marginBottom;

        // Determine the width of the measurement area
        int fullWidth = right - left;
        int fullHeight = bottom - top;
        int halfWidth = fullWidth / 2;

        // Set background
        paintBackground.setColor(background);
        canvas.drawRect(left, top, right, bottom, paintBackground);

        // Select the measurer type to paint
        if (typeMeasurer == TYPE_PROGRESS) {
            // Determine the percentage, based on the total
            double percentage = currentBalance / maximumPositive * 100;

            // Time to calculate the width of the area that will paint the percentage
            percent = ((int) (fullWidth * percentage)) / 100;
            xPosition = left + percent;
            if (xPosition > right) {
                xPosition = right;
            }

            // Select positive colors
            colorStart = Color.rgb(234, 229, 78);
            colorEnd = Color.rgb(188, 169, 34);

            // Draw line
            paintBox.setShader(gradient(colorStart, colorEnd));
            canvas.drawRect(left, top, xPosition, bottom, paintBox);

            // Write the percentage
            String textInfo = func.roundDouble(percentage) + " %";
            // Centred on the bar; the y value puts the baseline about half a text height below the
            // middle.
            int textInfoX = marginLeft + halfWidth;
            int textInfoY = fullHeight / 2 + labelSize / 2;
            drawText(textInfo, textInfoX, textInfoY, colorText, Paint.Align.CENTER);

            // Draw a rectangle that will surround the progress
            drawRectangle(left, top, right, bottom, colorLine, 6);

            // Draw the triangle that will indicate the current progress
            drawTriangle(xPosition, top + labelSize, labelSize, colorTriangle);
        } else {
            // Time to determine which gradient has to be put
            if (typeMeasurer == TYPE_NEGATIVE) {
                // Determine the percentage, based on the total
                double percentage = currentBalance / maximumNegative * 100;

                // The width of the bar has to go inverted
                percent = ((int) (halfWidth * percentage)) / 100;

                // Time to calculate the right position, based on the inverted bar
                int barRight = right - halfWidth;
                // Clamped at the left edge so a balance beyond the maximum does not draw outside
                // the frame.
                xPosition = barRight - percent;
                if (xPosition < left) {
                    xPosition = left;
                }

                // Select negative colors
                colorStart = Color.RED;
                colorEnd = Color.YELLOW;

                // Draw line
                paintBox.setShader(gradient(colorStart, colorEnd));
                canvas.drawRect(xPosition, top, barRight, bottom, paintBox);

                // Write the total balance
                String textInfo = currency.format(currentBalance);
                // Left-aligned at the bar end so the label grows rightwards, back over the bar,
                // instead of off the view.
                drawText(textInfo, xPosition, top - 6, colorText, Paint.Align.LEFT);

                // Write the negative maximum
                drawText(currency.format(maximumNegative), left, bottom + labelSize, colorText, Paint.Align.LEFT);
            } else if (typeMeasurer == TYPE_POSITIVE) {
                // Determine the percentage, based on the total
                double percentage = currentBalance / maximumPositive * 100;

                // Time to calculate the width of the area that will paint the percentage
                percent = ((int) (halfWidth * percentage)) / 100;

                // The bar starts at the middle of the measurer
                int barLeft = left + halfWidth;
                xPosition = barLeft + percent;
                if (xPosition > right) {
                    xPosition = right;
                }

                // Select positive colors
                colorStart = Color.rgb(186, 216, 88);
                colorEnd = Color.rgb(153, 199, 0);

                // Draw line
                paintBox.setShader(gradient(colorStart, colorEnd));
                canvas.drawRect(barLeft, top, xPosition, bottom, paintBox);

                // Write the total balance
                String textInfo = currency.format(currentBalance);
                // Right-aligned at the bar end so the label stays over the bar.
                drawText(textInfo, xPosition, top - 6, colorText, Paint.Align.RIGHT);

                // Write the positive maximum
                drawText(currency.format(maximumPositive), right, bottom + labelSize, colorText, Paint.Align.RIGHT);
            } else {
                xPosition = 0;
            }

            // Draw square that will surround the horizontal measurer
            drawRectangle(left, top, right, bottom, colorLine, 3);

            // Draw line that will split the horizontal measurer in the middle
            int xp = halfWidth + marginLeft;
            drawLine((float) xp, (float) top, (float) xp, (float) bottom, colorLine, 2);

            // Draw the triangle that will indicate the current progress
            drawTriangle(xPosition, top + labelSize, labelSize, colorTriangle);

            // Write the 0
            drawText("0", xp, bottom + labelSize, colorText, Paint.Align.CENTER);
        }
    }

    /**
     * Spans the whole view width regardless of bar length, so a short bar shows only the start
     * colour.
     */
    private LinearGradient gradient(int startColor, int endColor){
        return new LinearGradient(0, 0, getWidth(), 0, startColor, endColor, Shader.TileMode.MIRROR);
    }

    /**
     * Four separate lines instead of a stroked rect, so the corners are not joined.
     */
    private void drawRectangle(float left, float top, float right, float bottom, int color, int size) {
        paint.setStrokeWidth(size);
        paint.setColor(color);

        canvas.drawLine(left, top, right, top, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(right, top, right, bottom, paint);
    }

    private void drawLine(float startX, float startY, float stopX, float stopY, int color, int size) {
        paint.setColor(color);
        paint.setStrokeWidth(size);
        canvas.drawLine(startX, startY, stopX, stopY, paint);
    }

    /**
     * Downward-pointing triangle whose tip is at (x, y), with a base of size pixels centred on x.
     */
    private void drawTriangle(float x, float y, float size, int color) {
        Paint paint = new Paint();
        Path path = new Path();

        paint.setAntiAlias(true);
        paint.setStrokeWidth(0);
        paint.setColor(color);

        path.moveTo(x, y);
        path.lineTo(x - size / 2, y - size);
        path.lineTo(x + size / 2, y - size);

        canvas.drawPath(path, paint);
    }

    private void drawText(String text, int x, int y, int color, Paint.Align textAlign) {
        paintText.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paintText.setTextAlign(textAlign);
        paintText.setColor(color);
        canvas.drawText(text, x, y, paintText);
    }

    private int getTextHeight() {
        String textInfo = "0";
        Rect textBounds = new Rect();
        paintText.getTextBounds(textInfo, 0, textInfo.length(), textBounds);
        // Adds 5 px padding to the height of a digit.
        return textBounds.height() + 5;
    }
}
