/*
 * Draws a watch face on a 600-unit reference grid scaled to the surface width. It shows four
 * colored complications, two battery readouts, digital time and date, an optional second-timezone
 * line, shortcut labels on arcs, a dial of ticks or numerals, and analog hands. The constructor
 * builds every Paint and interactive area; changeSurface and setRound then place the areas and
 * size strokes, text and bitmaps from the surface dimensions. Each frame, drawNow paints a
 * background bitmap that generateBackground builds lazily and the needGenerate methods discard,
 * then overlays the time-dependent parts. Color changes from updateUiForKey and ambient
 * transitions from updateForAmbientMode both go through per-group setters that choose between the
 * ambient color and the configured color, and an ambient setting of 2 keeps the interactive look.
 */
package fr.beldelin.wear.watch.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import fr.beldelin.wear.watch.framework.AbstractWatchFacePainter;
import fr.beldelin.wear.watch.framework.PathGiver;
import fr.beldelin.wear.watch.framework.bridge.BridgeConfig;
import fr.beldelin.wear.watch.framework.interactivearea.IInteractiveAreaUser;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaLocker;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaShortcut;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaToggle;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaWidget;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.framework.utils.Utils;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Fields such as mWidth, mHeight, mScale, mConfig, mTime, mContext, mIsRound and mAmbientColor are
 * used here without being declared, so they come from the superclass.
 */
public class WatchFacePainter extends AbstractWatchFacePainter {
    private static final String TAG = "WatchFacePainter";

    // Complications Indexes
    public static final int A_DIAL_COMPLICATION = 0;
    /**
     * These indexes only go to newComplication, whose implementation here ignores them, so they
     * matter only to an override of that method.
     */
    public static final int B_DIAL_COMPLICATION = 1;
    public static final int C_DIAL_COMPLICATION = 2;
    public static final int D_DIAL_COMPLICATION = 3;

    /**
     * Passed unscaled, together with mScale, to every setAreaParameters call in this class.
     */
    public static final int TOUCH_AREA_SIZE = 45;
    /**
     * Icon factor for every interactive area except the locker, which is given 0.8 in
     * changeSurface.
     */
    public static final float ICON_FACTOR = 0.5f;

    /**
     * Radius, in reference units, of the translucent disc drawn behind each complication; drawNow
     * multiplies it by mScale, and it is also passed to the complications' setAreaParameters.
     */
    public static final float WIDGET_RANGE_COMPLICATION_SIZE = 65f;
    /**
     * Passed to each complication's setAreaParameters as its full-picture size, in reference
     * units.
     */
    public static final float WIDGET_FULL_PICTURE_SIZE = 130f;

    // General
    private boolean mDisplayLogo;
    /**
     * When true, generateBackground draws numerals instead of the big ticks. It is set from the
     * TYPE2 key.
     */
    private boolean mType2;
    /**
     * Base color for ticks, tick numerals and the title and shortcut texts. The texts take it with
     * the alpha masked to 0x88.
     */
    private int mElementsColor;
    /**
     * Color of the hour, AM/PM label, date and timezone line outside dimmed ambient mode.
     */
    private int mDigitalTextColor;

    // Widget A
    private int mWidgetAColor;

    // Widget B
    private int mWidgetBColor;

    // Widget C
    private int mWidgetCColor;

    // Widget D
    private int mWidgetDColor;

    // Battery
    private int mBattColor;

    // Hands
    private int mHandsColor;

    /**
     * Font for all texts in interactive mode. The hour paint switches to mAmbientTypeface during
     * ambient mode when burn-in protection is on.
     */
    Typeface mTypeface;
    Typeface mAmbientTypeface;

    // Paint objects
    private final Paint mBackgroundPaint;
    /**
     * Used to draw the logo bitmaps and the locker; updateForAmbientMode gives it a color filter
     * in ambient mode and removes it afterward.
     */
    private final Paint mLogoPaint;
    private final Paint mWidgetATextPaint;
    private final Paint mWidgetAPicPaint;
    /**
     * One paint shared by all four complication backdrops. 0x25FFFFFF is white at low alpha, so
     * the disc only lightens the black background slightly.
     */
    private final Paint mBackWidgetPaint;
    /**
     * Each complication has a colored and an uncolored tick paint, passed to its display call as
     * the last two paint arguments. The uncolored one is the same color with alpha masked by 0x88.
     */
    private final Paint mTickAColoredBigPaint;
    private final Paint mTickAUnColoredBigPaint;
    private final Paint mWidgetBTextPaint;
    private final Paint mWidgetBPicPaint;
    private final Paint mTickBColoredBigPaint;
    private final Paint mTickBUnColoredBigPaint;
    private final Paint mWidgetCTextPaint;
    private final Paint mWidgetCPicPaint;
    private final Paint mTickCColoredBigPaint;
    private final Paint mTickCUnColoredBigPaint;
    private final Paint mWidgetDTextPaint;
    private final Paint mWidgetDPicPaint;
    private final Paint mTickDColoredBigPaint;
    private final Paint mTickDUnColoredBigPaint;
    /**
     * Watch battery text is right-aligned and the mobile one (mText2BatteryPaint) left-aligned, so
     * the watch text ends at x=225 and the mobile text starts at x=378, each growing away from the
     * center.
     */
    private final Paint mTextBatteryPaint;
    private final Paint mText2BatteryPaint;
    private final Paint mDigitalHourPaint;
    /**
     * Paint for the AM/PM label drawn above the hour in 12-hour mode.
     */
    private final Paint mTwelveTipsPaint;
    private final Paint mBattPicPaint;
    private final Paint mDatePaint;
    private final Paint mTzPaint;
    /**
     * Hands are drawn twice: first with mNeedlesSubPaint (black) on a rectangle 2 px larger on
     * each side, then with this paint, which leaves a dark outline around each hand.
     */
    private final Paint mNeedlesPaint;
    private final Paint mNeedlesSubPaint;
    private final Paint mTickSmallPaint;
    private final Paint mTickBigPaint;
    private final Paint mTextTickPaint;
    private final Paint mTitlePaint;
    private final Paint mSecondTitlePaint;
    private final Paint mShortcutPaint;

    // Widgets, shortcuts and toggle
    public InteractiveAreaWidget mWBatteryWatch;
    public InteractiveAreaWidget mWBatteryMobile;
    public InteractiveAreaWidget mWidgetA;
    public InteractiveAreaWidget mWidgetB;
    public InteractiveAreaWidget mWidgetC;
    public InteractiveAreaWidget mWidgetD;
    public InteractiveAreaShortcut mShortcutTLeft;
    public InteractiveAreaShortcut mShortcutTRight;
    public InteractiveAreaShortcut mShortcutBLeft;
    public InteractiveAreaShortcut mShortcutBRight;
    public InteractiveAreaToggle mToggle;
    public InteractiveAreaLocker mLocker;
    /**
     * Scaled bitmaps rebuilt in setRound and read by generateBackground, which needs setRound to
     * have run first.
     */
    private Bitmap mBattWOverlayScaledBitmap;
    private Bitmap mBattMOverlayScaledBitmap;
    private Bitmap mWearScaledBitmap;
    private Bitmap mWearAmbScaledBitmap;

    /**
     * Cached full-screen backgrounds, one per mode. Null means drawNow builds a new one on its
     * next call.
     */
    private Bitmap mGenBgAmbient;
    private Bitmap mGenBgInteractive;

