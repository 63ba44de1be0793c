/*
 * Draws the expense report charts as a custom Android view: bars, points or filled areas of
 * incomes and expenses per date, or a donut pie with a legend per category. The chart is picked
 * from the report_type_graph preference and fed from the static lists that the report fragments
 * expose. The constructor sizes margins, strokes and text from the display width, then loads one
 * data set through setChartBar or setChartPie. Each onDraw runs updateScreenMetrics, which saves
 * and transforms the canvas, lays out the plot rectangle and paints the gradient background; it
 * then draws the title and the chart chosen by type, and restores the canvas. Touch input pans and
 * pinch-zooms between 1x and 5x, and at 1x swipes cycle the chart type, colors or background.
 */
package mic.app.gastosdiarios_clasico.graphics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.fragments.FragmentReportByCategory;
import mic.app.gastosdiarios_clasico.fragments.FragmentReportByDate;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.models.ModelCategoryWidth;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.Function;

public class ViewGraphics extends View {

    private static final String TAG = "VIEW_GRAPHICS";

    /**
     * Shared stroke and fill paint for the drawCircle, drawRectangle and drawLine helpers; each
     * helper resets the color and width it needs before drawing.
     */
    private Paint paint = new Paint();
    private Paint paintText = new Paint();
    private Paint paintTitle = new Paint();
    /**
     * Assigned at the start of every onDraw, and every draw helper paints into it, so those
     * helpers may only run from inside onDraw.
     */
    private Canvas canvas;
    private int colorTitle = Color.BLACK;
    private int colorText = Color.BLACK;
    private int colorLine = Color.BLUE;
    private int colorLineGraduate = Color.BLACK;
    private int gradientStart = Color.WHITE;
    private int gradientEnd = Color.WHITE;
    private int colorIncome = Color.rgb(0, 146, 63);
    private int backgroundIncome = Color.argb(100,132, 194, 37);
    private int colorExpense = Color.rgb(185, 41, 38);
    private int backgroundExpense = Color.argb(100, 220, 67, 53);
    /**
     * viewTop and viewLeft are not assigned anywhere in this class, so they stay 0; viewRight and
     * viewBottom are refreshed from getRight and getBottom on each draw.
     */
    private int viewTop, viewLeft, viewRight, viewBottom;
    private int viewHeight, viewWidth;
    /**
     * Default margins around the plot area; the constructor overrides top and bottom by screen
     * width, and marginLeft is recomputed on every draw from the width of the widest axis label.
     */
    private int marginTop = 70;
    private int marginLeft = 70;
    private int marginRight = 10;
    private int marginBottom = 30;
    /**
     * Chart kind that onDraw switches on: 0 bars, 1 points, 2 area, 3 pie, 4 time line. A
     * horizontal swipe on a date report cycles only through 0, 1 and 2.
     */
    private int type = 0;
    /**
     * maxValue is the value drawn at the top of the y axis; maxWidth and maxHeight are the plot
     * area size in pixels, set in updateScreenMetrics.
     */
    private int maxValue, maxWidth, maxHeight;
    private int radiusPoint = 10;
    private int lineRectangle = 5;
    private int lineChartPoint = 4;
    private int lineChartPie = 1;
    private int graduateLeft = 10;
    /**
     * Edges of the plot rectangle, which is the view inset by the four margins, recomputed on
     * every draw.
     */
    private int top, left, right, bottom;
    private int textSizeTitle = getResources().getDimensionPixelSize(R.dimen.text_size_5);
    private int textSize = getResources().getDimensionPixelSize(R.dimen.text_size_2);
    /**
     * Horizontal stretch that drawText applies to every label, so it also affects every width
     * measured with getTextWidth.
     */
    private float textScaleX = 0.5f;
    /**
     * Whether the points, area and time-line charts draw dashed vertical gridlines; narrow screens
     * turn them off, and the bar chart never draws them.
     */
    private boolean vertLines = true;
    private List<String> labels, labels1, labels2;
    private List<Double> incomes, expenses, amounts;
    private int totalElements;
    private String typeGraph, titleGraph;
    /**
     * One color per pie sector, indexed in step with labels1 and amounts.
     */
    private List<Integer> chartColors = null;
    /**
     * background is the index of the color scheme that vertical swipes cycle through, from 0 to 4.
     */
    private int chartColor, background = 0;
    private Currency currency;
    private Function func;

    /**
     * Touch states: DRAG after a finger goes down, ZOOM once a second finger lands, and NONE after
     * the last finger lifts.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private int mode;
    private boolean dragged = false;
    private float startX = 0;
    private float startY = 0;
    /**
     * Current pan offset in screen pixels; updateScreenMetrics clamps it between (1 - scaleFactor)
     * times the view size and 0. The previous values hold the offset where the last gesture ended,
     * so a new drag continues from there.
     */
    private float translateX;
    private float translateY = 0;
    private float previousTranslateX;
    private float previousTranslateY = 0;
    /**
     * Receives every touch event and reports pinch changes to ScaleListener.
     */
    private ScaleGestureDetector gestureDetector;
    /**
     * Zoom level, kept between 1 and 5 by ScaleListener; swipes only act while it is exactly 1.
     */
    private float scaleFactor = 1.f;
    private long startTime;
    /**
     * A release counts as a swipe only if the finger moved more than 100 px along either axis and
     * stayed down longer than 150 ms.
     */
    private static final int SWIPE_DURATION = 150;
    private static final int SWIPE_DISTANCE = 100;
    /**
     * x1,y1 is the press point and x2,y2 the release point; dx and dy are the absolute distances
     * between them.
     */
    private float x1, y1, x2, y2, dx, dy;
    private String selectedAccount;