    /**
     * Constructor for painter class.
     *
     * @param context Application context
     * @param editor  Interface from where the configuration is fire
     * @param giver   The path giver to map widgets to different paths
     * @param config  Configuration object
     * @param widget  is the painter for widget only ?
     */
    public WatchFacePainter(Context context, IInteractiveAreaUser editor, PathGiver giver, BridgeConfig config, boolean widget) {
        // The superclass call must come first because it supplies mContext, which is read just
        // below.
        super(context, config, widget);

        mDisplayLogo = true;
        mType2 = false;

        mNeedPreviewOverlay = true;

        // Setup the formatter for the widgets
        // Formatter keys are widget types: 18 and 1 are the default types of the two battery
        // widgets, and type 0 puts a degree sign between its two values.
        mWidgetFormatter.addFormatter(1, "%s");
        mWidgetFormatter.addFormatter(18, "%s");
        mWidgetFormatter.addFormatter(0, "%s°%s");
        // Type 10 joins its two values with no separator.
        mWidgetFormatter.addFormatter(10, "%s%s");

        // Load resources
        Resources resources = mContext.getResources();

        // Every ambient branch of the color setters uses this value. With white, multiplying
        // LightingColorFilters leave pictures unchanged, and the 0x88 alpha mask gives
        // half-transparent white.
        mAmbientColor = Color.WHITE;

        // Elements and digital text start with the same color resource; each can later be changed
        // separately through its own key.
        mElementsColor = resources.getColor(R.color.digital);

        mDigitalTextColor = resources.getColor(R.color.digital);

        mWidgetAColor = resources.getColor(R.color.blue600_color_widgets_center);
        mWidgetBColor = resources.getColor(R.color.amber400_color_widgets_border);
        mWidgetCColor = resources.getColor(R.color.green600_color_widgets_center);
        mWidgetDColor = resources.getColor(R.color.red600_color_widgets_center);

        mBattColor = resources.getColor(R.color.lightblue400_color_widgets_border);

        mHandsColor = resources.getColor(R.color.red600_color_widgets_center);

        // Text fonts
        mTypeface = Typeface.createFromAsset(resources.getAssets(), "Louis George Cafe Bold.ttf");

        mAmbientTypeface = Typeface.createFromAsset(resources.getAssets(), "Louis George Cafe Light.ttf");

        // Background
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setAntiAlias(true);
        mBackgroundPaint.setColor(Color.BLACK);

        // Logo
        mLogoPaint = new Paint();
        mLogoPaint.setAntiAlias(true);

        // Widget A
        LightingColorFilter widgetAPicFilter = new LightingColorFilter(mWidgetAColor, 0);

        mWidgetATextPaint = new Paint();
        mWidgetATextPaint.setStyle(Paint.Style.FILL);
        mWidgetATextPaint.setColor(mWidgetAColor);
        mWidgetATextPaint.setAntiAlias(true);
        mWidgetATextPaint.setTypeface(mTypeface);
        mWidgetATextPaint.setTextAlign(Paint.Align.CENTER);

        mWidgetAPicPaint = new Paint();
        mWidgetAPicPaint.setFilterBitmap(true);
        mWidgetAPicPaint.setColorFilter(widgetAPicFilter);

        mBackWidgetPaint = new Paint();
        mBackWidgetPaint.setAntiAlias(true);
        // Alpha 0x25 out of 0xFF is about 15 percent.
        mBackWidgetPaint.setColor(0x25FFFFFF);

        mTickAColoredBigPaint = new Paint();
        mTickAColoredBigPaint.setAntiAlias(true);
        mTickAColoredBigPaint.setStyle(Paint.Style.STROKE);
        mTickAColoredBigPaint.setColor(mWidgetAColor);

        // The copy carries stroke style and anti-aliasing; only the color is changed.
        mTickAUnColoredBigPaint = new Paint(mTickAColoredBigPaint);
        // Masking with 0x88FFFFFF keeps the RGB bytes and ANDs the alpha with 0x88. An opaque
        // 0xFF1E88E5 becomes 0x881E88E5, about 53 percent alpha, and a color whose alpha is
        // already below 0x88 loses more bits.
        mTickAUnColoredBigPaint.setColor(mWidgetAColor & 0x88FFFFFF);

        // Widget B
        // The copy constructor copies widget A's paints, and B, C and D are recolored below. Any
        // other setting added to A's paints before these copies is shared by all four widgets.
        mWidgetBTextPaint = new Paint(mWidgetATextPaint);

        mWidgetBPicPaint = new Paint(mWidgetAPicPaint);

        mTickBColoredBigPaint = new Paint(mTickAColoredBigPaint);

        mTickBUnColoredBigPaint = new Paint(mTickAColoredBigPaint);

        // Widget C
        mWidgetCTextPaint = new Paint(mWidgetATextPaint);

        mWidgetCPicPaint = new Paint(mWidgetAPicPaint);

        mTickCColoredBigPaint = new Paint(mTickAColoredBigPaint);

        mTickCUnColoredBigPaint = new Paint(mTickAColoredBigPaint);

        // Widget D
        mWidgetDTextPaint = new Paint(mWidgetATextPaint);

        mWidgetDPicPaint = new Paint(mWidgetAPicPaint);

        mTickDColoredBigPaint = new Paint(mTickAColoredBigPaint);

        mTickDUnColoredBigPaint = new Paint(mTickAColoredBigPaint);

        // Apply color to widget B
        LightingColorFilter widgetBPicFilter = new LightingColorFilter(mWidgetBColor, 0);
        // The filters and colors set here repeat the work of setWidgetBColor for interactive mode,
        // so the B, C and D paints start in the same state those setters would give them.
        mWidgetBTextPaint.setColor(mWidgetBColor);
        mWidgetBPicPaint.setColorFilter(widgetBPicFilter);
        mTickBColoredBigPaint.setColor(mWidgetBColor);
        mTickBUnColoredBigPaint.setColor(mWidgetBColor & 0x88FFFFFF);

        // Apply color to widget C
        LightingColorFilter widgetCPicFilter = new LightingColorFilter(mWidgetCColor, 0);
        mWidgetCTextPaint.setColor(mWidgetCColor);
        mWidgetCPicPaint.setColorFilter(widgetCPicFilter);
        mTickCColoredBigPaint.setColor(mWidgetCColor);
        mTickCUnColoredBigPaint.setColor(mWidgetCColor & 0x88FFFFFF);

        // Apply color to widget D
        LightingColorFilter widgetDPicFilter = new LightingColorFilter(mWidgetDColor, 0);
        mWidgetDTextPaint.setColor(mWidgetDColor);
        mWidgetDPicPaint.setColorFilter(widgetDPicFilter);
        mTickDColoredBigPaint.setColor(mWidgetDColor);
        mTickDUnColoredBigPaint.setColor(mWidgetDColor & 0x88FFFFFF);

        // Battery elements
        mTextBatteryPaint = new Paint();
        mTextBatteryPaint.setStyle(Paint.Style.FILL);
        mTextBatteryPaint.setColor(mBattColor);
        mTextBatteryPaint.setAntiAlias(true);
        mTextBatteryPaint.setTextAlign(Paint.Align.RIGHT);
        mTextBatteryPaint.setTypeface(mTypeface);

        // Same font, color and size source as the watch battery text; only the alignment differs.
        mText2BatteryPaint = new Paint(mTextBatteryPaint);
        mText2BatteryPaint.setTextAlign(Paint.Align.LEFT);

        // Hour
        mDigitalHourPaint = new Paint();
        mDigitalHourPaint.setStyle(Paint.Style.FILL);
        mDigitalHourPaint.setColor(mDigitalTextColor);
        mDigitalHourPaint.setAntiAlias(true);
        mDigitalHourPaint.setTextAlign(Paint.Align.CENTER);
        mDigitalHourPaint.setTypeface(mTypeface);

        // Shares font, color and centering with the hour. Its size comes from its own dimension in
        // changeSurface.
        mTwelveTipsPaint = new Paint(mDigitalHourPaint);

        LightingColorFilter battPicPaintFilter = new LightingColorFilter(mBattColor, 0);

        mBattPicPaint = new Paint();
        mBattPicPaint.setFilterBitmap(true);
        mBattPicPaint.setColorFilter(battPicPaintFilter);

        // Upper texts
        mDatePaint = new Paint();
        mDatePaint.setStyle(Paint.Style.FILL);
        mDatePaint.setColor(mDigitalTextColor);
        mDatePaint.setAntiAlias(true);
        mDatePaint.setTextAlign(Paint.Align.CENTER);
        mDatePaint.setTypeface(mTypeface);

        // The timezone line copies the date paint and gets its own size in changeSurface.
        mTzPaint = new Paint(mDatePaint);

        // Analogue elements
        mNeedlesPaint = new Paint();
        mNeedlesPaint.setAntiAlias(true);
        mNeedlesPaint.setColor(mHandsColor);

        mNeedlesSubPaint = new Paint();
        mNeedlesSubPaint.setAntiAlias(true);
        // Black fill for the slightly larger rectangle drawn behind each hand, which forms its
        // outline.
        mNeedlesSubPaint.setColor(Color.BLACK);

        mTickSmallPaint = new Paint();
        mTickSmallPaint.setAntiAlias(true);
        mTickSmallPaint.setStyle(Paint.Style.STROKE);
        mTickSmallPaint.setColor(mElementsColor);

        mTickBigPaint = new Paint();
        mTickBigPaint.setAntiAlias(true);
        mTickBigPaint.setStyle(Paint.Style.STROKE);
        mTickBigPaint.setColor(mElementsColor);

        // Tick numerals copy the date paint, so they are centered on their x coordinate and use
        // the bold font.
        mTextTickPaint = new Paint(mDatePaint);
        mTextTickPaint.setColor(mElementsColor);

        // Lower texts
        mTitlePaint = new Paint();
        mTitlePaint.setStyle(Paint.Style.FILL);
        mTitlePaint.setAntiAlias(true);
        mTitlePaint.setTextAlign(Paint.Align.CENTER);
        mTitlePaint.setTypeface(mTypeface);
        // Title and shortcut texts use the elements color at reduced alpha; setElementsColor keeps
        // the same 0x88 mask in both modes.
        mTitlePaint.setColor(mElementsColor & 0x88FFFFFF);

        mSecondTitlePaint = new Paint(mTitlePaint);

        mShortcutPaint = new Paint(mTitlePaint);

        // Setup widgets
        // These factories are called from the constructor, so an override runs before the
        // subclass's own field initializers.
        mWBatteryWatch = newWidget(editor, "BATT_WATCH", 18, giver);
        // The last numbers are default widget types. The two battery defaults, 18 and 1, match
        // formatter keys registered above.
        mWBatteryMobile = newWidget(editor, "BATT_MOBILE", 1, giver);
        mWidgetA = newComplication(editor, "WIDGET_A", 7, A_DIAL_COMPLICATION, giver);
        mWidgetB = newComplication(editor, "WIDGET_B", 0, B_DIAL_COMPLICATION, giver);
        mWidgetC = newComplication(editor, "WIDGET_C", 11, C_DIAL_COMPLICATION, giver);
        mWidgetD = newComplication(editor, "WIDGET_D", 7, D_DIAL_COMPLICATION, giver);

        // Setup shortcuts
        mShortcutTLeft = newShortcut("SHORTCUT_TLEFT", "CUSTOM_SHORTCUT_VALUE0", 0);
        mShortcutTRight = newShortcut("SHORTCUT_TRIGHT", "CUSTOM_SHORTCUT_VALUE1", 4);
        mShortcutBLeft = newShortcut("SHORTCUT_BLEFT", "CUSTOM_SHORTCUT_VALUE2", 3);
        mShortcutBRight = newShortcut("SHORTCUT_BRIGHT", "CUSTOM_SHORTCUT_VALUE3", 8);
        mToggle = new InteractiveAreaToggle(mContext, "KEY_TOGGLE");
        mLocker = new InteractiveAreaLocker(mContext, "KEY_LOCKER");
    }

    /**
     * Factory hook used by the constructor. The dial index is unused here and only reaches an
     * override.
     */
    protected InteractiveAreaWidget newComplication(IInteractiveAreaUser editor, String settingKey, int defaultType, int dialComplicationIndex, PathGiver giver) {
        return new InteractiveAreaWidget(mContext, editor, settingKey, defaultType, giver);
    }

    protected InteractiveAreaWidget newWidget(IInteractiveAreaUser editor, String settingKey, int defaultType, PathGiver giver) {
        return new InteractiveAreaWidget(mContext, editor, settingKey, defaultType, giver);
    }

    /**
     * Same hook pattern for the four corner shortcuts.
     */
    protected InteractiveAreaShortcut newShortcut(String settingKey, String settingValue, int defaultType) {
        return new InteractiveAreaShortcut(mContext, settingKey, settingValue, defaultType);
    }

    @Override
    protected float getScale() {
        // Everything here is laid out on a 600-unit square. A 390 px wide surface gives a scale of
        // 0.65, so a point at reference 150 lands at 97.5 px.
        return mWidth / 600.0f;
    }

    /**
     * Called when the surface size is known.
     */
    @Override
    public void changeSurface() {
        Resources resources = mContext.getResources();

        // Setup interactive elements
        // The toggle covers the screen center, and the locker sits on the center line 215 units
        // from the top.
        mLocker.setAreaParameters(mWidth / 2f, 215 * mScale, mScale, TOUCH_AREA_SIZE, 0.8f);
        // The toggle area sits at the exact surface center, using mHeight, while other positions
        // come from mScale, which uses only the width.
        mToggle.setAreaParameters(mWidth / 2f, mHeight / 2f, mScale, TOUCH_AREA_SIZE, ICON_FACTOR);

        // The battery touch areas sit at reference x 380 and 220 near the top, near the text
        // anchors at 378 and 225 used in drawNow.
        mWBatteryMobile.setAreaParameters(380 * mScale, 130 * mScale, mScale, TOUCH_AREA_SIZE, ICON_FACTOR);
        mWBatteryWatch.setAreaParameters(220 * mScale, 130 * mScale, mScale, TOUCH_AREA_SIZE, ICON_FACTOR);

        // Setup complications
        // Complication centers in 600-unit coordinates are B (150,230) top-left, C (450,230)
        // top-right, D (450,370) bottom-right and A (150,370) bottom-left.
        mWidgetA.setAreaParameters(150 * mScale, 370 * mScale, mScale, TOUCH_AREA_SIZE, ICON_FACTOR, WIDGET_FULL_PICTURE_SIZE, WIDGET_RANGE_COMPLICATION_SIZE);
        // Setting B's position also fixes where drawNow draws its backdrop disc, because drawNow
        // reads getPosX and getPosY back from the area.
        mWidgetB.setAreaParameters(150 * mScale, 230 * mScale, mScale, TOUCH_AREA_SIZE, ICON_FACTOR, WIDGET_FULL_PICTURE_SIZE, WIDGET_RANGE_COMPLICATION_SIZE);
        mWidgetC.setAreaParameters(450 * mScale, 230 * mScale, mScale, TOUCH_AREA_SIZE, ICON_FACTOR, WIDGET_FULL_PICTURE_SIZE, WIDGET_RANGE_COMPLICATION_SIZE);
        mWidgetD.setAreaParameters(450 * mScale, 370 * mScale, mScale, TOUCH_AREA_SIZE, ICON_FACTOR, WIDGET_FULL_PICTURE_SIZE, WIDGET_RANGE_COMPLICATION_SIZE);

        // The same icon and text offsets are given to all four complications, so they share one
        // internal layout.
        mWidgetA.setIconDisplayOffset(0, -25f, 0, 35f);
        mWidgetB.setIconDisplayOffset(0, -25f, 0, 35f);
        mWidgetC.setIconDisplayOffset(0, -25f, 0, 35f);
        mWidgetD.setIconDisplayOffset(0, -25f, 0, 35f);
        mWidgetA.setTextDisplayOffset(10f, -5f, 35f);
        mWidgetB.setTextDisplayOffset(10f, -5f, 35f);
        mWidgetC.setTextDisplayOffset(10f, -5f, 35f);
        mWidgetD.setTextDisplayOffset(10f, -5f, 35f);

        // Apply the stroke width according to the screen scale
        mTickAColoredBigPaint.setStrokeWidth(4 * mScale);
        mTickAUnColoredBigPaint.setStrokeWidth(4 * mScale);
        mTickBColoredBigPaint.setStrokeWidth(4 * mScale);
        mTickBUnColoredBigPaint.setStrokeWidth(4 * mScale);
        mTickCColoredBigPaint.setStrokeWidth(4 * mScale);
        mTickCUnColoredBigPaint.setStrokeWidth(4 * mScale);
        mTickDColoredBigPaint.setStrokeWidth(4 * mScale);
        mTickDUnColoredBigPaint.setStrokeWidth(4 * mScale);
        mTickSmallPaint.setStrokeWidth(2 * mScale);
        mTickBigPaint.setStrokeWidth(5 * mScale);

        // Apply the text size according to the ratio
        float ratio = mWidth / 320.0f;

        Logger.d(TAG,"changeSurface: ratio = " + ratio);

        mTwelveTipsPaint.setTextSize(resources.getDimension(R.dimen.mTwelveTipsPaint) * ratio);
        mTextBatteryPaint.setTextSize(resources.getDimension(R.dimen.mTextBatteryPaint) * ratio);
        mText2BatteryPaint.setTextSize(resources.getDimension(R.dimen.mTextBatteryPaint) * ratio);
        mDigitalHourPaint.setTextSize(resources.getDimension(R.dimen.mHourPaint) * ratio);
        mDatePaint.setTextSize(resources.getDimension(R.dimen.mDatePaint) * ratio);
        mTextTickPaint.setTextSize(resources.getDimension(R.dimen.mTextTickPaint) * ratio);
        mTzPaint.setTextSize(resources.getDimension(R.dimen.mTzPaint) * ratio);
        // All four complication text paints take the same dimension; only their colors differ.
        mWidgetATextPaint.setTextSize(resources.getDimension(R.dimen.mWidgetTextPaint) * ratio);
        mWidgetBTextPaint.setTextSize(resources.getDimension(R.dimen.mWidgetTextPaint) * ratio);
        mWidgetCTextPaint.setTextSize(resources.getDimension(R.dimen.mWidgetTextPaint) * ratio);
        mWidgetDTextPaint.setTextSize(resources.getDimension(R.dimen.mWidgetTextPaint) * ratio);
        mTitlePaint.setTextSize(resources.getDimension(R.dimen.mTitlePaint) * ratio);
        mSecondTitlePaint.setTextSize(resources.getDimension(R.dimen.mSecondTitlePaint) * ratio);
        mShortcutPaint.setTextSize(resources.getDimension(R.dimen.mShortcutPaint) * ratio);
    }

    /**
     * Set color of digital data - ambient or interactive mode.
     */
    private void setDigitalTextColor() {
        // Ambient colors apply only when ambient mode is on and the full-ambient setting is not 2;
        // setting 2 keeps the configured colors even in ambient mode.
        if (isInAmbientMode() && mConfig.getAmbientFull() != 2) {
            mTwelveTipsPaint.setColor(mAmbientColor);
            mDigitalHourPaint.setColor(mAmbientColor);
            mDatePaint.setColor(mAmbientColor);
            mTzPaint.setColor(mAmbientColor);
        } else {
            mDatePaint.setColor(mDigitalTextColor);
            mTzPaint.setColor(mDigitalTextColor);
            mTwelveTipsPaint.setColor(mDigitalTextColor);
            mDigitalHourPaint.setColor(mDigitalTextColor);
        }
    }

    /**
     * Set color of battery data - ambient or interactive mode.
     */
    private void setBattColor() {
        if (isInAmbientMode() && mConfig.getAmbientFull() != 2) {
            // A new filter is built on each call because the color may have changed since the last
            // one.
            LightingColorFilter battAmbFilter = new LightingColorFilter(mAmbientColor, 0);

            mBattPicPaint.setColorFilter(battAmbFilter);
            mTextBatteryPaint.setColor(mAmbientColor);
            mText2BatteryPaint.setColor(mAmbientColor);
        } else {
            LightingColorFilter battFilter = new LightingColorFilter(mBattColor, 0);

            mBattPicPaint.setColorFilter(battFilter);
            mTextBatteryPaint.setColor(mBattColor);
            mText2BatteryPaint.setColor(mBattColor);
        }
    }