    /**
     * Needs the Activity to read the display metrics. The lists read from the fragment statics
     * must already be filled when the view is built, because they are copied into fields here only
     * once.
     */
    public ViewGraphics(Context context, Activity activity) {
        super(context);
        currency = new Currency(context);
        func = new Function(context);
        paint.setAntiAlias(true);
        gestureDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        selectedAccount = func.getSelectedAccounts(new Database(context));

        SetAnalytics setAnalytics = new SetAnalytics(context, activity, getClass().getSimpleName());

        // The full display size is used until onSizeChanged replaces it with the real view size.
        // The width buckets below are only evaluated here, so later size changes do not rescale
        // the margins or strokes.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        viewWidth = displayMetrics.widthPixels;
        viewHeight = displayMetrics.heightPixels;

        // sizes depend on the screen width
        if (viewWidth > 0 && viewWidth <= 480) {
            // The width ranges below do not overlap, so at most one bucket applies; a width of 0
            // or less keeps the field defaults.
            vertLines = false;
            textScaleX = 0.6f;
            marginTop = 60;
            marginBottom = 15;
            graduateLeft = 4;
            radiusPoint = 3;
            lineRectangle = 1;
            lineChartPoint = 2;
        }

        if (viewWidth > 480 && viewWidth <= 800) {
            textScaleX = 0.7f;
            graduateLeft = 5;
            marginTop = 90;
            marginBottom = 30;
            radiusPoint = 6;
            lineRectangle = 2;
        }

        if (viewWidth > 800 && viewWidth <= 1100) {
            textScaleX = 0.8f;
            marginTop = 130;
            marginBottom = 45;
            radiusPoint = 8;
            lineRectangle = 3;
            lineChartPie = 2;
        }

        if (viewWidth > 1100 && viewWidth <= 1800) {
            textScaleX = 0.8f;
            marginTop = 160;
            marginBottom = 60;
            radiusPoint = 10;
            lineRectangle = 5;
            lineChartPie = 3;
        }

        // Only the widest bucket overrides the title size, with a fixed 90 px instead of the
        // dimension resource.
        if (viewWidth > 1800) {
            textScaleX = 1.0f;
            textSizeTitle = 90;
            marginTop = 200;
            marginBottom = 75;
            radiusPoint = 15;
            lineRectangle = 7;
            lineChartPie = 5;
        }

        // Both keys default to an empty string, which matches neither report type and leaves type
        // 0 with no data lists loaded.
        SharedPreferences prefs = func.getSharedPreferences();
        titleGraph = prefs.getString("report_title_graph", "");
        typeGraph = prefs.getString("report_type_graph", "");

        if (typeGraph.equals("reports_by_date")) {
            setChartBar(FragmentReportByDate.getListLabels(), FragmentReportByDate.getListIncomes(),
                    FragmentReportByDate.getListExpenses());
        }

        if (typeGraph.equals("reports_by_category")) {
            setChartPie(FragmentReportByCategory.getListCategories(), FragmentReportByCategory.getListLabels(),
                    FragmentReportByCategory.getListAmounts());
        }
    }

    /**
     * Bar-type data for the date report. labels drives the element count, so any non-empty income
     * or expense list must have at least labels.size() entries, because the draw loops index them
     * by label position.
     */
    private void setChartBar(List<String> labels, List<Double> incomes, List<Double> expenses) {
        this.type = 0; // type chart bar
        this.labels = labels;
        this.incomes = incomes;
        this.expenses = expenses;
        this.totalElements = labels.size();
        // Maxima are truncated to int before rounding, so an empty list counts as 0. For example,
        // incomes peaking at 1234.9 and expenses at 980 give max 1234, which roundUp raises to
        // 1500.
        int incomeMax = incomes.isEmpty() ? 0 : (int) Collections.max(incomes).doubleValue();
        int expenseMax = expenses.isEmpty() ? 0 : (int) Collections.max(expenses).doubleValue();

        // roundUp never returns 0, because an input of 0 becomes 10; getPointY can therefore
        // divide by maxValue safely for bar data.
        this.maxValue = roundUp(Math.max(incomeMax, expenseMax));
    }

    /**
     * Pie data: labels1 holds the category names and sets the element count, labels2 holds the
     * formatted amounts, and amounts holds the values; all three are indexed together.
     */
    private void setChartPie(List<String> labels1, List<String> labels2, List<Double> amounts) {
        this.type = 3; // type chart pie
        this.labels1 = labels1; // categories
        this.labels2 = labels2; // labels
        this.amounts = amounts;
        this.totalElements = labels1.size();
        // The palette is built here because getListColors needs totalElements, which is set on the
        // line above.
        this.chartColors = getListColors();
    }