    /**
     * Set color of dial elements - ambient or interactive mode.
     */
    private void setElementsColor() {
        if (isInAmbientMode() && mConfig.getAmbientFull() != 2) {
            // The ambient branch keeps the same 0x88 alpha mask as interactive mode, so titles
            // stay dimmer than ticks.
            mTitlePaint.setColor(mAmbientColor & 0x88FFFFFF);
            mSecondTitlePaint.setColor(mAmbientColor & 0x88FFFFFF);
            mShortcutPaint.setColor(mAmbientColor & 0x88FFFFFF);
            mTextTickPaint.setColor(mAmbientColor);
            mTickSmallPaint.setColor(mAmbientColor);
            mTickBigPaint.setColor(mAmbientColor);
        } else {
            mTitlePaint.setColor(mElementsColor & 0x88FFFFFF);
            mSecondTitlePaint.setColor(mElementsColor & 0x88FFFFFF);
            mShortcutPaint.setColor(mElementsColor & 0x88FFFFFF);
            mTextTickPaint.setColor(mElementsColor);
            mTickSmallPaint.setColor(mElementsColor);
            mTickBigPaint.setColor(mElementsColor);
        }
    }

    /**
     * Set color of clock hands - ambient or interactive mode.
     */
    private void setHandsColor() {
        // Only the main hand paint changes; the black outline paint is the same in both modes.
        if (isInAmbientMode() && mConfig.getAmbientFull() != 2) {
            mNeedlesPaint.setColor(mAmbientColor);
        } else {
            mNeedlesPaint.setColor(mHandsColor);
        }
    }

    /**
     * Set color of complication 1 - ambient or interactive mode.
     */
    private void setWidgetAColor() {
        // The widget setters follow one pattern: the text color, picture filter and both tick
        // colors all switch together.
        if (isInAmbientMode() && mConfig.getAmbientFull() != 2) {
            LightingColorFilter widgetAmbCircleFilter = new LightingColorFilter(mAmbientColor, 0);

            mWidgetATextPaint.setColor(mAmbientColor);
            mWidgetAPicPaint.setColorFilter(widgetAmbCircleFilter);
            mTickAColoredBigPaint.setColor(mAmbientColor);
            mTickAUnColoredBigPaint.setColor(mAmbientColor & 0x88FFFFFF);
        } else {
            LightingColorFilter widgetAPicFilter = new LightingColorFilter(mWidgetAColor, 0);

            mWidgetAPicPaint.setColorFilter(widgetAPicFilter);
            mWidgetATextPaint.setColor(mWidgetAColor);
            mTickAColoredBigPaint.setColor(mWidgetAColor);
            mTickAUnColoredBigPaint.setColor(mWidgetAColor & 0x88FFFFFF);
        }
    }

    /**
     * Set color of complication 2 - ambient or interactive mode.
     */
    private void setWidgetBColor() {
        if (isInAmbientMode() && mConfig.getAmbientFull() != 2) {
            LightingColorFilter widgetAmbCircleFilter = new LightingColorFilter(mAmbientColor, 0);

            mWidgetBTextPaint.setColor(mAmbientColor);
            mWidgetBPicPaint.setColorFilter(widgetAmbCircleFilter);
            mTickBColoredBigPaint.setColor(mAmbientColor);
            mTickBUnColoredBigPaint.setColor(mAmbientColor & 0x88FFFFFF);
        } else {
            LightingColorFilter widgetBPicFilter = new LightingColorFilter(mWidgetBColor, 0);

            mWidgetBPicPaint.setColorFilter(widgetBPicFilter);
            mWidgetBTextPaint.setColor(mWidgetBColor);
            mTickBColoredBigPaint.setColor(mWidgetBColor);
            mTickBUnColoredBigPaint.setColor(mWidgetBColor & 0x88FFFFFF);
        }
    }

    /**
     * Set color of complication 3 - ambient or interactive mode.
     */
    private void setWidgetCColor() {
        if (isInAmbientMode() && mConfig.getAmbientFull() != 2) {
            LightingColorFilter widgetAmbCircleFilter = new LightingColorFilter(mAmbientColor, 0);

            mWidgetCTextPaint.setColor(mAmbientColor);
            mWidgetCPicPaint.setColorFilter(widgetAmbCircleFilter);
            mTickCColoredBigPaint.setColor(mAmbientColor);
            mTickCUnColoredBigPaint.setColor(mAmbientColor & 0x88FFFFFF);
        } else {
            LightingColorFilter widgetCPicFilter = new LightingColorFilter(mWidgetCColor, 0);

            mWidgetCPicPaint.setColorFilter(widgetCPicFilter);
            mWidgetCTextPaint.setColor(mWidgetCColor);
            mTickCColoredBigPaint.setColor(mWidgetCColor);
            mTickCUnColoredBigPaint.setColor(mWidgetCColor & 0x88FFFFFF);
        }
    }

    /**
     * Set color of complication 4 - ambient or interactive mode.
     */
    private void setWidgetDColor() {
        if (isInAmbientMode() && mConfig.getAmbientFull() != 2) {
            LightingColorFilter widgetAmbCircleFilter = new LightingColorFilter(mAmbientColor, 0);

            mWidgetDTextPaint.setColor(mAmbientColor);
            mWidgetDPicPaint.setColorFilter(widgetAmbCircleFilter);
            mTickDColoredBigPaint.setColor(mAmbientColor);
            mTickDUnColoredBigPaint.setColor(mAmbientColor & 0x88FFFFFF);
        } else {
            LightingColorFilter widgetDPicFilter = new LightingColorFilter(mWidgetDColor, 0);

            mWidgetDPicPaint.setColorFilter(widgetDPicFilter);
            mWidgetDTextPaint.setColor(mWidgetDColor);
            mTickDColoredBigPaint.setColor(mWidgetDColor);
            mTickDUnColoredBigPaint.setColor(mWidgetDColor & 0x88FFFFFF);
        }
    }

    @Override
    public boolean updateUiForKey(IInteractiveAreaUser editor, String configKey, int typeKey) {
        // Color keys store the new value only when it differs and then rerun the matching setter.
        // In dimmed ambient mode the setter keeps the ambient color, so a new color only shows
        // after returning to interactive mode. Each handled key returns true.
        switch (configKey) {
            case "DIGIT_TEXT_COLOR":
                // typeKey carries the color itself here, as an ARGB int.
                if (typeKey != mDigitalTextColor) {
                    Logger.d(TAG,"updateUiForKey: mDigitalTextColor value="+typeKey);
                    mDigitalTextColor = typeKey;
                    setDigitalTextColor();
                }
                return true;

            case "WIDGET_A_COLOR":
                if (typeKey != mWidgetAColor) {
                    Logger.d(TAG,"updateUiForKey: mWidgetAColor value="+typeKey);
                    mWidgetAColor = typeKey;
                    setWidgetAColor();
                }
                return true;

            case "WIDGET_B_COLOR":
                if (typeKey != mWidgetBColor) {
                    Logger.d(TAG,"updateUiForKey: mWidgetBColor value="+typeKey);
                    mWidgetBColor = typeKey;
                    setWidgetBColor();
                }
                return true;

            case "WIDGET_C_COLOR":
                if (typeKey != mWidgetCColor) {
                    Logger.d(TAG,"updateUiForKey: mWidgetCColor value="+typeKey);
                    mWidgetCColor = typeKey;
                    setWidgetCColor();
                }
                return true;

            case "WIDGET_D_COLOR":
                if (typeKey != mWidgetDColor) {
                    Logger.d(TAG,"updateUiForKey: mWidgetDColor value="+typeKey);
                    mWidgetDColor = typeKey;
                    setWidgetDColor();
                }
                return true;

            case "BATT_COLOR":
                if (typeKey != mBattColor) {
                    Logger.d(TAG,"updateUiForKey: mBattColor value="+typeKey);
                    mBattColor = typeKey;
                    setBattColor();
                }
                return true;

            case "HANDS_COLOR":
                if (typeKey != mHandsColor) {
                    Logger.d(TAG,"updateUiForKey: mHandsColor value="+typeKey);
                    mHandsColor = typeKey;
                    setHandsColor();
                }
                return true;

            case "ELEMENTS_COLOR":
                if (typeKey != mElementsColor) {
                    Logger.d(TAG,"updateUiForKey: mElementsColor value="+typeKey);
                    mElementsColor = typeKey;
                    setElementsColor();
                }
                return true;

            case "SHORTCUT_TLEFT":
                // After a shortcut type changes, the editor is asked to recompute the watch face
                // style.
                mShortcutTLeft.setType(typeKey);
                editor.computeWatchFaceStyle();
                return true;

            case "LOGO":
                // Only the value 1 turns the logo on; any other value turns it off. The flag is
                // read the next time generateBackground builds a background.
                mDisplayLogo = typeKey == 1;
                return true;

            // Same rule as LOGO: 1 means numerals, anything else means ticks. generateBackground
            // reads the flag.
            case "TYPE2":
                mType2 = typeKey == 1;
                return true;

            case "SHORTCUT_TRIGHT":
                mShortcutTRight.setType(typeKey);
                editor.computeWatchFaceStyle();
                return true;

            case "SHORTCUT_BRIGHT":
                mShortcutBRight.setType(typeKey);
                editor.computeWatchFaceStyle();
                return true;

            case "SHORTCUT_BLEFT":
                mShortcutBLeft.setType(typeKey);
                editor.computeWatchFaceStyle();
                return true;
            // Complication type keys are applied only when this painter is not the widget-only
            // kind. Otherwise they, and any key not matched above, go to the superclass.
            default:
                if (!mIsWidget) {
                    switch (configKey) {
                        case "WIDGET_A":
                            mWidgetA.setType(typeKey);
                            return true;

                        case "WIDGET_B":
                            mWidgetB.setType(typeKey);
                            return true;

                        case "WIDGET_C":
                            mWidgetC.setType(typeKey);
                            return true;

                        case "WIDGET_D":
                            mWidgetD.setType(typeKey);
                            return true;
                    }
                }
        }

        return super.updateUiForKey(editor, configKey, typeKey);
    }

    /**
     * Called to apply changes to interactive elements
     *
     * @param updating true when entering ambient mode, false when going back to interactive mode
     */
    @Override
    public void updateForAmbientMode(boolean updating) {
        // The setters below test isInAmbientMode(), so the interactive branch works only if that
        // flag is already false when this is called with false.
        if (updating) {
            // Apply burn in protection if needed
            if (mBurnIn) {
                // When burn-in protection is on, the ambient hour uses the light typeface. The
                // interactive branch always restores the bold one.
                mDigitalHourPaint.setTypeface(mAmbientTypeface);
            }

            // Manage icon color in function of ambient parameters
            LightingColorFilter logoFilter = new LightingColorFilter(mAmbientColor, 0);
            // Multiplying the logo and locker pictures by the ambient color tints them; with white
            // they keep their own colors.
            mLogoPaint.setColorFilter(logoFilter);

            // Set others colors in function of ambient parameters
            // These setters test isInAmbientMode(), so the ambient flag must already hold its new
            // value when this method runs.
            setElementsColor();
            setDigitalTextColor();
            setBattColor();
            setHandsColor();
            setWidgetAColor();
            setWidgetBColor();
            setWidgetCColor();
            setWidgetDColor();

            // Set transparent widget background
            mBackWidgetPaint.setColor(0x25FFFFFF & mAmbientColor);

            // If hardware do not support it, apply an ambient aliasing
            if (mLowBitAmbient) {
                mNeedlesPaint.setAntiAlias(false);
                mNeedlesSubPaint.setAntiAlias(false);
                mTextTickPaint.setAntiAlias(false);
                mTickSmallPaint.setAntiAlias(false);
                mTickBigPaint.setAntiAlias(false);
                mTickAColoredBigPaint.setAntiAlias(false);
                mTickAUnColoredBigPaint.setAntiAlias(false);
                mWidgetATextPaint.setAntiAlias(false);
                mWidgetAPicPaint.setAntiAlias(false);
                mTickBColoredBigPaint.setAntiAlias(false);
                mTickBUnColoredBigPaint.setAntiAlias(false);
                mWidgetBTextPaint.setAntiAlias(false);
                mWidgetBPicPaint.setAntiAlias(false);
                mTickCColoredBigPaint.setAntiAlias(false);
                mTickCUnColoredBigPaint.setAntiAlias(false);
                mWidgetCTextPaint.setAntiAlias(false);
                mWidgetCPicPaint.setAntiAlias(false);
                mTickDColoredBigPaint.setAntiAlias(false);
                mTickDUnColoredBigPaint.setAntiAlias(false);
                mWidgetDTextPaint.setAntiAlias(false);
                mWidgetDPicPaint.setAntiAlias(false);
                mBackgroundPaint.setAntiAlias(false);
                mTwelveTipsPaint.setAntiAlias(false);
                mTextBatteryPaint.setAntiAlias(false);
                mText2BatteryPaint.setAntiAlias(false);
                mDigitalHourPaint.setAntiAlias(false);
                mDatePaint.setAntiAlias(false);
                mTzPaint.setAntiAlias(false);
                mTitlePaint.setAntiAlias(false);
                mSecondTitlePaint.setAntiAlias(false);
                mShortcutPaint.setAntiAlias(false);
                mBackWidgetPaint.setAntiAlias(false);
            }
        } else {
            // Reset all elements parameters to interactive mode
            mDigitalHourPaint.setTypeface(mTypeface);
            // A null filter draws the logo and locker in their own colors again.
            mLogoPaint.setColorFilter(null);
            setElementsColor();
            setDigitalTextColor();
            setBattColor();
            setHandsColor();
            setWidgetAColor();
            setWidgetBColor();
            setWidgetCColor();
            setWidgetDColor();
            // Restores the constant used in the constructor, undoing the ambient masking.
            mBackWidgetPaint.setColor(0x25FFFFFF);

            // Restore anti aliasing
            // Anti-aliasing is switched on for every paint here whatever mLowBitAmbient was,
            // including the picture paints, which were created without it.
            mNeedlesPaint.setAntiAlias(true);
            mNeedlesSubPaint.setAntiAlias(true);
            mTextTickPaint.setAntiAlias(true);
            mTickSmallPaint.setAntiAlias(true);
            mTickBigPaint.setAntiAlias(true);
            mTickAColoredBigPaint.setAntiAlias(true);
            mTickAUnColoredBigPaint.setAntiAlias(true);
            mWidgetATextPaint.setAntiAlias(true);
            mWidgetAPicPaint.setAntiAlias(true);
            mTickBColoredBigPaint.setAntiAlias(true);
            mTickBUnColoredBigPaint.setAntiAlias(true);
            mWidgetBTextPaint.setAntiAlias(true);
            mWidgetBPicPaint.setAntiAlias(true);
            mTickCColoredBigPaint.setAntiAlias(true);
            mTickCUnColoredBigPaint.setAntiAlias(true);
            mWidgetCTextPaint.setAntiAlias(true);
            mWidgetCPicPaint.setAntiAlias(true);
            mTickDColoredBigPaint.setAntiAlias(true);
            mTickDUnColoredBigPaint.setAntiAlias(true);
            mWidgetDTextPaint.setAntiAlias(true);
            mWidgetDPicPaint.setAntiAlias(true);
            mBackgroundPaint.setAntiAlias(true);
            mTwelveTipsPaint.setAntiAlias(true);
            mTextBatteryPaint.setAntiAlias(true);
            mText2BatteryPaint.setAntiAlias(true);
            mDigitalHourPaint.setAntiAlias(true);
            mDatePaint.setAntiAlias(true);
            mTzPaint.setAntiAlias(true);
            mTitlePaint.setAntiAlias(true);
            mSecondTitlePaint.setAntiAlias(true);
            mShortcutPaint.setAntiAlias(true);
            mBackWidgetPaint.setAntiAlias(true);
        }
    }