    /**
     * Time-line data, counted by amounts. Unlike setChartBar, maxValue is the raw truncated
     * maximum without roundUp, so an empty list leaves it at 0.
     */
    private void setChartTime(List<String> labels1, List<String> labels2, List<Double> amounts) {
        this.type = 4; // type chart time
        this.labels1 = labels1;
        this.labels2 = labels2; // labels
        this.amounts = amounts;
        this.totalElements = amounts.size();

        if (amounts.isEmpty()) {
            this.maxValue = 0;
        } else {
            this.maxValue = (int) Collections.max(amounts).doubleValue();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Masking strips the pointer index bits, so secondary-pointer events compare equal to
        // ACTION_POINTER_DOWN and ACTION_POINTER_UP.
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {

            case MotionEvent.ACTION_DOWN:
                mode = DRAG;
                // Subtracting the saved offset makes translateX equal previousTranslateX at the
                // press point. For example, an offset of -200 and a press at x 500 give startX
                // 700, and moving to 450 gives translateX -250.
                startX = event.getX() - previousTranslateX;
                startY = event.getY() - previousTranslateY;
                // for swipe
                x1 = event.getX();
                y1 = event.getY();
                startTime = Calendar.getInstance().getTimeInMillis();
                break;

            case MotionEvent.ACTION_MOVE:
                translateX = event.getX() - startX;
                translateY = event.getY() - startY;
                // startX plus previousTranslateX is the press point, so this is the distance from
                // where the finger went down; any movement at all marks the gesture as dragged.
                double distance = Math.sqrt(Math.pow(event.getX() - (startX +
                        previousTranslateX), 2) + Math.pow(event.getY() - (startY +
                        previousTranslateY), 2));
                if (distance > 0) {
                    dragged = true;
                }
                break;

            // A second finger switches to zoom, and the redraw condition below then invalidates on
            // every event.
            case MotionEvent.ACTION_POINTER_DOWN:
                mode = ZOOM;
                break;

            // Stores the pan offset so the next drag resumes from it, then checks whether the
            // gesture was a swipe.
            case MotionEvent.ACTION_UP:
                mode = NONE;
                dragged = false;
                previousTranslateX = translateX;
                previousTranslateY = translateY;

                // swipe
                x2 = event.getX();
                y2 = event.getY();
                dx = Math.abs(x2-x1);
                dy = Math.abs(y2-y1);
                long totalTime = Calendar.getInstance().getTimeInMillis() - startTime;

                // Swipes are ignored while zoomed, so a drag on a zoomed chart only pans.
                if (scaleFactor == 1) {
                    if (dx > SWIPE_DISTANCE || dy > SWIPE_DISTANCE) {
                        if (totalTime > SWIPE_DURATION) {
                            // The axis with the larger movement decides. Horizontal swipes change
                            // the chart: date reports go bars, then points, then area, then back
                            // to bars; category reports rebuild the palette, which picks a new
                            // random starting color.
                            if (dx > dy) {
                                if (typeGraph.equals("reports_by_date")) {
                                    type = type < 2 ? type+1 : 0;
                                } else if (typeGraph.equals("reports_by_category")) {
                                    chartColor = chartColor < 4 ? chartColor+1 : 0;
                                    chartColors = getListColors();
                                }
                            } else {
                                // Background goes 0 to 4 and wraps; changeBackground has no case
                                // for 4, so that step keeps the previous scheme's colors.
                                background = background < 4 ? background+1 : 0;
                                changeBackground();
                            }
                            invalidate();
                        }
                    }
                } // end if (scaleFactor == 1)
                break;

            // Lifting one of two fingers falls back to dragging and saves the offset, so the
            // remaining finger does not jump the chart.
            case MotionEvent.ACTION_POINTER_UP:
                mode = DRAG;
                previousTranslateX = translateX;
                previousTranslateY = translateY;
                break;
        } // end switch
        // The scale detector sees every event, after the switch has updated mode.
        gestureDetector.onTouchEvent(event);

        // Redraws only while zooming, or while dragging a zoomed view; panning at 1x is not
        // redrawn because updateScreenMetrics would clamp the offset to 0 anyway.
        if ((mode == DRAG && scaleFactor != 1 && dragged) || mode == ZOOM) {
            invalidate();
        }
        // Returning true keeps the move and up events of this gesture coming to this view.
        return true;
    }

    /**
     * Maps the background index to text color, gradient top, gradient bottom and gridline color,
     * in that order.
     */
    private void changeBackground() {
        switch (background) {
            case 0:
                setColors(Color.BLACK, Color.WHITE, Color.WHITE,  Color.BLACK);
                break;
            case 1:
                setColors(Color.WHITE, Color.BLACK, Color.BLACK,  Color.WHITE);
                break;
            case 2:
                setColors(Color.BLACK, Color.WHITE, Color.GRAY,  Color.BLACK);
                break;
            case 3:
                setColors(Color.WHITE, Color.GRAY, Color.BLACK,  Color.WHITE);
                break;
        }
        invalidate();
    }

    /**
     * The title uses the same color as the labels.
     */
    private void setColors(int colorText, int gradientStart, int gradientEnd, int colorLineGraduate) {
        this.colorText = colorText;
        this.colorTitle = colorText;
        this.gradientStart = gradientStart;
        this.gradientEnd = gradientEnd;
        this.colorLineGraduate = colorLineGraduate;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Stored for the helpers; it must be set before updateScreenMetrics, which saves and
        // transforms this canvas.
        this.canvas = canvas;

        // height and width of the view (canvas) (has to go in on Draw)
        updateScreenMetrics();

        // draw a title of chart
        drawTitle(textSizeTitle, colorTitle);

        // The title is drawn before this switch, under the zoom and pan transform, so it moves
        // with the chart.
        switch (type) {
            case 0:
                drawChartBars();
                break;
            case 1:
                drawChartPoints();
                break;
            case 2:
                drawChartArea();
                break;
            case 3:
                drawChartPie();
                break;
            case 4:
                drawTimeLine();
                break;
        }
        // Matches the canvas.save in updateScreenMetrics and undoes its scale and translate.
        canvas.restore();
    }

    /**
     * Must run first in onDraw: it saves the canvas, applies zoom and pan, and sets the plot
     * rectangle and marginLeft that every chart and graduate use.
     */
    private void updateScreenMetrics() {

        // Restored at the end of onDraw.
        canvas.save();
        canvas.scale(scaleFactor, scaleFactor);

        // Clamps the pan so the scaled content always covers the view. For example, at scale 2 on
        // a 1000 px view, translateX stays between -1000 and 0.
        if (-translateX < 0) {
            translateX = 0;
        } else if (-translateX > (scaleFactor - 1) * viewWidth) {
            translateX = (1 - scaleFactor) * viewWidth;
        }
        if (-translateY < 0) {
            translateY = 0;
        } else if (-translateY > (scaleFactor - 1) * viewHeight) {
            translateY = (1 - scaleFactor) * viewHeight;
        }

        // The translation is divided by the scale because it is applied after canvas.scale; an
        // offset of -1000 at scale 2 becomes -500 canvas units, which is -1000 screen pixels.
        canvas.translate(translateX / scaleFactor, translateY / scaleFactor);

        viewRight = getRight();
        viewBottom = getBottom();

        // The y-axis top label is the widest axis text, so its width sets marginLeft.
        String MaxValueText = currency.format(maxValue);
        // Drawn beyond the view's right and bottom edges so nothing shows; the call configures
        // paintText's size and stretch so the measurement below uses the same settings as the axis
        // labels.
        drawText(MaxValueText, viewRight+100, viewBottom+100, Color.BLACK, Paint.Align.LEFT);

        // 20 px of padding beyond the label width; graduate right-aligns labels at marginLeft -
        // graduateLeft, which leaves a gap before the axis.
        marginLeft = getTextWidth(MaxValueText) + 20;

        // With viewTop and viewLeft at 0, the plot spans from marginTop down to viewBottom -
        // marginBottom.
        top = viewTop + marginTop;
        left = viewLeft + marginLeft;
        right = viewRight - marginRight;
        bottom = viewBottom - marginBottom;
        maxHeight = bottom - top;
        maxWidth = right - left;

        // A fresh paint holds the gradient shader, so the shared paint field stays free of a
        // shader.
        Paint paint = new Paint();
        LinearGradient gradient = gradient(gradientStart, gradientEnd);
        paint.setShader(gradient);
        canvas.drawRect(viewLeft, viewTop, viewRight, viewBottom, paint);
    }

    /**
     * Each pinch step multiplies the zoom and clamps it to 1 through 5. For example, 1.0 times 1.3
     * gives 1.3, and pinching in below 1 snaps back to 1.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            scaleFactor *= detector.getScaleFactor();
            scaleFactor = Math.max(1, Math.min(scaleFactor, 5.f));
            return true;
        }
    }

    /**
     * Same point-and-segment layout as drawChartPoints, but for the single amounts series, with
     * smaller dots and labels taken from labels1.
     */
    private void drawTimeLine() {

        // Each element gets an equal slot of the plot width, rounded half up. For example, 800 px
        // and 12 elements give 66.67, which rounds to 67.
        int space = roundInteger(maxWidth / (double) totalElements);
        int startX = left + space / 2;
        int baseY = (viewBottom - marginBottom) - 3; // 3pixels over x border of axis
        int pointOldY = 0;
        int pointNewX = startX;

        // Each pass draws the segment from the previous point to the current one, then the dot on
        // the previous point, so dots sit on top of line ends; the last dot is drawn after the
        // loop.
        for (int i = 0; i < totalElements; i++) {

            if (!amounts.isEmpty()) {
                int pointNewY = baseY - (int) getPointY(getAmounts(i));
                if (i == 0) {
                    pointOldY = pointNewY;
                }
                drawLine(startX, pointOldY, pointNewX, pointNewY, colorIncome, lineChartPoint);
                drawCircle(startX, pointOldY, radiusPoint - 2, colorIncome, backgroundIncome);
                pointOldY = pointNewY;
            }
            drawText(labels1.get(i), pointNewX, bottom + getTextHeight(), colorText, Paint.Align.CENTER);

            startX = pointNewX;
            pointNewX = pointNewX + space;
        }

        if (!amounts.isEmpty()) {
            drawCircle(startX, pointOldY, radiusPoint - 2, colorIncome, backgroundIncome);
        }

        graduate(vertLines);
    }

    /**
     * Draws side-by-side bars per slot: incomes on the left half, expenses on the right, each
     * inset 5 px from the slot edges.
     */
    private void drawChartBars() {

        // Slot width per label, rounded half up by roundInteger.
        int space = roundInteger(maxWidth / (double) totalElements);
        int startX = left;
        int newX = left + space;
        int baseY = (viewBottom - marginBottom) - 3; // 3pixels over x border of axis

        for (int i = 0; i < totalElements; i++) {

            // When both series exist, each bar takes half a slot; with only one series, that bar
            // fills the slot. For example, left 100 and space 80 give income from 105 to 140 and
            // expense from 140 to 175.
            int margin = !incomes.isEmpty() && !expenses.isEmpty() ? space / 2 : 0;

            // Zero or negative values draw no bar, so getPointY only runs here with a positive
            // value.
            if (!incomes.isEmpty() && incomes.get(i) > 0) {
                drawRectangle(startX + 5, baseY - (int) getPointY(getIncomes(i)), newX - margin, baseY,
                        colorIncome, backgroundIncome);
            }
            if (!expenses.isEmpty() && expenses.get(i) > 0) {
                drawRectangle(startX + margin, baseY - (int) getPointY(getExpenses(i)), newX - 5, baseY,
                        colorExpense, backgroundExpense);
            }

            // Labels are centered under the slot, one text height below the axis.
            drawText(labels.get(i), startX + space / 2, bottom + getTextHeight(), colorText,
                    Paint.Align.CENTER);

            startX = startX + space;
            newX = newX + space;
        }
        // no vertical lines
        graduate(false);
    }

    /**
     * Fills translucent income and expense areas under polylines through the slot centers, with
     * expenses painted after incomes so they overlap on top.
     */
    private void drawChartArea() {

        int space = roundInteger(maxWidth / (double) totalElements);
        int startX = left + space / 2;
        int baseY = (viewBottom - marginBottom) - 3; // 3pixels over x border of axis

        // paint and paths for areas
        Paint paintAreaIncomes = new Paint();
        // Paint defaults to FILL style, so the area paints fill their paths, while the line paint
        // strokes them.
        Paint paintAreaExpenses = new Paint();
        Paint paintLinesArea = new Paint();
        Path pathLineIncomes = new Path();
        Path pathLineExpenses = new Path();
        Path pathAreaIncomes = new Path();
        Path pathAreaExpenses = new Path();

        paintAreaIncomes.setColor(backgroundIncome);
        paintAreaExpenses.setColor(backgroundExpense);
        paintLinesArea.setStrokeWidth(3);
        paintLinesArea.setAntiAlias(true);
        paintLinesArea.setStrokeCap(Paint.Cap.ROUND);
        paintLinesArea.setStyle(Paint.Style.STROKE);

        // The paths start and end on the axis at the plot's left and right edges, closing each
        // area against the x axis; the stroked line follows those drops too.
        pathAreaIncomes.moveTo(left, bottom);
        pathLineIncomes.moveTo(left, bottom);
        pathAreaExpenses.moveTo(left, bottom);
        pathLineExpenses.moveTo(left, bottom);

        // Points sit at slot centers, and the y value is measured up from 3 px above the axis.
        for (int i = 0; i < totalElements; i++) {

            if (!incomes.isEmpty()) {
                int pointNewY = baseY - (int) getPointY(getIncomes(i));
                pathAreaIncomes.lineTo(startX, pointNewY);
                pathLineIncomes.lineTo(startX, pointNewY);
            }
            if (!expenses.isEmpty()) {
                int pointNewY = baseY - (int) getPointY(getExpenses(i));
                pathAreaExpenses.lineTo(startX, pointNewY);
                pathLineExpenses.lineTo(startX, pointNewY);
            }

            drawText(labels.get(i), startX, bottom + getTextHeight(), colorText, Paint.Align.CENTER);

            startX = startX + space;
        }

        // The end point at (right, bottom) is added only after the loop, so the shape closes back
        // to the axis.
        if (!incomes.isEmpty()) {
            paintLinesArea.setColor(colorIncome);
            pathAreaIncomes.lineTo(right, bottom);
            pathLineIncomes.lineTo(right, bottom);
            canvas.drawPath(pathAreaIncomes, paintAreaIncomes);
            canvas.drawPath(pathLineIncomes, paintLinesArea);
        }
        if (!expenses.isEmpty()) {
            paintLinesArea.setColor(colorExpense);
            pathAreaExpenses.lineTo(right, bottom);
            pathLineExpenses.lineTo(right, bottom);
            canvas.drawPath(pathAreaExpenses, paintAreaExpenses);
            canvas.drawPath(pathLineExpenses, paintLinesArea);
        }

        graduate(vertLines);
    }

    /**
     * Draws connected dots for incomes and expenses per slot center; each series remembers its
     * previous y so a segment joins consecutive points.
     */
    private void drawChartPoints() {

        int space = roundInteger(maxWidth / (double) totalElements);
        int startX = left + space / 2;
        int baseY = (viewBottom - marginBottom) - 3; // 3pixels over x border of axis
        int pointOldIncomeY = 0;
        int pointOldExpenseY = 0;
        // On the first pass, the previous point equals the new one, so the first segment has zero
        // length and only the first dot appears.
        int pointNewX = startX;

        for (int i = 0; i < totalElements; i++) {

            if (!incomes.isEmpty()) {
                int pointNewY = baseY - (int) getPointY(getIncomes(i));
                if (i == 0) {
                    pointOldIncomeY = pointNewY;
                }
                drawLine(startX, pointOldIncomeY, pointNewX, pointNewY, colorIncome, lineChartPoint);
                drawCircle(startX, pointOldIncomeY, radiusPoint, colorIncome, backgroundIncome);
                pointOldIncomeY = pointNewY;
            }

            if (!expenses.isEmpty()) {
                int pointNewY = baseY - (int) getPointY(getExpenses(i));
                if (i == 0) {
                    pointOldExpenseY = pointNewY;
                }
                drawLine(startX, pointOldExpenseY, pointNewX, pointNewY, colorExpense, lineChartPoint);
                drawCircle(startX, pointOldExpenseY, radiusPoint, colorExpense, backgroundExpense);
                pointOldExpenseY = pointNewY;
            }
            drawText(labels.get(i), pointNewX, bottom + getTextHeight(), colorText, Paint.Align.CENTER);

            // startX trails pointNewX by one slot, so the next pass starts its segment at this
            // point.
            startX = pointNewX;
            pointNewX = pointNewX + space;
        }

        // The last point never becomes the previous point inside the loop, so its dot is drawn
        // here.
        if (!incomes.isEmpty()) {
            drawCircle(startX, pointOldIncomeY, radiusPoint, colorIncome, backgroundIncome);
        }
        if (!expenses.isEmpty()) {
            drawCircle(startX, pointOldExpenseY, radiusPoint, colorExpense, backgroundExpense);
        }
        graduate(vertLines);
    }

    /**
     * Scales a value to pixels above the base line. For example, maxHeight 500, maxValue 1500 and
     * value 600 give 200. Using long keeps maxHeight times value from overflowing int, and the
     * fractional part of value is dropped first.
     */
    private long getPointY(double value) {
        return (maxHeight * (long) value) / maxValue;
    }

    /**
     * Draws five dashed horizontal gridlines with value labels, the optional vertical gridlines at
     * slot centers, and the two solid axes.
     */
    private void graduate(boolean showVertLines) {

        int space = roundInteger(maxWidth / (double) totalElements);
        // Integer division: maxHeight 503 gives 100 px per step, leaving the top few pixels above
        // the fifth line.
        int spaceY = maxHeight / 5;
        int startX = left + space / 2;
        // The first gridline is one step above the axis, lifted 4 px to match the 3 px offset of
        // the chart points.
        int startY = bottom - spaceY - 4; //4pixels over x border of axis
        // For bar data, roundUp always returns a multiple of 5, so this step is exact. For
        // example, 1500 gives gridlines labeled 300, 600, 900, 1200 and 1500; the raw time-line
        // maximum may not divide evenly.
        int graduateValue = maxValue / 5;

        Paint pLines = new Paint();
        pLines.setColor(colorLineGraduate);
        // 2 px dashes with 4 px gaps.
        pLines.setPathEffect(new DashPathEffect(new float[]{2, 4}, 50));
        pLines.setStrokeWidth(1);

        for (int i = 0; i < 5; i++) {
            // draw horizontal line
            canvas.drawLine(left, startY, right, startY, pLines);
            // left
            drawText(currency.format((graduateValue * (i + 1))),
                    marginLeft - graduateLeft, startY, colorText, Paint.Align.RIGHT);
            startY = startY - spaceY;
        }

        // The vertical lines go through slot centers, where the point and area charts place their
        // values.
        if (showVertLines) {
            for (int i = 0; i < totalElements; i++) {
                // draw vertical line
                canvas.drawLine(startX, top, startX, bottom, pLines);
                startX = startX + space;
            }
        }
        // left line
        drawLine(left, top, left, bottom, colorLine, 2);
        // bottom line
        drawLine(left, bottom, right, bottom, colorLine, 2);
    }

    /**
     * Draws a donut pie left of a legend. Each legend row shows a color square, the category, the
     * formatted amount and the percentage; rows that would fall below the plot are folded into one
     * others row.
     */
    private void drawChartPie() {

        Paint sectors = new Paint();
        Paint lineSector = new Paint();
        Paint backgroundChart = new Paint();
        // Equals the plot height because viewTop is 0; the oval below is width by width, so the
        // pie is a circle of radius width / 2.
        int width = viewBottom - marginBottom - marginTop;
        int padding = width / 4;
        // width / 2 - width / 4 equals width / 4, half the pie radius. For example, width 800
        // gives a pie radius of 400 with a hole of radius 200 painted in the lower gradient color.
        int radiusS = (width / 2) - padding;
        RectF oval = new RectF(marginLeft, top, marginLeft + width, bottom);
        // getTotal truncates to int, and the sweep angles use the int-truncated amounts from
        // getAmounts.
        float total = getTotal(amounts);

        // Sector outlines are stroked in the gradient end color to separate neighbouring slices.
        lineSector.setStrokeWidth(lineChartPie);
        lineSector.setAntiAlias(true);
        lineSector.setStrokeCap(Paint.Cap.ROUND);
        lineSector.setStyle(Paint.Style.STROKE);
        lineSector.setColor(gradientEnd);

        backgroundChart.setAntiAlias(true);
        backgroundChart.setColor(gradientEnd);

        // sumGrades carries the running start angle. For amounts 50, 30 and 20, sectors start at
        // 0, 180 and 288 degrees with sweeps of 180, 108 and 72, measured clockwise from the 3
        // o'clock position as drawArc uses.
        float grades1, grades2, sumGrades = 0;

        for(int i=0; i < totalElements; i++) {
            grades1 = sumGrades;
            if (i > 0) {
                grades1 += getGrade(i - 1, total);
            }
            sumGrades = grades1;
            grades2 = getGrade(i, total);
            // sector
            sectors.setColor(chartColors.get(i));
            canvas.drawArc(oval, grades1, grades2, true, sectors);
            // line between sectors
            canvas.drawArc(oval, grades1, grades2, true, lineSector);
        }

        // background
        canvas.drawCircle(oval.centerX(), oval.centerY(), radiusS, backgroundChart);

        int left, top, bottom, right;
        int rowHeight, rowPadding, widthLabel, widthValue, widthPercent;
        // Sample text used to size the percent column.
        String percentSample = "000000%";
        String label = getElementWider(labels1);
        String value = getElementWider(labels2);
        rowPadding = 10;
        // getTextHeight and getTextWidth rely on paintText still carrying the size and stretch set
        // by the last drawText call.
        rowHeight = getTextHeight() + rowPadding;

        // Each column is 10% wider than its widest entry.
        widthLabel = (int) (getTextWidth(label) * 1.1);
        widthValue = (int) (getTextWidth(value) * 1.1);
        widthPercent = (int) (getTextWidth(percentSample) * 1.1);

        Log.i(TAG, "textColumn1: "+label+", textColumn2: "+value);

        // The legend starts 25 pixels past the pie's right edge; the colored square is rowHeight
        // wide and tall.
        left = marginLeft + width + 25;
        // Legend rows start at the plot top. The label is left-aligned after the square plus 6 px,
        // the value is right-aligned at the end of the value column, and the percent is
        // right-aligned one percent-column width further.
        top = viewTop + marginTop;
        bottom = top + rowHeight;
        right = left + rowHeight;
        int leftText = left + rowHeight + 6;
        // Baseline three quarters down the row, with integer division first: rowHeight 42 gives 10
        // * 3 = 30.
        int topText = top + rowHeight/4 * 3;
        int leftValue = leftText + widthLabel + widthValue;
        int leftPercent = leftText + widthLabel + widthValue + widthPercent;
        double othersTotal = 0;
        double totalPerc = 0;
        boolean validOthers = false;

        // Percentages use the full double amounts over the int total.
        for (int i=0; i < totalElements; i++) {

            double perc = (amounts.get(i) / total) * 100;

            // Rows are drawn until the baseline reaches the plot bottom; every later element only
            // adds to the others total.
            if (topText < viewBottom-marginBottom) {
                sectors.setColor(chartColors.get(i));
                canvas.drawRect(left, top, right, bottom, sectors);
                drawText(labels1.get(i), leftText, topText, colorText, Paint.Align.LEFT);
                drawText(labels2.get(i), leftValue, topText, colorText, Paint.Align.RIGHT);
                drawText(func.percentDouble(perc), leftPercent, topText, colorText, Paint.Align.RIGHT);

                topText += rowHeight + 6;
                top += rowHeight + 6;
                bottom += rowHeight + 6;

            } else {// end of height of view
                // The others row takes the next baseline after the last drawn row and has no color
                // square.
                othersTotal += amounts.get(i);
                totalPerc += perc;
                validOthers = true;
            }
        } // end for

        // show total other categories in chart
        if (validOthers) {
            drawText(func.getstr(R.string.others), leftText, topText, colorText, Paint.Align.LEFT);
            drawText(currency.format(othersTotal), leftValue, topText, colorText, Paint.Align.RIGHT);
            drawText(func.percentDouble(totalPerc), leftPercent, topText, colorText, Paint.Align.RIGHT);
        }
    }

    /**
     * Returns the string that measures widest with the current paintText settings, or an empty
     * string for an empty list. The descending sort is stable, so among equal widths the earliest
     * entry wins.
     */
    private String getElementWider(List<String> list) {
        if (!list.isEmpty()) {
            List<ModelCategoryWidth> list2 = new ArrayList<>();
            for (int i =0; i < list.size(); i++) {
                String value = list.get(i);
                int width = getTextWidth(value);
                list2.add(new ModelCategoryWidth(value, width));
            }
            Collections.sort(list2, new Comparator<ModelCategoryWidth>() {
                @Override
                public int compare(ModelCategoryWidth o1, ModelCategoryWidth o2) {
                    int x = o1.getTextWidth();
                    int y = o2.getTextWidth();
                    if  (x > y) {
                        return -1;
                    } else if (x < y) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
            return list2.get(0).getCategory();
        } else {
            return "";
        }
    }

    /**
     * Sums the first totalElements entries, so the list must be at least that long. The compound
     * int assignment truncates the running sum at each step.
     */
    private int getTotal(List<Double> list) {
        int total = 0;
        for (int i=0; i < totalElements; i++) {
            total += list.get(i);
        }
        return total;
    }

    /**
     * Sweep angle in degrees for element i: its int-truncated amount as a share of 360.
     */
    private float getGrade(int i, float total) {
        return getAmounts(i) / total * 360;
    }

    /**
     * Builds one color per element by taking consecutive entries from a fixed palette of 60,
     * starting at a random offset.
     */
    private List<Integer> getListColors() {
        ArrayList<Integer> list = new ArrayList<>();

        list.add(Color.argb(255, 255, 251, 156));
        list.add(Color.argb(255, 255, 249, 116));
        list.add(Color.argb(255, 255, 245, 0));
        list.add(Color.argb(255, 248, 195, 0));
        list.add(Color.argb(255, 231, 120, 68));
        list.add(Color.argb(255, 205, 91, 39));
        list.add(Color.argb(255, 218, 37, 29));
        list.add(Color.argb(255, 199, 43, 40));
        list.add(Color.argb(255, 167, 42, 40));
        list.add(Color.argb(255, 132, 41, 41));
        list.add(Color.argb(255, 193, 41, 77));
        list.add(Color.argb(255, 221, 19, 123));
        list.add(Color.argb(255, 227, 85, 106));
        list.add(Color.argb(255, 239, 155, 160));
        list.add(Color.argb(255, 247, 197, 180));
        list.add(Color.argb(255, 186, 143, 186));
        list.add(Color.argb(255, 145, 104, 161));
        list.add(Color.argb(255, 144, 130, 120));
        list.add(Color.argb(255, 122, 64, 118));
        list.add(Color.argb(255, 95, 58, 116));
        list.add(Color.argb(255, 28, 68, 97));
        list.add(Color.argb(255, 19, 96, 138));
        list.add(Color.argb(255, 0, 125, 182));
        list.add(Color.argb(255, 0, 147, 221));
        list.add(Color.argb(255, 118, 175, 201));
        list.add(Color.argb(255, 159, 200, 218));
        list.add(Color.argb(255, 115, 190, 142));
        list.add(Color.argb(255, 74, 168, 94));
        list.add(Color.argb(255, 0, 125, 65));
        list.add(Color.argb(255, 6, 101, 58));
        list.add(Color.argb(255, 255, 153, 255));
        list.add(Color.argb(255, 255, 153, 204));
        list.add(Color.argb(255, 255, 153, 153));
        list.add(Color.argb(255, 255, 153, 102));
        list.add(Color.argb(255, 255, 153, 0));
        list.add(Color.argb(255, 204, 153, 255));
        list.add(Color.argb(255, 204, 153, 204));
        list.add(Color.argb(255, 204, 153, 153));
        list.add(Color.argb(255, 204, 153, 102));
        list.add(Color.argb(255, 204, 153, 0));
        list.add(Color.argb(255, 204, 255, 255));
        list.add(Color.argb(255, 204, 255, 204));
        list.add(Color.argb(255, 204, 255, 102));
        list.add(Color.argb(255, 204, 255, 0));
        list.add(Color.argb(255, 204, 204, 255));
        list.add(Color.argb(255, 204, 204, 204));
        list.add(Color.argb(255, 204, 204, 153));
        list.add(Color.argb(255, 204, 204, 102));
        list.add(Color.argb(255, 255, 51, 51));
        list.add(Color.argb(255, 255, 0, 255));
        list.add(Color.argb(255, 51, 255, 255));
        list.add(Color.argb(255, 51, 255, 204));
        list.add(Color.argb(255, 51, 255, 102));
        list.add(Color.argb(255, 51, 204, 255));
        list.add(Color.argb(255, 51, 204, 102));
        list.add(Color.argb(255, 51, 153, 255));
        list.add(Color.argb(255, 51, 153, 153));
        list.add(Color.argb(255, 51, 153, 0));
        list.add(Color.argb(255, 51, 102, 255));
        list.add(Color.argb(255, 51, 102, 204));

        // The offset lies in 0 up to size minus count minus 1, so offset plus count never passes
        // the palette end. For example, 10 elements start between 0 and 49.
        int random = getRandomNumber(list.size(), totalElements);
        List<Integer> list2 = new ArrayList<>();

        // Only reached when there are more elements than palette colors; entries past 60 repeat
        // the first color.
        for (int i=0; i < totalElements; i++) {
            if (i >= list.size()) {
                list2.add(list.get(0));
                random = 0;
            } else {
                list2.add(list.get(random));
                random += 1;
            }
        }

        return list2;
    }

    /**
     * Random.nextInt rejects a bound of zero or less with IllegalArgumentException, which is
     * caught here. With 60 or more elements the offset is therefore 0 and the palette is used from
     * its start.
     */
    private int getRandomNumber(int listSize, int totalElements) {
        int random = 0;
        Random r = new Random();
        try {
            random = r.nextInt(listSize - totalElements);
        } catch (IllegalArgumentException e) {
            Log.i(TAG, "Error: "+e.getMessage());
        }
        return random;
    }

    /**
     * These three accessors truncate toward zero, so 99.9 plots as 99.
     */
    private int getIncomes(int i) {
        return (int) incomes.get(i).doubleValue();
    }

    private int getExpenses(int i) {
        return (int) expenses.get(i).doubleValue();
    }

    private int getAmounts(int i) {
        return (int) amounts.get(i).doubleValue();
    }

    /**
     * Vertical gradient over the view height; MIRROR only matters if drawing extends past that
     * height.
     */
    private LinearGradient gradient(int gradientStart, int gradientEnd) {
        return new LinearGradient(0, 0, 0, getHeight(), gradientStart, gradientEnd,
                Shader.TileMode.MIRROR);
    }

    /**
     * Outer disc in the line color, then a disc 2 px smaller in the second color, which leaves a 2
     * px ring.
     */
    private void drawCircle(float cx, float cy, float radius, int color1, int color2) {
        paint.setStrokeWidth(0);
        paint.setColor(color1);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(color2);
        canvas.drawCircle(cx, cy, radius-2, paint);
    }

    /**
     * Fills the outer rectangle, then an inner one inset by lineRectangle, giving a border of that
     * thickness on all four sides, including the edge on the axis.
     */
    private void drawRectangle(float left, float top, float right, float bottom, int color, int color2) {
        paint.setStrokeWidth(0);
        paint.setColor(color);
        canvas.drawRect(left, top, right, bottom, paint);
        paint.setColor(color2);
        canvas.drawRect(left + lineRectangle, top + lineRectangle, right - lineRectangle, bottom - lineRectangle, paint);
    }

    /**
     * Sets the color and stroke width each time because the shared paint is reused by drawCircle
     * and drawRectangle.
     */
    private void drawLine(float startX, float startY, float stopX, float stopY, int color, int lineChart) {
        paint.setColor(color);
        paint.setStrokeWidth(lineChart);
        canvas.drawLine(startX, startY, stopX, stopY, paint);
    }

    /**
     * Reconfigures the shared paintText on every call, so later getTextWidth and getTextHeight
     * calls measure with these settings.
     */
    private void drawText(String text, int x, int y, int color, Paint.Align align) {
        paintText.setAntiAlias(true);
        paintText.setTextAlign(align);
        paintText.setTextSize(textSize);
        paintText.setTextScaleX(textScaleX);
        paintText.setStrokeWidth(0);
        paintText.setColor(color);
        canvas.drawText(text, x, y, paintText);
    }

    private int getTextWidth(String text) {
        return (int) paintText.measureText(text);
    }

    /**
     * Height of a digit's bounds plus 3 px, used as the gap between the axis and the labels and as
     * the legend row unit.
     */
    private int getTextHeight() {
        Rect bounds = new Rect();
        String textHeight = "0";
        paintText.getTextBounds(textHeight, 0, textHeight.length(), bounds);
        return bounds.height() + 3;
    }

    /**
     * Stacks three lines horizontally centered in viewWidth: the bold title, then the account name
     * and app name in smaller text, with the app icon in the top-left corner sized to the title
     * height.
     */
    private void drawTitle(int textSizeTitle, int color) {
        Rect bounds = new Rect();
        paintTitle.setFakeBoldText(true);
        paintTitle.setTextSize(textSizeTitle);
        paintTitle.setColor(color);
        paintTitle.setTextScaleX(0.6f);
        // title chart
        paintTitle.getTextBounds(titleGraph, 0, titleGraph.length(), bounds);
        int heightTitle = bounds.height();
        int widthTitle = bounds.width();
        int xTitle = viewWidth / 2 - widthTitle / 2;
        // The baseline is the title's ink height minus 5, so the top of the text lands near the
        // view top.
        int yTitle = viewTop + heightTitle - 5;
        canvas.drawText(titleGraph, xTitle, yTitle, paintTitle);
        // app logo
        Drawable dr = this.getResources().getDrawable(R.mipmap.icon_expenses_2);
        // The icon is square, from 5 px in to the title height.
        dr.setBounds(5,5,heightTitle, heightTitle);
        dr.draw(canvas);
        // account
        paintTitle.setTextSize(textSizeTitle/3);
        // The account line sits 22 px below the title baseline plus its own height.
        paintTitle.setTextScaleX(1.2f);
        paintTitle.getTextBounds(selectedAccount, 0, selectedAccount.length(), bounds);
        int heightAccount = bounds.height();
        int widthAccount = bounds.width();
        int xAccount = viewWidth / 2 - widthAccount / 2;
        int yAccount = yTitle + viewTop + heightAccount + 22;
        canvas.drawText(selectedAccount, xAccount, yAccount, paintTitle);
        // app name
        String appName = func.getstr(R.string.app_name);
        paintTitle.setTextSize(textSizeTitle/3);
        paintTitle.setTextScaleX(1.2f);
        paintTitle.getTextBounds(appName, 0, appName.length(), bounds);
        int heightAppName = bounds.height();
        int widthAppName = bounds.width();
        int xAppName = viewWidth / 2 - widthAppName / 2;
        // The app name line goes 7 px below the account line.
        int yAppName = yAccount + viewTop + heightAppName + 7;
        canvas.drawText(appName, xAppName, yAppName, paintTitle);
    }

    /**
     * Rounds half up using only the first decimal digit of the double's text form. For example,
     * 66.67 reads digit 6 and gives 67, while 66.4 gives 66.
     */
    private int roundInteger(double number) {
        String value = String.valueOf(number);
        int position = value.indexOf(".");
        int result = (int) number;

        int decimal = 0;
        if (position > -1) {
            try {
                // Converts that digit to a number; if the parse fails, the digit stays 0 and the
                // value is simply truncated.
                decimal = Integer.parseInt(value.substring(position+1, position+2));

            }catch (NumberFormatException e){ }

            if (decimal >= 5) {
                result = result + 1;
            }
        }
        return result;
    }

    /**
     * Raises a y-axis maximum to a round value by rebuilding it as text, digit by digit: the first
     * digit, then 5 or 0 in the second place, then zeros.
     */
    private int roundUp(int number) {

        String value = String.valueOf(number);
        int newPosition = 0;
        String newValue = "";
        // The digits after the first pass the half step (159 over 150, 47 over 45): the first goes up.
        boolean overHalf = value.length() >= 2
                && Integer.parseInt(value.substring(1)) > 5 * Math.pow(10, value.length() - 2);

        // The loop runs once per digit of the input, so the output keeps the same length unless
        // the first digit becomes 10.
        do {
            // An input of 0 has length 1, so the single-digit branch turns it into 10.
            int newNumber = Integer.parseInt(value.substring(newPosition, newPosition+1));

            // second digit
            if (newPosition == 1) {
                // A second digit below 5 becomes 5; a digit of 5 or more is kept when the rest
                // does not pass the half step, which only happens when it is exactly 5 followed by
                // zeros.
                if (newNumber < 5) {
                    newNumber = 5;
                } else if (overHalf) {
                    newNumber = 0; // 8 -> 0
                }
            // first digit
            } else if (newPosition == 0) {
                // The branch below overHalf adds one to the leading digit.
                if (value.length() >= 2) {
                    if (overHalf) {
                        newNumber = newNumber + 1; // 89 -> 9, 56 -> 6
                    }

                } else if (value.length() == 1) {
                    newNumber = 10; // 9 -> 10, 5 - > 10
                }
                // remaining digits
            } else {
                newNumber = 0;
            }
            // The digits are concatenated as text, so a leading 9 plus one writes two characters.
            newValue += String.valueOf(newNumber);
            newPosition = newPosition + 1;

        } while (newPosition < value.length());

        // Each result is a multiple of 5: single digits give 10, two-digit inputs end in 5 or 0,
        // and longer ones end in zeros.
        value = newValue;
        // Worked example: 3 gives 10, 42 gives 45, 47 gives 50, 55 stays 55, 1234 gives 1500. Digits
        // past the half step bump the first digit and reset the second to 0, so 87 gives 90, 159
        // gives 200 and 98 gives "100" as the string 10 then 0. Negative input fails on the '-'
        // digit parse.
        return Integer.parseInt(value);
    }

    /**
     * Replaces the display size from the constructor with the view's own size, which drawTitle
     * centering and the pan clamp in updateScreenMetrics then use.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.viewWidth = w;
        this.viewHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

}