    @Override
    public void setRound(boolean isRound) {
        // The superclass runs first, before the shortcut positions and bitmaps below, which read
        // mScale, mWidth and mHeight.
        super.setRound(isRound);
        if (isRound) {
            // Round screens put the corner shortcuts 115 reference units in from each edge, so on
            // a 600 px screen the top-right one is at (485, 115). Square screens use 79, nearer
            // the corners.
            mShortcutTLeft.setAreaParameters(115 * mScale, 115 * mScale, mScale, TOUCH_AREA_SIZE, ICON_FACTOR);
            mShortcutTRight.setAreaParameters(mWidth - 115 * mScale, 115 * mScale, mScale, TOUCH_AREA_SIZE, ICON_FACTOR);
            mShortcutBLeft.setAreaParameters(115 * mScale, mHeight - 115 * mScale, mScale, TOUCH_AREA_SIZE, ICON_FACTOR);
            mShortcutBRight.setAreaParameters(mWidth - 115 * mScale, mHeight - 115 * mScale, mScale, TOUCH_AREA_SIZE, ICON_FACTOR);
        } else {
            mShortcutTLeft.setAreaParameters(79 * mScale, 79 * mScale, mScale, TOUCH_AREA_SIZE, ICON_FACTOR);
            mShortcutTRight.setAreaParameters(mWidth - 79 * mScale, 79 * mScale, mScale, TOUCH_AREA_SIZE, ICON_FACTOR);
            mShortcutBLeft.setAreaParameters(79 * mScale, mHeight - 79 * mScale, mScale, TOUCH_AREA_SIZE, ICON_FACTOR);
            mShortcutBRight.setAreaParameters(mWidth - 79 * mScale, mHeight - 79 * mScale, mScale, TOUCH_AREA_SIZE, ICON_FACTOR);
        }

        Resources resources = mContext.getResources();

        // Each resource is cast to BitmapDrawable, so these drawables must be bitmaps; a vector or
        // other drawable type would throw a ClassCastException.
        Drawable backBattMDrawable = resources.getDrawable(R.drawable.battmbg);
        Drawable backBattWDrawable = resources.getDrawable(R.drawable.battwbg);
        Drawable wearDrawable = resources.getDrawable(R.drawable.wearos);
        Drawable wearAmbDrawable = resources.getDrawable(R.drawable.wearos_amb);

        Bitmap bitmap = ((BitmapDrawable) backBattWDrawable).getBitmap();
        // Battery backgrounds are scaled by 1.3 times mScale, and the int cast truncates. A 40 px
        // bitmap at scale 0.65 gives 40 × 0.65 × 1.3 = 33.8, so 33 px.
        mBattWOverlayScaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * mScale * 1.3f), (int) (bitmap.getHeight() * mScale * 1.3f), true);
        bitmap = ((BitmapDrawable) backBattMDrawable).getBitmap();
        mBattMOverlayScaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * mScale * 1.3f), (int) (bitmap.getHeight() * mScale * 1.3f), true);
        bitmap = ((BitmapDrawable) wearDrawable).getBitmap();
        // The logos are scaled by mScale alone, without the 1.3 factor.
        mWearScaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * mScale), (int) (bitmap.getHeight() * mScale), true);
        bitmap = ((BitmapDrawable) wearAmbDrawable).getBitmap();
        mWearAmbScaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * mScale), (int) (bitmap.getHeight() * mScale), true);
    }

    @Override
    public void needGenerateBackgroundAmbient() {
        // Recycling frees the pixel memory, and the null makes drawNow build a new background
        // before its next use, so it never draws the recycled bitmap.
        if (mGenBgAmbient != null) {
            mGenBgAmbient.recycle();
            mGenBgAmbient = null;
        }
    }

    @Override
    public void needGenerateBackgroundInteractive() {
        if (mGenBgInteractive != null) {
            mGenBgInteractive.recycle();
            mGenBgInteractive = null;
        }
    }

    @Override
    protected void drawNow(Canvas canvas) {
        // Read once so that later checks in this frame use the same value; some checks below still
        // call mConfig.getAmbientFull() again.
        int ambientMode = mConfig.getAmbientFull();
        boolean realtime = !isInAmbientMode();

        // Draw background
        if (realtime) {
            // Built once and reused every frame until needGenerateBackgroundInteractive clears it.
            if (mGenBgInteractive == null)
                mGenBgInteractive = generateBackground(true);
            canvas.drawBitmap(mGenBgInteractive, 0, 0, null);
        } else {
            // With full-ambient setting 2, the ambient background is built with the interactive
            // layout. Any other value gives the reduced ambient layout.
            if (mGenBgAmbient == null)
                mGenBgAmbient = generateBackground(ambientMode == 2);
            canvas.drawBitmap(mGenBgAmbient, 0, 0, null);
        }

        // Obtain center of the screen
        float centerX = mWidth / 2f;
        float centerY = mHeight / 2f;

        // Retrieve time and date
        int h = mTime.getHours();
        int m = mTime.getMinutes();
        int s = mTime.getSeconds();
        int ms = mTime.getMilliSeconds();

        // Without the leading-zero option, 9:05 is shown as "9:05"; with it, as "09:05".
        String leadingZeroFormatString = "%d:%02d";
        // Set adequate format for leading zero configuration
        if (mConfig.getLeadingZero())
            leadingZeroFormatString = "%02d:%02d";

        // The date and timezone line appear in interactive mode, full ambient mode, or when the
        // date-in-ambient option is set.
        if (realtime || mConfig.getAmbientFull() == 2 || mConfig.getDateAmb()) {
            // If second timezone is set, display it
            if (mConfig.getSecondTimezone() != 0) {
                // Parse timezone
                TimeZone tz = TimeZone.getTimeZone(mContext.getResources().getStringArray(R.array.timezones)[mConfig.getSecondTimezone() - 1]);
                Calendar cal2 = Calendar.getInstance(tz);
                int h2 = cal2.get(Calendar.HOUR_OF_DAY);
                int m2 = cal2.get(Calendar.MINUTE);
                // The city name is the last segment of the ID, with underscores turned into
                // spaces. "America/New_York" becomes "New York" and then "NEW YORK" below.
                String[] tmpCity = tz.getID().split("/");
                String sCity = tmpCity[tmpCity.length - 1].replace("_", " ");

                // Build the timezone string according to format 12/24 mode
                String t2String;
                // The morning flag is taken before conversion. Hour 0 shows as 12 AM, 12 stays 12
                // PM, and 13 becomes 1 PM.
                if (mConfig.getTwelveMode()) {
                    boolean morning = h2 < 12;
                    if (h2 == 0) {
                        h2 = 12;
                    } else if (h2 > 12) {
                        h2 -= 12;
                    }

                    t2String = String.format(leadingZeroFormatString, h2, m2);

                    if (morning) {
                        t2String += " AM";
                    } else {
                        t2String += " PM";
                    }
                } else {
                    t2String = String.format(leadingZeroFormatString, h2, m2);
                }
                t2String += " - " + sCity.toUpperCase();

                // Render timezone string
                canvas.drawText(t2String, centerX, 160 * mScale, mTzPaint);
            }

            // date string
            String dateString = Utils.getFullWatchDate(mConfig.getSmallDate(), mConfig.getEuropeanDate(), mConfig.getForcedUsDate());
            canvas.drawText(dateString, centerX, 480 * mScale, mDatePaint);
        }

        // Draw the hour at the center of the screen
        if (realtime || mConfig.getAmbientFull() == 2 ? mConfig.getDigital() : mConfig.getDigitalAmb()) {
            String hourText = "";

            // Same 12-hour conversion as the timezone line. The AM/PM test uses the unconverted h,
            // so 12:xx is PM.
            if (mConfig.getTwelveMode()) {
                int h12 = h;
                if (h12 == 0) {
                    h12 = 12;
                } else if (h12 > 12) {
                    h12 -= 12;
                }
                hourText = String.format(leadingZeroFormatString, h12, m);
                if (h < 12) {
                    // The AM/PM label is drawn at reference y 375, above the hour's baseline at
                    // 430.
                    canvas.drawText("AM", centerX, 375 * mScale, mTwelveTipsPaint);
                } else {
                    canvas.drawText("PM", centerX, 375 * mScale, mTwelveTipsPaint);
                }
            } else {
                hourText = String.format(leadingZeroFormatString, h, m);
            }

            canvas.drawText(hourText, centerX, 430 * mScale, mDigitalHourPaint);
        }

        // Draw battery percentages
        if (realtime || ambientMode == 2 || mConfig.getBatteryAmb()) {
            // Uses the same 139 or 119 baseline as the logo's bottom edge in generateBackground,
            // so the battery texts stay level with the logo when the timezone line shifts the
            // layout.
            float battY = mConfig.getSecondTimezone() == 0 ? 139f : 119f;
            battY *= mScale;

            // The watch battery text does not wait for mDataReady. The mobile one needs data to be
            // ready and is hidden in ambient mode when the full-ambient setting is 0.
            if (!mConfig.getHideBattW())
                canvas.drawText(mWBatteryWatch.getAsText(mWidgetFormatter), 225 * mScale, battY, mTextBatteryPaint);

            if (!mConfig.getHideBattM() && mDataReady.get() && (realtime || ambientMode != 0))
                canvas.drawText(mWBatteryMobile.getAsText(mWidgetFormatter), 378 * mScale, battY, mText2BatteryPaint);
        }

        // Draw complications
        if (realtime || ambientMode != 0) {
            // Complications are skipped when the full-ambient setting is 0 in ambient mode, when
            // their type is none, or before data is ready. Each draws its backdrop disc first,
            // then its content, in the order D, C, B, A.
            if (!mWidgetD.isNone() && mDataReady.get()) {
                canvas.drawCircle(mWidgetD.getPosX(), mWidgetD.getPosY(), WIDGET_RANGE_COMPLICATION_SIZE * mScale, mBackWidgetPaint);
                // The boolean is true in interactive or full ambient mode. The paints passed are
                // the ones the color setters recolor for this complication.
                mWidgetD.display(canvas, mWidgetFormatter, realtime || ambientMode == 2, mWidgetDTextPaint, mWidgetDPicPaint, mTickDUnColoredBigPaint, mTickDColoredBigPaint);
            }
            if (!mWidgetC.isNone() && mDataReady.get()) {
                canvas.drawCircle(mWidgetC.getPosX(), mWidgetC.getPosY(), WIDGET_RANGE_COMPLICATION_SIZE * mScale, mBackWidgetPaint);
                mWidgetC.display(canvas, mWidgetFormatter, realtime || ambientMode == 2, mWidgetCTextPaint, mWidgetCPicPaint, mTickCUnColoredBigPaint, mTickCColoredBigPaint);
            }
            if (!mWidgetB.isNone() && mDataReady.get()) {
                canvas.drawCircle(mWidgetB.getPosX(), mWidgetB.getPosY(), WIDGET_RANGE_COMPLICATION_SIZE * mScale, mBackWidgetPaint);
                mWidgetB.display(canvas, mWidgetFormatter, realtime || ambientMode == 2, mWidgetBTextPaint, mWidgetBPicPaint, mTickBUnColoredBigPaint, mTickBColoredBigPaint);
            }
            if (!mWidgetA.isNone() && mDataReady.get()) {
                canvas.drawCircle(mWidgetA.getPosX(), mWidgetA.getPosY(), WIDGET_RANGE_COMPLICATION_SIZE * mScale, mBackWidgetPaint);
                mWidgetA.display(canvas, mWidgetFormatter, realtime || ambientMode == 2, mWidgetATextPaint, mWidgetAPicPaint, mTickAUnColoredBigPaint, mTickAColoredBigPaint);
            }
        }

        // Draw the text for shortcuts
        if (!mConfig.getShortcutHide() && (realtime || mConfig.getAmbientFull() == 2 || mConfig.getAmbientDeco())) {
            // Insets move the text arcs in from the screen edge on round screens. Negative values
            // on square screens make the arc's rectangle larger than the screen, so the text sits
            // further out toward the corners.
            float topInset = 28 * mScale, bottomInset = 14 * mScale;
            if (!mIsRound) {
                topInset = -10 * mScale;
                bottomInset = -24 * mScale;
            }

            // Define paths for texts
            Path topArc = new Path();
            // This 40° arc is centered on 3 o'clock. Both RectF axes use mWidth, so it is a circle
            // sized to the width and inset by topInset.
            topArc.addArc(new RectF(topInset, topInset, mWidth - topInset, mWidth - topInset), -20, 40);
            Path bottomArc = new Path();
            // This 40° arc is centered on 9 o'clock and swept counterclockwise, from 200° to 160°.
            // Text laid along it runs the opposite way to topArc, so it reads upright at the bottom of
            // the dial.
            bottomArc.addArc(new RectF(bottomInset, bottomInset, mWidth - bottomInset, mWidth - bottomInset), 200, -40);

            // Rotate canvas upper left at top
            canvas.save();
            // Android arc angles run clockwise from 3 o'clock. After rotating by -135°, topArc
            // (centered on 0°) sits on the upper-left diagonal and bottomArc (centered on 180°) on
            // the lower-right one. The following +90° moves them to upper-right and lower-left.
            // These are the same diagonals where the round dial leaves gaps in its small ticks.
            canvas.rotate(-135, centerX, centerY);
            mShortcutTLeft.displayAsTextOnPath(canvas, topArc, 0, 0, mShortcutPaint);
            mShortcutBRight.displayAsTextOnPath(canvas, bottomArc, 0, 0, mShortcutPaint);
            // The rotations add up, so the canvas is now at -45°, which puts the arcs on the
            // upper-right and lower-left diagonals.
            canvas.rotate(90, centerX, centerY);
            mShortcutTRight.displayAsTextOnPath(canvas, topArc, 0, 0, mShortcutPaint);
            mShortcutBLeft.displayAsTextOnPath(canvas, bottomArc, 0, 0, mShortcutPaint);

            // Undoes both rotations so that the locker and hands are drawn upright.
            canvas.restore();

        }

        // Draw locker if enabled
        if (mConfig.getLockerActivated()) mLocker.display(canvas, mLogoPaint);

        // Skip analogue elements if toggle is on
        if (mToggle.get()) return;

        // These values are offsets from the center, so each RectF top lands at a fixed distance
        // from the screen top. On the 600-unit reference with a 15-unit tail, the hour hand spans
        // 115..285 (170 long) using hourPos, the minute hand spans 45..285 (240) using
        // minutePos, and the second hand spans 30..285 (255) using secondPos. This code runs only
        // while the toggle is off.
        float hourPos = centerY - 115 * mScale;
        float tailSize = 15 * mScale;
        // needleSize is the half-width of the hour and minute hands, so they are 16 reference
        // units wide. It is also the corner radius, which fully rounds their ends.
        float needleSize = 8 * mScale;


        float minutePos = centerY - 45 * mScale;
        float secondPos = centerY - 30 * mScale;

        // Draw clock hands
        if (!realtime && mConfig.getAmbientFull() != 2) {
            if (mConfig.getNeedlesAmb()) {
                canvas.save();
                // 30° per hour plus 0.5° per minute, so 3:30 gives 90 + 15 = 105°. h may run up to
                // 23; 15 × 30 = 450° points the same way as 90°.
                canvas.rotate((h * 30) + (m / 2f), centerX, centerY);
                // The outline rectangle grows by a fixed 2 px on each side and is not scaled by
                // mScale.
                canvas.drawRoundRect(new RectF(centerX - needleSize - 2, centerY - hourPos - 2, centerX + needleSize + 2, centerY - tailSize + 2), needleSize, needleSize, mNeedlesSubPaint);
                canvas.drawRoundRect(new RectF(centerX - needleSize, centerY - hourPos, centerX + needleSize, centerY - tailSize), needleSize, needleSize, mNeedlesPaint);
                canvas.restore();
                canvas.save();
                // 6° per minute, including the seconds fraction, so 30 min 30 s gives 30.5 × 6 =
                // 183°.
                canvas.rotate((m + s / 60f) * 6, centerX, centerY);
                canvas.drawRoundRect(new RectF(centerX - needleSize - 2, centerY - minutePos - 2, centerX + needleSize + 2, centerY - tailSize + 2), needleSize, needleSize, mNeedlesSubPaint);
                canvas.drawRoundRect(new RectF(centerX - needleSize, centerY - minutePos, centerX + needleSize, centerY - tailSize), needleSize, needleSize, mNeedlesPaint);
                canvas.restore();
                // The hub disc is drawn last so that it covers the inner ends of both hands.
                canvas.drawCircle(centerX, centerY, needleSize * 0.75f, mNeedlesPaint);
            }
        } else {
            if (mConfig.getNeedles()) {

                canvas.save();
                canvas.rotate((h * 30) + (m / 2f), centerX, centerY);
                canvas.drawRoundRect(new RectF(centerX - needleSize - 2, centerY - hourPos - 2, centerX + needleSize + 2, centerY - tailSize + 2), needleSize, needleSize, mNeedlesSubPaint);
                canvas.drawRoundRect(new RectF(centerX - needleSize, centerY - hourPos, centerX + needleSize, centerY - tailSize), needleSize, needleSize, mNeedlesPaint);
                canvas.restore();
                canvas.save();
                canvas.rotate((m + s / 60f) * 6, centerX, centerY);
                canvas.drawRoundRect(new RectF(centerX - needleSize - 2, centerY - minutePos - 2, centerX + needleSize + 2, centerY - tailSize + 2), needleSize, needleSize, mNeedlesSubPaint);
                canvas.drawRoundRect(new RectF(centerX - needleSize, centerY - minutePos, centerX + needleSize, centerY - tailSize), needleSize, needleSize, mNeedlesPaint);
                canvas.restore();
                canvas.drawCircle(centerX, centerY, needleSize * 0.75f, mNeedlesPaint);

                // The second hand is drawn only in interactive mode and only when this painter is
                // not the widget-only kind.
                if (realtime && !mIsWidget) {
                    canvas.save();
                    // With smooth animation on, milliseconds are included: 15 s 500 ms gives 15.5
                    // × 6 = 93° instead of 90°.
                    canvas.rotate((mConfig.getSmoothAnim() != 0 ? s + ms / 1000f : s) * 6, centerX, centerY);
                    // The second hand is a fixed 4 px wide plus a 2 px outline, not scaled, with
                    // the same corner radius as the other hands.
                    canvas.drawRoundRect(new RectF(centerX - 2 - 2, centerY - secondPos - 2, centerX + 2 + 2, centerY - tailSize + 2), needleSize, needleSize, mNeedlesSubPaint);
                    canvas.drawRoundRect(new RectF(centerX - 2, centerY - secondPos, centerX + 2, centerY - tailSize), needleSize, needleSize, mNeedlesPaint);
                    canvas.restore();
                }
            }
        }
    }

    /**
     * The parameter selects the interactive layout (true) or the reduced ambient layout (false).
     * drawNow passes true for full ambient mode as well.
     */
    private Bitmap generateBackground(boolean realtime) {
        // Each call allocates a new full-screen ARGB bitmap. drawNow keeps it until a needGenerate
        // method recycles it.
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        float mCenterX = mWidth / 2f;
        float mCenterY = mHeight / 2f;

        // Fill in black background
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), mBackgroundPaint);

        // The logo is drawn with its top at wearLogoY minus its height, so this value is its
        // bottom edge, matching the battery text baseline in drawNow.
        float wearLogoY = mConfig.getSecondTimezone() == 0 ? 139f : 119f;
        wearLogoY *= mScale;

        // Top edge of both battery icons, 29 reference units above the logo and battery baseline
        // in either layout.
        float elementsTop = mConfig.getSecondTimezone() == 0 ? 110f : 90f;
        elementsTop *= mScale;

        // Insets from the dial edge: both kinds of tick end 9 units in, small ticks start 18 units
        // in (9 long), and big ticks start 29 units in (20 long).
        float r1 = 9 * mScale, r2 = 18 * mScale, r3 = 29 * mScale;


        // Draw logo and details
        if (!realtime && mConfig.getAmbientFull() != 2) {
            if (mConfig.getAmbientDeco() && mDisplayLogo)
                canvas.drawBitmap(mWearAmbScaledBitmap, mCenterX - (mWearAmbScaledBitmap.getWidth() / 2f), wearLogoY - mWearAmbScaledBitmap.getHeight(), mLogoPaint);
            if (mConfig.getAmbientFull() == 1 && mConfig.getBatteryAmb()) {
                if (!mConfig.getHideBattM())
                    canvas.drawBitmap(mBattMOverlayScaledBitmap, 308 * mScale, elementsTop, mBattPicPaint);
                if (!mConfig.getHideBattW())
                    canvas.drawBitmap(mBattWOverlayScaledBitmap, 292 * mScale - mBattWOverlayScaledBitmap.getWidth(), elementsTop, mBattPicPaint);
            }
        } else {
            if (mDisplayLogo)
                canvas.drawBitmap(mWearScaledBitmap, mCenterX - (mWearScaledBitmap.getWidth() / 2f), wearLogoY - mWearScaledBitmap.getHeight(), mLogoPaint);
            if (!mConfig.getHideBattM())
                canvas.drawBitmap(mBattMOverlayScaledBitmap, 308 * mScale, elementsTop, mBattPicPaint);
            if (!mConfig.getHideBattW())
                canvas.drawBitmap(mBattWOverlayScaledBitmap, 292 * mScale - mBattWOverlayScaledBitmap.getWidth(), elementsTop, mBattPicPaint);
            // The face name is drawn only when it is not empty, at reference y 535, with a second
            // title line at 562 when the brand option is set.
            if (mConfig.getWfName().length() > 0)
                canvas.drawText(mConfig.getWfName(), mCenterX, 535 * mScale, mTitlePaint);
            if (mConfig.getBrandName())
                canvas.drawText("by Northwind", mCenterX, 562 * mScale, mSecondTitlePaint);
        }


        // The dial is drawn in interactive mode, full ambient mode, or when ambient decoration is
        // on.
        if (realtime || mConfig.getAmbientFull() == 2 || mConfig.getAmbientDeco()) {
            // Draw the ticks of the dial
            if (mIsRound) {
                // Display the number of the clock if format type 2 is selected
                if (mType2) {
                    // The numeral ring uses the vertical center as its radius base, 20 units
                    // inside the edge.
                    float radius = mCenterY - 20 * mScale;
                    for (int i = 1; i < 13; i++) {
                        // Angles run clockwise from 12 o'clock: x uses sin and y uses −cos because
                        // screen y grows downward. For i = 3, sin = 1 and cos = 0, which gives
                        // (center + radius, center). The +15 drop moves the text baseline down
                        // toward the target point.
                        float angle = (float) (i * Math.PI * 2 / 12);
                        float cosAngle = (float) Math.cos(angle);
                        float sinAngle = (float) Math.sin(angle);

                        canvas.drawText(i + "", mCenterX + sinAngle * radius, (mCenterY - cosAngle * radius) + 15 * mScale, mTextTickPaint);
                    }
                }

                float radius = mCenterY - r1;
                float rBig = mCenterY - r3;
                float rSmall = mCenterY - r2;

                // 60 positions, 6° apart, using the same sin and −cos mapping as the numerals.
                for (int i = 0; i < 60; i++) {
                    float angle = (float) (i * Math.PI * 2 / 60);
                    float cosAngle = (float) Math.cos(angle);
                    float sinAngle = (float) Math.sin(angle);

                    // Every fifth position is a big tick, left out when numerals are shown. The
                    // others are small ticks.
                    if (i % 5 == 0) {
                        if (!mType2)
                            canvas.drawLine(mCenterX + sinAngle * radius, mCenterY - cosAngle * radius, mCenterX + sinAngle * rBig, mCenterY - cosAngle * rBig, mTickBigPaint);
                    } else {
                        // Small ticks are left out where the shortcut texts are drawn
                        if (mConfig.getShortcutHide() || i < 5 || (i > 10 && i < 20) || (i > 25 && i < 35) || (i > 40 && i < 50) || i > 55)
                            canvas.drawLine(mCenterX + sinAngle * rSmall, mCenterY - cosAngle * rSmall, mCenterX + sinAngle * rBig, mCenterY - cosAngle * rBig, mTickSmallPaint);
                    }
                }
            } else {
                if (mType2) {
                    float radius = mCenterX - 10f * mScale;

                    float yOffset = 4f * mScale;

                    // 6
                    canvas.drawText("6", mCenterX, mHeight - yOffset, mTextTickPaint);

                    // 5
                    // The constants in this block are radian multiples of 30°, from 0.5235988
                    // (π/6) to 5.7595863 (11π/6). On the top and bottom edges, x is offset by
                    // tan(angle)·radius. For example, "5" sits tan 30° × radius ≈ 0.577 × radius
                    // right of center.
                    float x1 = (float) Math.tan(0.5235988f) * radius + mCenterX;
                    canvas.drawText("5", x1 - yOffset, mCenterY + radius, mTextTickPaint);

                    float yOffset2 = 8f * mScale;

                    // 4
                    float tangent = (float) Math.tan(1.0471976f);
                    // x1 holds a y coordinate here. On the right edge, the "4" sits radius / tan
                    // 60° ≈ 0.577 × radius below center.
                    x1 = (radius / tangent) + mCenterY;
                    canvas.drawText("4", mWidth - 20f * mScale, x1 + yOffset2, mTextTickPaint);

                    // 3
                    float yOffset3 = 12f * mScale;
                    canvas.drawText("3", (mWidth - 20f * mScale), mCenterY + yOffset3, mTextTickPaint);

                    // 2
                    tangent = (float) Math.tan(2.0943952f);
                    // tan 120° is negative, so the "2" sits 0.577 × radius above center on the
                    // right edge.
                    x1 = (radius / tangent) + mCenterY;
                    float yOffset4 = 12f * mScale;

                    canvas.drawText("2", (mWidth - 20f * mScale), x1 + yOffset4, mTextTickPaint);

                    // 1
                    float yOffset5 = 22f * mScale;
                    // tan 150° ≈ −0.577, and multiplying by −radius puts the "1" 0.577 × radius
                    // right of center near the top.
                    canvas.drawText("1", (float) Math.tan(2.6179938f) * -radius + mCenterX - yOffset, (-radius) + mCenterY + yOffset5, mTextTickPaint);

                    // 12
                    canvas.drawText("12", mCenterX, mCenterY - radius + yOffset5, mTextTickPaint);

                    // 11
                    canvas.drawText("11", (float) Math.tan(3.6651914f) * -radius + mCenterX + yOffset, (-radius) + mCenterY + yOffset5, mTextTickPaint);

                    // 8
                    tangent = (float) Math.tan(4.1887903f);
                    // tan 240° ≈ 1.732, so the "8" sits 0.577 × radius below center on the left
                    // edge.
                    x1 = (radius / tangent) + mCenterY;
                    float yOffset7 = 4f * mScale;
                    canvas.drawText("8", 20f * mScale, x1 + yOffset7, mTextTickPaint);

                    // 9
                    canvas.drawText("9", 20f * mScale, mCenterY + yOffset3, mTextTickPaint);

                    // 10
                    tangent = (float) Math.tan(5.2359877f);
                    // tan 300° ≈ −1.732, so the "10" sits 0.577 × radius above center on the left
                    // edge.
                    x1 = (radius / tangent) + mCenterY;
                    float yOffset8 = 12f * mScale;
                    canvas.drawText("10", 20f * mScale, x1 + yOffset8, mTextTickPaint);

                    // 7
                    canvas.drawText("7", (float) Math.tan(5.7595863f) * radius + mCenterX + yOffset, mCenterY + radius, mTextTickPaint);
                }

                // Same inset radii as the round dial, measured from the vertical center toward the
                // top edge.
                float r4 = mCenterY - r1;
                float r5 = mCenterY - r3;
                float r7 = mCenterY - r2;

                canvas.save();

                // Draw one side of the square dial, then rotate for the next one
                for (int j = 0; j < 4; j++) {
                    // Fifteen ticks per side, from −42° to +42°, times four sides gives 60. Each
                    // tick is projected onto horizontal lines with tan, so at i = 5 (30°) it sits
                    // tan 30° × r5 right of center.
                    for (int i = -7; i < 8; i++) {
                        float angle = (float) (i * Math.PI * 2 / 60);
                        float tempBig = (float) Math.tan(angle) * r5;
                        // In Java, −5 % 5 is 0, so the big ticks on each side are at −5, 0 and 5.
                        // Unlike the round dial, no small ticks are skipped around the shortcut
                        // texts.
                        if (i % 5 == 0) {
                            if (!mType2)
                                canvas.drawLine(mCenterX + tempBig, mCenterY - r5, mCenterX + (float) Math.tan(angle) * r4, mCenterY - r4, mTickBigPaint);
                        } else {
                            canvas.drawLine(mCenterX + tempBig, mCenterY - r5, mCenterX + (float) Math.tan(angle) * r7, mCenterY - r7, mTickSmallPaint);
                        }
                    }
                    // After each side, the canvas turns 90° around the center, so the same
                    // top-edge code draws the right, bottom and left sides in turn.
                    canvas.rotate(90, mCenterX, mCenterY);
                }

                canvas.restore();
            }
        }
        // The caller owns the bitmap; drawNow caches it and recycles it later through the
        // needGenerate methods.
        return bitmap;
    }
}
