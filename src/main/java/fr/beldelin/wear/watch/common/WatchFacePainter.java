/*
 * Renders a hybrid watch face onto a Canvas: a cached background bitmap, a digital time and date
 * block on the right, second dots, two battery readouts, three complications, four corner shortcut
 * labels, a locker icon and bitmap hands. Positions are written for a 600-unit-wide face and
 * multiplied by mScale, while text sizes scale by width/320. The constructor loads resources,
 * builds every Paint and creates the interactive areas; changeSurface and setRound then make the
 * scaled bitmaps and place the areas, and drawNow needs both to have run because it draws bitmaps
 * only they create. updateUiForKey and updateForAmbientMode recolor the shared Paints, switching
 * to ambient colors when ambient mode is on and getAmbientFull() is not 2. Composed backgrounds
 * are built lazily by generateBackground and kept until needGenerateBackgroundAmbient or
 * needGenerateBackgroundInteractive drops them, so changes to anything drawn there show only after
 * that.
 */
package fr.beldelin.wear.watch.common;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import fr.beldelin.wear.watch.framework.AbstractWatchFacePainter;
import fr.beldelin.wear.watch.framework.PathGiver;
import fr.beldelin.wear.watch.framework.bridge.BridgeBattery;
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
 * All drawing state lives in the Paint and Bitmap fields below; the set*Color helpers mutate those
 * Paints in place, so every later draw call picks up the new colors without the Paints being
 * rebuilt.
 */
public class WatchFacePainter extends AbstractWatchFacePainter {
    private final static String TAG = "WatchFacePainter";

    /**
     * Dial ids handed to newComplication for the three complications created in the constructor.
     */
    public final static int RIGHT_DIAL_COMPLICATION=2;
    public final static int CENTER_DIAL_COMPLICATION=1;
    public final static int LEFT_DIAL_COMPLICATION=0;
    /**
     * Touch-area size handed to every setAreaParameters call, together with mScale.
     */
    public final static int TOUCH_AREA_SIZE=40;
    /**
     * Icon factor used by every area except the locker, which is given 0.8f in changeSurface.
     */
    public final static float ICON_FACTOR=0.5f;
    /**
     * These two sizes go only to the three complications' setAreaParameters calls.
     */
    public final static float WIDGET_FULL_PICTURE_SIZE=106.0f;
    public final static float WIDGET_RANGE_COMPLICATION_SIZE=53.0f;

    /**
     * Loaded once from the APK assets in the constructor; the text Paints hold references to them,
     * and updateForAmbientMode swaps three Paints between the Black and Regular Orbitron faces.
     */
    private Typeface mRobotoRegularFont;
    private Typeface mRobotoBoldFont;
    private Typeface mOrbitronBlackFont;
    private Typeface mOrbitronMediumFont;
    private Typeface mOrbitronRegularFont;
    /**
     * Fill for the whole background rectangle in generateBackground; setBgPlainColor sets it to
     * black in ambient and to mBgPlainColor otherwise.
     */
    private Paint mBackgroundPaint;
    /**
     * Draws the background image; setBgBlenderColor gives it an OVERLAY filter unless the blend
     * color is white.
     */
    private Paint mBlenderBgPaint;
    /**
     * Draws the untinted hand layers; in ambient it gets a LightingColorFilter with mAmbientColor,
     * removed again when leaving ambient.
     */
    private Paint mNeedlesPaint;
    /**
     * Draws the B hand layers multiplied by mElementsColor (or mAmbientColor in ambient).
     */
    private Paint mNeedlesColoredPaint;
    /**
     * Tints the digital backplate by mInteractiveColor; setBgColor removes the filter in ambient.
     */
    private Paint mBackgroundDigitalPaint;
    private Paint mTickSmallPaint;
    private Paint mTickVerySmallPaint;
    private Paint mTickCadranVerySmallPaint;
    private Paint mTickCadranSmallPaint;
    private Paint mTickCadranBigPaint;
    private Paint mWidgetTextPaint;
    private Paint mWidget2TextPaint;
    private Paint mCadranTextPaint;
    private Paint mTextBatteryPaint;
    private Paint mDigitalHourPaint;
    private Paint mDigitalMinutesPaint;
    private Paint mDigitalSecondsPaint;
    private Paint mTwelveTipsPaint;
    private Paint mWidgetPicPaint;
    private Paint mBattPicPaint;
    private Paint mWidget2PicPaint;
    private Paint mDatePaint;
    private Paint mDate2Paint;
    private Paint mDayPaint;
    private Paint mTzPaint;
    private Paint mTitlePaint;
    private Paint mSecondTitlePaint;
    private Paint mShortcutPaint;
    private Paint mSecondPaint;

    /**
     * Interactive areas created in the constructor; changeSurface places the widgets, toggle and
     * locker, and setRound places the four shortcuts.
     */
    public InteractiveAreaWidget mWBatteryWatch;
    public InteractiveAreaWidget mWBatteryMobile;
    public InteractiveAreaWidget mWidgetLeft;
    public InteractiveAreaWidget mWidgetCenter;
    public InteractiveAreaWidget mWidgetRight;
    public InteractiveAreaShortcut mShortcutTLeft;
    public InteractiveAreaShortcut mShortcutTRight;
    public InteractiveAreaShortcut mShortcutBLeft;
    public InteractiveAreaShortcut mShortcutBRight;
    public InteractiveAreaToggle mToggle;
    public InteractiveAreaLocker mLocker;

    /**
     * Index into R.array.bg_arrays for the background image; it starts at 1, so the first entry is
     * not the default.
     */
    private int mBgIdx=1;
    /**
     * When true, generateBackground skips the background image and only the plain fill from
     * mBackgroundPaint remains.
     */
    private boolean mBgIsPlainColor=false;
    private int mBgPlainColor=Color.BLACK;
    /**
     * Set by updateUiForKey when the index changes; generateBackground then recycles
     * mBgScaledBitmap, reloads it from the new index and clears the flag.
     */
    private boolean mNeedRecycleBg=false;
    /**
     * Read each frame in drawNow; when false the seconds2 bitmap is drawn in place of the rotating
     * second hand.
     */
    private boolean mDisplaySecondHands=true;

    /**
     * Each hand comes as several layers drawn on top of each other: plain, B (tinted through
     * mNeedlesColoredPaint), C, and Sh (a shadow drawn 5 units down and right); A layers are used
     * in ambient. Source bitmaps load in the constructor, scaled copies are rebuilt in
     * changeSurface.
     */
    private Bitmap mHoursBitmap, mHoursScaledBitmap;
    private Bitmap mMinutesBitmap, mMinutesScaledBitmap;
    private Bitmap mHoursABitmap, mHoursAScaledBitmap;
    private Bitmap mMinutesABitmap, mMinutesAScaledBitmap;
    private Bitmap mHoursBBitmap, mHoursBScaledBitmap;
    private Bitmap mMinutesBBitmap, mMinutesBScaledBitmap;
    private Bitmap mHoursCBitmap, mHoursCScaledBitmap;
    private Bitmap mMinutesCBitmap, mMinutesCScaledBitmap;
    private Bitmap mSecondsBitmap, mSecondsScaledBitmap;
    private Bitmap mHoursShBitmap, mHoursShScaledBitmap;
    private Bitmap mMinutesShBitmap, mMinutesShScaledBitmap;
    private Bitmap mSecondsShBitmap, mSecondsShScaledBitmap;
    private Bitmap mSecondsABitmap, mSecondsAScaledBitmap;
    private Bitmap mSecondsBBitmap, mSecondsBScaledBitmap;
    private Bitmap mSecondsCBitmap, mSecondsCScaledBitmap;
    private Bitmap mSeconds2Bitmap, mSeconds2ScaledBitmap;
    /**
     * Drawn centered on the face in generateBackground through mWidget2PicPaint, so it follows the
     * digital text color.
     */
    private Bitmap mBgTimeBitmap;
    private Bitmap mBgTimeScaledBitmap;
    /**
     * Small icons beside the watch and phone battery text, built in changeSurface.
     */
    private Bitmap mWatchSmallScaledBitmap;
    private Bitmap mPhoneSmallScaledBitmap;
    /**
     * These seven scaled bitmaps are created only in setRound, from round or square drawables
     * depending on mIsRound.
     */
    private Bitmap mBgOverlayScaledBitmap;
    private Bitmap mBgAmbScaledBitmap;
    private Bitmap mBgDigitScaledBitmap;
    private Bitmap mBgScaledBitmap;
    private Bitmap mBattWOverlayScaledBitmap;
    private Bitmap mBattMOverlayScaledBitmap;
    private Bitmap mTwelveBgScaledBitmap;
    private Bitmap mTwelveOffBgScaledBitmap;
    /**
     * Cached full-surface backgrounds; null means drawNow regenerates the matching one on its next
     * call.
     */
    private Bitmap mGenBgAmbient;
    private Bitmap mGenBgInteractive;

    /**
     * Configurable colors: mInteractiveColor tints the digital backplate and AM/PM text,
     * mElementsColor the tinted hand layers, ticks and second dots, mWidgetsColor the complication
     * icons and text, mDigitalTextColor the digital time, date and sub-dial.
     */
    private int mInteractiveColor;
    private int mElementsColor;
    private int mInteractiveBlendBgColor;
    private int mWidgetsColor;
    private int mDigitalTextColor;
    /**
     * Paints handed to the complications' display calls; the uncolored one keeps the same RGB but
     * its alpha is masked with 0x88.
     */
    private Paint mTickColoredBattBigPaint, mTickUnColoredBattBigPaint;

    /**
     * Loads every hand bitmap and font, builds all Paints from the initial colors, and creates the
     * battery widgets, the three complications, the four shortcuts, the toggle and the locker. No
     * sizes are set here: stroke widths and text sizes stay at defaults until changeSurface runs.
     */
    @SuppressWarnings("deprecation")
    public WatchFacePainter(Context context, final IInteractiveAreaUser engine, PathGiver pathGiver, BridgeConfig bridgeConfig, boolean isCompli) {
        super(context, bridgeConfig, isCompli);

        // Formatter ids 18 and 1 are the numbers given to the watch and phone battery widgets
        // below and print one value; ids 0 and 10 combine two values.
        mWidgetFormatter.addFormatter(1,"%s");
        mWidgetFormatter.addFormatter(18,"%s");
        mWidgetFormatter.addFormatter(0,"%s°%s");
        mWidgetFormatter.addFormatter(10,"%s%s");

        // Load hand bitmaps.
        Resources resources = mContext.getResources();

        // Every drawable must be a BitmapDrawable, or the cast throws ClassCastException.
        mHoursBitmap = ((BitmapDrawable)resources.getDrawable(R.drawable.hour1)).getBitmap();
        mMinutesBitmap = ((BitmapDrawable)resources.getDrawable(R.drawable.minute1)).getBitmap();
        mHoursABitmap = ((BitmapDrawable)resources.getDrawable(R.drawable.hour1a)).getBitmap();
        mMinutesABitmap = ((BitmapDrawable)resources.getDrawable(R.drawable.minute1a)).getBitmap();
        mHoursBBitmap = ((BitmapDrawable)resources.getDrawable(R.drawable.hour1b)).getBitmap();
        mMinutesBBitmap = ((BitmapDrawable)resources.getDrawable(R.drawable.minute1b)).getBitmap();
        mHoursCBitmap = ((BitmapDrawable)resources.getDrawable(R.drawable.hour1c)).getBitmap();
        mMinutesCBitmap = ((BitmapDrawable)resources.getDrawable(R.drawable.minute1c)).getBitmap();
        mSecondsBitmap = ((BitmapDrawable)resources.getDrawable(R.drawable.seconds1)).getBitmap();
        mHoursShBitmap = ((BitmapDrawable)resources.getDrawable(R.drawable.hour1sh)).getBitmap();
        mMinutesShBitmap = ((BitmapDrawable)resources.getDrawable(R.drawable.minute1sh)).getBitmap();
        mSecondsShBitmap = ((BitmapDrawable)resources.getDrawable(R.drawable.secondssh)).getBitmap();
        mSecondsABitmap = ((BitmapDrawable)resources.getDrawable(R.drawable.seconds1a)).getBitmap();
        mSecondsBBitmap = ((BitmapDrawable)resources.getDrawable(R.drawable.seconds1b)).getBitmap();
        mSecondsCBitmap = ((BitmapDrawable)resources.getDrawable(R.drawable.seconds1c)).getBitmap();
        mSeconds2Bitmap = ((BitmapDrawable)resources.getDrawable(R.drawable.seconds2)).getBitmap();
        mBgTimeBitmap = ((BitmapDrawable)resources.getDrawable(R.drawable.bgtime)).getBitmap();

        // Starting colors; updateUiForKey replaces them as configuration values arrive.
        mAmbientColor=Color.WHITE;
        mInteractiveColor=resources.getColor(R.color.cyan900_color_watch_background);
        mElementsColor=resources.getColor(R.color.added9);
        mInteractiveBlendBgColor=Color.WHITE;
        mWidgetsColor=Color.WHITE;
        mDigitalTextColor=resources.getColor(R.color.white);

        // Stroke width is left at the default here and set to 4 units in changeSurface.
        mTickColoredBattBigPaint = new Paint();
        mTickColoredBattBigPaint.setAntiAlias(true);
        mTickColoredBattBigPaint.setStyle(Paint.Style.STROKE);
        mTickColoredBattBigPaint.setColor(mWidgetsColor);

        mTickUnColoredBattBigPaint = new Paint(mTickColoredBattBigPaint);
        // The AND keeps RGB and masks alpha: white 0xFFFFFFFF becomes 0x88FFFFFF, roughly 53
        // percent opacity; a color whose alpha is already below 0x88 only loses bits.
        mTickUnColoredBattBigPaint.setColor(mWidgetsColor&0x88ffffff);

        mRobotoRegularFont = Typeface.createFromAsset(resources.getAssets(), "Roboto-Regular.ttf");
        mRobotoBoldFont = Typeface.createFromAsset(resources.getAssets(), "Roboto-Bold.ttf");
        mOrbitronBlackFont = Typeface.createFromAsset(resources.getAssets(), "Orbitron-Black.ttf");
        mOrbitronMediumFont = Typeface.createFromAsset(resources.getAssets(), "Orbitron-Medium.ttf");
        mOrbitronRegularFont = Typeface.createFromAsset(resources.getAssets(), "Orbitron-Regular.ttf");

        mBackgroundPaint = new Paint();
        mBackgroundPaint.setAntiAlias(true);

        mBlenderBgPaint = new Paint();
        mBlenderBgPaint.setFilterBitmap(true);

        mNeedlesPaint = new Paint();
        mNeedlesPaint.setAntiAlias(true);
        mNeedlesPaint.setFilterBitmap(true);

        // LightingColorFilter with add 0 multiplies each RGB channel by the filter color, so white
        // pixels turn into mElementsColor and black stays black; a mid-gray 0x808080 under red
        // 0xFF0000 becomes 0x800000.
        mNeedlesColoredPaint = new Paint();
        mNeedlesColoredPaint.setAntiAlias(true);
        mNeedlesColoredPaint.setFilterBitmap(true);
        LightingColorFilter colorFilter = new LightingColorFilter(mElementsColor, 0);
        mNeedlesColoredPaint.setColorFilter(colorFilter);

        mBackgroundDigitalPaint = new Paint();
        mBackgroundDigitalPaint.setFilterBitmap(true);
        colorFilter = new LightingColorFilter(mInteractiveColor, 0);
        mBackgroundDigitalPaint.setColorFilter(colorFilter);

        // Stroke widths for all tick Paints are scaled in changeSurface.
        mTickSmallPaint = new Paint();
        mTickSmallPaint.setColor(mElementsColor);
        mTickSmallPaint.setAntiAlias(true);
        mTickSmallPaint.setStyle(Paint.Style.STROKE);

        // The copy constructor carries over color, anti-alias and STROKE style, so only the color
        // changes.
        mTickVerySmallPaint = new Paint(mTickSmallPaint);
        mTickVerySmallPaint.setColor(Color.LTGRAY);

        // FILL style matters only for drawCircle: displayCadran draws its center circle with
        // mTickCadranSmallPaint, so that circle comes out filled.
        mTickCadranVerySmallPaint = new Paint(mTickSmallPaint);
        mTickCadranVerySmallPaint.setColor(mDigitalTextColor);
        mTickCadranVerySmallPaint.setStyle(Paint.Style.FILL);

        mTickCadranSmallPaint = new Paint(mTickSmallPaint);
        mTickCadranSmallPaint.setColor(mDigitalTextColor);
        mTickCadranSmallPaint.setStyle(Paint.Style.FILL);

        mTickCadranBigPaint = new Paint();
        mTickCadranBigPaint.setColor(mElementsColor);
        mTickCadranBigPaint.setAntiAlias(true);
        mTickCadranBigPaint.setStyle(Paint.Style.STROKE);

        mWidgetTextPaint = new Paint();
        mWidgetTextPaint.setStyle(Paint.Style.FILL);
        mWidgetTextPaint.setColor(mWidgetsColor);
        mWidgetTextPaint.setAntiAlias(true);
        mWidgetTextPaint.setTypeface(mRobotoBoldFont);
        mWidgetTextPaint.setTextAlign(Paint.Align.CENTER);

        // Copy keeps the bold face and centered alignment; only the color differs, for the center
        // complication.
        mWidget2TextPaint = new Paint(mWidgetTextPaint);
        mWidget2TextPaint.setColor(mDigitalTextColor);

        // The sub-dial label Paint; its size comes from its own dimension in changeSurface.
        mCadranTextPaint = new Paint(mWidget2TextPaint);

        // Left-aligned because battery text is drawn starting at a fixed x of 190 units.
        mTextBatteryPaint = new Paint();
        mTextBatteryPaint.setStyle(Paint.Style.FILL);
        mTextBatteryPaint.setColor(mDigitalTextColor);
        mTextBatteryPaint.setAntiAlias(true);
        mTextBatteryPaint.setTextAlign(Paint.Align.LEFT);
        mTextBatteryPaint.setTypeface(mRobotoBoldFont);

        // All three digital Paints are left-aligned, since drawNow computes the x of each piece
        // from measured widths.
        mDigitalHourPaint = new Paint();
        mDigitalHourPaint.setStyle(Paint.Style.FILL);
        mDigitalHourPaint.setColor(mDigitalTextColor);
        mDigitalHourPaint.setAntiAlias(true);
        mDigitalHourPaint.setTextAlign(Paint.Align.LEFT);
        mDigitalHourPaint.setTypeface(mOrbitronBlackFont);

        mDigitalMinutesPaint = new Paint(mDigitalHourPaint);
        mDigitalMinutesPaint.setTextAlign(Paint.Align.LEFT);
        mDigitalMinutesPaint.setTypeface(mOrbitronBlackFont);

        mDigitalSecondsPaint = new Paint(mDigitalHourPaint);
        mDigitalSecondsPaint.setTextAlign(Paint.Align.LEFT);
        mDigitalSecondsPaint.setTypeface(mOrbitronMediumFont);

        // AM/PM labels; setBgColor keeps their color in step with the backplate tint.
        mTwelveTipsPaint = new Paint();
        mTwelveTipsPaint.setStyle(Paint.Style.FILL);
        mTwelveTipsPaint.setColor(mInteractiveColor);
        mTwelveTipsPaint.setAntiAlias(true);
        mTwelveTipsPaint.setTextAlign(Paint.Align.CENTER);
        mTwelveTipsPaint.setTypeface(mOrbitronBlackFont);

        // One filter object is shared by mWidgetPicPaint and mBattPicPaint; setWidgetsColor later
        // gives both a new shared filter.
        colorFilter = new LightingColorFilter(mWidgetsColor, 0);

        mWidgetPicPaint = new Paint();
        mWidgetPicPaint.setFilterBitmap(true);
        mWidgetPicPaint.setColorFilter(colorFilter);

        mBattPicPaint = new Paint();
        mBattPicPaint.setFilterBitmap(true);
        mBattPicPaint.setColorFilter(colorFilter);

        // Tints pictures that follow the digital text color: AM/PM backplates, battery icons,
        // bgtime and the center complication.
        colorFilter = new LightingColorFilter(mDigitalTextColor, 0);

        mWidget2PicPaint = new Paint();
        mWidget2PicPaint.setFilterBitmap(true);
        mWidget2PicPaint.setColorFilter(colorFilter);

        mDatePaint = new Paint();
        mDatePaint.setStyle(Paint.Style.FILL);
        mDatePaint.setColor(mDigitalTextColor);
        mDatePaint.setAntiAlias(true);
        mDatePaint.setTextAlign(Paint.Align.CENTER);
        mDatePaint.setTypeface(mOrbitronRegularFont);

        // Same settings as mDatePaint; changeSurface gives it a separate text size.
        mDate2Paint = new Paint(mDatePaint);

        mDayPaint = new Paint(mDate2Paint);
        mDayPaint.setTypeface(mOrbitronBlackFont);

        mTzPaint = new Paint(mDatePaint);
        mTzPaint.setTextAlign(Paint.Align.CENTER);

        // Gray title Paints; mShortcutPaint switches to mAmbientColor in ambient and back to gray
        // afterwards.
        mTitlePaint = new Paint();
        mTitlePaint.setStyle(Paint.Style.FILL);
        mTitlePaint.setColor(Color.GRAY);
        mTitlePaint.setAntiAlias(true);
        mTitlePaint.setTextAlign(Paint.Align.CENTER);
        mTitlePaint.setTypeface(mRobotoBoldFont);

        mSecondTitlePaint = new Paint(mTitlePaint);

        mShortcutPaint = new Paint(mTitlePaint);

        // Second dots use the elements color at reduced alpha, as in mTickUnColoredBattBigPaint.
        mSecondPaint = new Paint();
        mSecondPaint.setColor(mElementsColor&0x88ffffff);
        mSecondPaint.setAntiAlias(true);
        mSecondPaint.setStyle(Paint.Style.FILL);

        // Battery widgets get their range bitmaps from typed arrays; getBitmapBattery in drawNow
        // reads from them.
        mWBatteryWatch = newWidget(engine, "BATT_WATCH", 18, pathGiver);
        ((BridgeBattery)mWBatteryWatch.getBridgeData()).setBitmapArray(resources.obtainTypedArray(R.array.battw_arrays));

        mWBatteryMobile = newWidget(engine, "BATT_MOBILE", 1, pathGiver);
        ((BridgeBattery)mWBatteryMobile.getBridgeData()).setBitmapArray(resources.obtainTypedArray(R.array.battm_arrays));

        // The numbers 0, 7 and 11 are the widget types passed as num before configuration arrives;
        // updateUiForKey changes them through setType.
        mWidgetLeft=newComplication(engine, WatchFaceConfig.KEY_WIDGET_LEFT, 0, LEFT_DIAL_COMPLICATION, pathGiver);
        mWidgetCenter=newComplication(engine, WatchFaceConfig.KEY_WIDGET_CENTER, 7, CENTER_DIAL_COMPLICATION, pathGiver);
        mWidgetRight=newComplication(engine, WatchFaceConfig.KEY_WIDGET_RIGHT, 11, RIGHT_DIAL_COMPLICATION, pathGiver);
        // Each shortcut is tied to its configuration key and a custom-value preference key; the
        // last argument is its starting type, replaced by setType in updateUiForKey.
        mShortcutTLeft=newShortcut(WatchFaceConfig.KEY_SHORTCUT_TLEFT,"CUSTOM_SHORTCUT_VALUE0",0);
        mShortcutTRight=newShortcut(WatchFaceConfig.KEY_SHORTCUT_TRIGHT,"CUSTOM_SHORTCUT_VALUE1",4);
        mShortcutBLeft=newShortcut(WatchFaceConfig.KEY_SHORTCUT_BLEFT,"CUSTOM_SHORTCUT_VALUE2",3);
        mShortcutBRight=newShortcut(WatchFaceConfig.KEY_SHORTCUT_BRIGHT,"CUSTOM_SHORTCUT_VALUE3",8);

        // When mToggle.get() is true, drawNow returns before drawing any hands.
        mToggle=new InteractiveAreaToggle(mContext, "KEY_TOGGLE");
        mLocker=new InteractiveAreaLocker(mContext, "KEY_LOCKER");
    }

    /**
     * Factory hooks so a subclass can supply its own area types; here both build a plain
     * InteractiveAreaWidget from key and num.
     */
    protected InteractiveAreaWidget newComplication(IInteractiveAreaUser engine, String key, int num, int dialId, PathGiver pathGiver) {
        return new InteractiveAreaWidget(mContext, engine, key, num, pathGiver);
    }

    protected InteractiveAreaWidget newWidget(IInteractiveAreaUser engine, String key, int num, PathGiver pathGiver) {
        return new InteractiveAreaWidget(mContext, engine, key, num, pathGiver);
    }

    /**
     * Factory hook for shortcuts, same pattern as newComplication.
     */
    protected InteractiveAreaShortcut newShortcut(String id,String prefKey, int type) {
        return new InteractiveAreaShortcut(mContext, id, prefKey, type);
    }

    /**
     * Casting before dividing keeps the fraction: a 454 px surface gives 454/600 = 0.7567, a 320
     * px surface 0.5333.
     */
    @Override
    protected float getScale() {
        return (float) mWidth / 600;
    }

    /**
     * Recomputes everything that depends on surface size: area positions, scaled hand and icon
     * bitmaps, the background image, stroke widths and text sizes.
     */
    @Override
    public void changeSurface() {
        Resources resources = mContext.getResources();

        // Locker at (390, 440) design units, scaled to pixels.
        mLocker.setAreaParameters(390.0f*mScale, 440.0f*mScale, mScale, TOUCH_AREA_SIZE, 0.8f);

        // The toggle uses the surface center in pixels directly, so mScale is not applied to its
        // position.
        mToggle.setAreaParameters(mWidth/2,  mHeight/2, mScale, TOUCH_AREA_SIZE, ICON_FACTOR);

        // These centers match the draw positions in drawNow: battery text at y 219 and 394 units,
        // picture at x 123.
        mWBatteryMobile.setAreaParameters(192.0f*mScale, 430.0f*mScale, mScale, TOUCH_AREA_SIZE, ICON_FACTOR);

        mWBatteryWatch.setAreaParameters(192.0f*mScale, 170.0f*mScale, mScale, TOUCH_AREA_SIZE, ICON_FACTOR);

        // Going by coordinates, mWidgetLeft sits above the face center at (300, 175), mWidgetRight
        // below it at (300, 424), and mWidgetCenter left of it at (180, 300), where the sub-dial
        // appears when it is empty.
        mWidgetLeft.setAreaParameters(300.0f*mScale, 175.0f*mScale, mScale, TOUCH_AREA_SIZE, ICON_FACTOR, WIDGET_FULL_PICTURE_SIZE, WIDGET_RANGE_COMPLICATION_SIZE);
        mWidgetCenter.setAreaParameters(180.0f*mScale, 300.0f*mScale, mScale, TOUCH_AREA_SIZE, ICON_FACTOR, WIDGET_FULL_PICTURE_SIZE, WIDGET_RANGE_COMPLICATION_SIZE);
        mWidgetRight.setAreaParameters(300.0f*mScale, 424.0f*mScale, mScale, TOUCH_AREA_SIZE, ICON_FACTOR, WIDGET_FULL_PICTURE_SIZE, WIDGET_RANGE_COMPLICATION_SIZE);

        // The same icon offsets apply to all three complications.
        mWidgetLeft.setIconDisplayOffset(0,-25,0,35);
        mWidgetCenter.setIconDisplayOffset(0,-25,0,35);
        mWidgetRight.setIconDisplayOffset(0,-25,0,35);

        // Sizes truncate to int: a 100 px source at scale 0.7567 becomes 75 px.
        mHoursScaledBitmap = Bitmap.createScaledBitmap(mHoursBitmap, (int) (mHoursBitmap.getWidth() * mScale), (int) (mHoursBitmap.getHeight() * mScale), true);
        mHoursAScaledBitmap = Bitmap.createScaledBitmap(mHoursABitmap, (int) (mHoursABitmap.getWidth() * mScale), (int) (mHoursABitmap.getHeight() * mScale), true);
        mHoursBScaledBitmap = Bitmap.createScaledBitmap(mHoursBBitmap, (int) (mHoursBBitmap.getWidth() * mScale), (int) (mHoursBBitmap.getHeight() * mScale), true);
        mHoursCScaledBitmap = Bitmap.createScaledBitmap(mHoursCBitmap, (int) (mHoursCBitmap.getWidth() * mScale), (int) (mHoursCBitmap.getHeight() * mScale), true);
        mHoursShScaledBitmap = Bitmap.createScaledBitmap(mHoursShBitmap, (int) (mHoursShBitmap.getWidth() * mScale), (int) (mHoursShBitmap.getHeight() * mScale), true);
        mMinutesScaledBitmap = Bitmap.createScaledBitmap(mMinutesBitmap, (int) (mMinutesBitmap.getWidth() * mScale), (int) (mMinutesBitmap.getHeight() * mScale), true);
        mMinutesAScaledBitmap = Bitmap.createScaledBitmap(mMinutesABitmap, (int) (mMinutesABitmap.getWidth() * mScale), (int) (mMinutesABitmap.getHeight() * mScale), true);
        mMinutesBScaledBitmap = Bitmap.createScaledBitmap(mMinutesBBitmap, (int) (mMinutesBBitmap.getWidth() * mScale), (int) (mMinutesBBitmap.getHeight() * mScale), true);
        mMinutesCScaledBitmap = Bitmap.createScaledBitmap(mMinutesCBitmap, (int) (mMinutesCBitmap.getWidth() * mScale), (int) (mMinutesCBitmap.getHeight() * mScale), true);
        mMinutesShScaledBitmap = Bitmap.createScaledBitmap(mMinutesShBitmap, (int) (mMinutesShBitmap.getWidth() * mScale), (int) (mMinutesShBitmap.getHeight() * mScale), true);
        mSecondsScaledBitmap = Bitmap.createScaledBitmap(mSecondsBitmap, (int) (mSecondsBitmap.getWidth() * mScale), (int) (mSecondsBitmap.getHeight() * mScale), true);
        mSecondsShScaledBitmap = Bitmap.createScaledBitmap(mSecondsShBitmap, (int) (mSecondsShBitmap.getWidth() * mScale), (int) (mSecondsShBitmap.getHeight() * mScale), true);
        mSecondsAScaledBitmap = Bitmap.createScaledBitmap(mSecondsABitmap, (int) (mSecondsABitmap.getWidth() * mScale), (int) (mSecondsABitmap.getHeight() * mScale), true);
        mSecondsBScaledBitmap = Bitmap.createScaledBitmap(mSecondsBBitmap, (int) (mSecondsBBitmap.getWidth() * mScale), (int) (mSecondsBBitmap.getHeight() * mScale), true);
        mSecondsCScaledBitmap = Bitmap.createScaledBitmap(mSecondsCBitmap, (int) (mSecondsCBitmap.getWidth() * mScale), (int) (mSecondsCBitmap.getHeight() * mScale), true);
        mSeconds2ScaledBitmap = Bitmap.createScaledBitmap(mSeconds2Bitmap, (int) (mSeconds2Bitmap.getWidth() * mScale), (int) (mSeconds2Bitmap.getHeight() * mScale), true);
        mBgTimeScaledBitmap = Bitmap.createScaledBitmap(mBgTimeBitmap, (int) (mBgTimeBitmap.getWidth() * mScale), (int) (mBgTimeBitmap.getHeight() * mScale), true);

        // Loaded here rather than in the constructor; only the scaled copies are kept.
        Bitmap phoneBitmap = ((BitmapDrawable)resources.getDrawable(R.drawable.smallphone)).getBitmap();
        Bitmap watchBitmap = ((BitmapDrawable)resources.getDrawable(R.drawable.smallwatch)).getBitmap();
        mWatchSmallScaledBitmap = Bitmap.createScaledBitmap(watchBitmap, (int) (watchBitmap.getWidth() * mScale), (int) (watchBitmap.getHeight() * mScale), true);
        mPhoneSmallScaledBitmap = Bitmap.createScaledBitmap(phoneBitmap, (int) (phoneBitmap.getWidth() * mScale), (int) (phoneBitmap.getHeight() * mScale), true);

        // The TypedArray is recycled right after getDrawable, as the Android API expects; the
        // bitmap itself stays valid.
        TypedArray BGImgs = mContext.getResources().obtainTypedArray(R.array.bg_arrays);
        BitmapDrawable bg=(BitmapDrawable)BGImgs.getDrawable(mBgIdx);
        BGImgs.recycle();
        Bitmap bgBitmap=bg.getBitmap();

        mBgScaledBitmap = Bitmap.createScaledBitmap(bgBitmap, (int) (bgBitmap.getWidth() * mScale), (int) (bgBitmap.getHeight() * mScale), true);

        // Stroke widths scale with mScale: the sub-dial seconds hand is 6 units thick, scaled to
        // 4.5 px at scale 0.75.
        mTickCadranBigPaint.setStrokeWidth(6.0f*mScale);
        mTickSmallPaint.setStrokeWidth(2.0f*mScale);
        mTickCadranSmallPaint.setStrokeWidth(2.0f*mScale);
        mTickVerySmallPaint.setStrokeWidth(1.0f*mScale);
        mTickCadranVerySmallPaint.setStrokeWidth(1.0f*mScale);
        mTickColoredBattBigPaint.setStrokeWidth(4.0f*mScale);
        mTickUnColoredBattBigPaint.setStrokeWidth(4.0f*mScale);

        mSecondPaint.setStrokeWidth(10.0f*mScale);

        // Text sizes scale by width/320 instead of mScale: at 320 px the dimension values apply
        // unchanged, at 400 px they grow by 1.25.
        float ratio=mWidth/320.0f;

        Logger.d(TAG,"changeSurface: ratio = "+ratio);

        mTwelveTipsPaint.setTextSize(resources.getDimension(R.dimen.mTwelveTipsPaint)*ratio);
        mDigitalSecondsPaint.setTextSize(resources.getDimension(R.dimen.mDigitalSecondsPaint)*ratio);
        mTextBatteryPaint.setTextSize(resources.getDimension(R.dimen.mTextBatteryPaint)*ratio);
        mDigitalMinutesPaint.setTextSize(resources.getDimension(R.dimen.mDigitalMinutesPaint)*ratio);
        mDigitalHourPaint.setTextSize(resources.getDimension(R.dimen.mDigitalHourPaint)*ratio);
        mDatePaint.setTextSize(resources.getDimension(R.dimen.mDatePaint)*ratio);
        mDate2Paint.setTextSize(resources.getDimension(R.dimen.mDate2Paint)*ratio);
        mDayPaint.setTextSize(resources.getDimension(R.dimen.mDayPaint)*ratio);
        mTzPaint.setTextSize(resources.getDimension(R.dimen.mTzPaint)*ratio);
        mWidgetTextPaint.setTextSize(resources.getDimension(R.dimen.mWidgetTextPaint)*ratio);
        // Both widget text Paints share one dimension, so left/right and center complication text
        // stay the same size.
        mWidget2TextPaint.setTextSize(resources.getDimension(R.dimen.mWidgetTextPaint)*ratio);
        mCadranTextPaint.setTextSize(resources.getDimension(R.dimen.mCadranTextPaint)*ratio);
        mTitlePaint.setTextSize(resources.getDimension(R.dimen.mTitlePaint)*ratio);
        mSecondTitlePaint.setTextSize(resources.getDimension(R.dimen.mSecondTitlePaint)*ratio);
        mShortcutPaint.setTextSize(resources.getDimension(R.dimen.mShortcutPaint)*ratio);
    }

    /**
     * White means no blending, so the background image draws as is; any other color goes through a
     * PorterDuff OVERLAY filter. The interactive background cache is not dropped here, so the
     * change shows after the next needGenerateBackgroundInteractive.
     */
    private void setBgBlenderColor(){
        if(mInteractiveBlendBgColor == Color.WHITE)
        {
            mBlenderBgPaint.setColorFilter(null);
        } else {
            mBlenderBgPaint.setColorFilter(new PorterDuffColorFilter(mInteractiveBlendBgColor, PorterDuff.Mode.OVERLAY));
        }
    }

    /**
     * The test isInAmbientMode() && getAmbientFull()!=2 recurs in every color helper: when
     * getAmbientFull() is 2, ambient keeps the configured colors.
     */
    private void setBgColor(){
        if(isInAmbientMode() && mConfig.getAmbientFull()!=2) {
            mBackgroundDigitalPaint.setColorFilter(null);
            mTwelveTipsPaint.setColor(mAmbientColor);
        } else {
            LightingColorFilter colorFilter = new LightingColorFilter(mInteractiveColor, 0);
            mBackgroundDigitalPaint.setColorFilter(colorFilter);
            mTwelveTipsPaint.setColor(mInteractiveColor);
        }
    }

    /**
     * One filter object per call is built and handed to mWidget2PicPaint; the text Paints take the
     * raw color.
     */
    private void setDigitalTextColor(){
        if(isInAmbientMode() && mConfig.getAmbientFull()!=2) {
            LightingColorFilter colorFilter = new LightingColorFilter(mAmbientColor, 0);
            mDigitalSecondsPaint.setColor(mAmbientColor);
            mDigitalMinutesPaint.setColor(mAmbientColor);
            mDigitalHourPaint.setColor(mAmbientColor);
            mTzPaint.setColor(mAmbientColor);
            mTickCadranSmallPaint.setColor(mAmbientColor);
            mTickCadranVerySmallPaint.setColor(mAmbientColor);
            mTextBatteryPaint.setColor(mAmbientColor);
            mDayPaint.setColor(mAmbientColor);
            mDate2Paint.setColor(mAmbientColor);
            mDatePaint.setColor(mAmbientColor);
            mWidget2TextPaint.setColor(mAmbientColor);
            mCadranTextPaint.setColor(mAmbientColor);
            mWidget2PicPaint.setColorFilter(colorFilter);
        } else {
            LightingColorFilter colorFilter = new LightingColorFilter(mDigitalTextColor, 0);
            mDigitalSecondsPaint.setColor(mDigitalTextColor);
            mDigitalMinutesPaint.setColor(mDigitalTextColor);
            mDigitalHourPaint.setColor(mDigitalTextColor);
            mTzPaint.setColor(mDigitalTextColor);
            mTickCadranSmallPaint.setColor(mDigitalTextColor);
            mTickCadranVerySmallPaint.setColor(mDigitalTextColor);
            mTextBatteryPaint.setColor(mDigitalTextColor);
            mDayPaint.setColor(mDigitalTextColor);
            mDate2Paint.setColor(mDigitalTextColor);
            mDatePaint.setColor(mDigitalTextColor);
            mWidget2TextPaint.setColor(mDigitalTextColor);
            mCadranTextPaint.setColor(mDigitalTextColor);
            mWidget2PicPaint.setColorFilter(colorFilter);
        }
    }

    /**
     * Besides text and icons, this recolors the two battery range Paints, keeping the 0x88 alpha
     * mask on the uncolored one.
     */
    private void setWidgetsColor(){
        if(isInAmbientMode() && mConfig.getAmbientFull()!=2) {
            LightingColorFilter colorFilter = new LightingColorFilter(mAmbientColor, 0);
            mWidgetTextPaint.setColor(mAmbientColor);
            mWidgetPicPaint.setColorFilter(colorFilter);
            mBattPicPaint.setColorFilter(colorFilter);
            mTickColoredBattBigPaint.setColor(mAmbientColor);
            mTickUnColoredBattBigPaint.setColor(mAmbientColor&0x88ffffff);
        } else {
            LightingColorFilter colorFilter = new LightingColorFilter(mWidgetsColor, 0);
            mWidgetPicPaint.setColorFilter(colorFilter);
            mBattPicPaint.setColorFilter(colorFilter);
            mWidgetTextPaint.setColor(mWidgetsColor);
            mTickColoredBattBigPaint.setColor(mWidgetsColor);
            mTickUnColoredBattBigPaint.setColor(mWidgetsColor&0x88ffffff);
        }
    }

    /**
     * Covers the hand tint, second dots and the face and sub-dial tick strokes;
     * mTickVerySmallPaint is handled in updateForAmbientMode instead.
     */
    private void setElementsColor(){
        if(isInAmbientMode() && mConfig.getAmbientFull()!=2) {
            mSecondPaint.setColor(mAmbientColor&0x88ffffff);
            mTickSmallPaint.setColor(mAmbientColor);
            mTickCadranBigPaint.setColor(mAmbientColor);
            LightingColorFilter colorFilter = new LightingColorFilter(mAmbientColor, 0);
            mNeedlesColoredPaint.setColorFilter(colorFilter);
        } else {
            mSecondPaint.setColor(mElementsColor&0x88ffffff);
            LightingColorFilter colorFilter = new LightingColorFilter(mElementsColor, 0);
            mNeedlesColoredPaint.setColorFilter(colorFilter);
            mTickCadranBigPaint.setColor(mElementsColor);
            mTickSmallPaint.setColor(mElementsColor);
        }
    }

    /**
     * Plain background is forced black in ambient unless getAmbientFull() is 2.
     */
    private void setBgPlainColor(){
        if(isInAmbientMode() && mConfig.getAmbientFull()!=2) {
            mBackgroundPaint.setColor(Color.BLACK);
        } else {
            mBackgroundPaint.setColor(mBgPlainColor);
        }
    }

    /**
     * Returns true when this class handles the key, otherwise defers to the superclass. Color keys
     * rework Paints only when the value differs. Paints used inside generateBackground (plain,
     * blend, backplate, ticks) reach the screen only after the cached backgrounds are dropped,
     * since drawNow regenerates only when a cache is null.
     */
    @Override
    public boolean updateUiForKey(IInteractiveAreaUser engine, String key, int value)
    {
        if(key.equals(WatchFaceConfig.KEY_BACKGROUND_SW)) {
            // Only the value 1 selects plain color; any other value shows the image.
            mBgIsPlainColor = value==1;
            return true;
        } else if(key.equals(WatchFaceConfig.KEY_BACKGROUND_COL)) {
            if(value!=mBgPlainColor) {
                Logger.d(TAG,"updateUiForKey: mBgPlainColor value="+value);
                mBgPlainColor = value;
                setBgPlainColor();
            }
            return true;
        } else if(key.equals(WatchFaceConfig.KEY_BACKGROUND_IDX)) {
            // Only marks the image for reload; generateBackground performs it on its next run.
            if(mBgIdx!=value) {
                mBgIdx=value;
                mNeedRecycleBg=true;
                Logger.d(TAG,"updateUiForKey: Update Bg");
            }
            return true;
        } else if(key.equals(WatchFaceConfig.KEY_BG_COLOR)) {
            if(value!=mInteractiveColor) {
                Logger.d(TAG,"updateUiForKey: mInteractiveColor value="+value);
                mInteractiveColor = value;
                setBgColor();
            }
            return true;
        } else if(key.equals(WatchFaceConfig.KEY_DIGIT_TEXT_COLOR)) {
            if(value!=mDigitalTextColor) {
                Logger.d(TAG,"updateUiForKey: mDigitalTextColor value="+value);
                mDigitalTextColor = value;
                setDigitalTextColor();
            }
            return true;
        } else if(key.equals(WatchFaceConfig.KEY_WIDGETS_COLOR)) {
            if(value!=mWidgetsColor) {
                Logger.d(TAG,"updateUiForKey: mWidgetsColor value="+value);
                mWidgetsColor = value;
                setWidgetsColor();
            }
            return true;
        } else if(key.equals(WatchFaceConfig.KEY_ELEMENTS_COLOR)) {
            if(value!=mElementsColor) {
                Logger.d(TAG,"updateUiForKey: mElementsColor value="+value);
                mElementsColor = value;
                setElementsColor();
            }
            return true;
        } else if(key.equals(WatchFaceConfig.KEY_BG_BLEND_COLOR)) {
            if(value!=mInteractiveBlendBgColor) {
                Logger.d(TAG,"updateUiForKey: mInteractiveBlendBgColor value="+value);
                mInteractiveBlendBgColor = value;
                setBgBlenderColor();
            }
            return true;
        } else if(key.equals(WatchFaceConfig.KEY_SECOND_HAND)) {
            mDisplaySecondHands=value==1;
            return true;
        } else if(key.equals(WatchFaceConfig.KEY_SHORTCUT_TLEFT)) {
            // After a shortcut type changes, the engine recomputes the watch face style.
            mShortcutTLeft.setType(value);
            engine.computeWatchFaceStyle();
            return true;
        } else if(key.equals(WatchFaceConfig.KEY_SHORTCUT_TRIGHT)) {
            mShortcutTRight.setType(value);
            engine.computeWatchFaceStyle();
            return true;
        } else if(key.equals(WatchFaceConfig.KEY_SHORTCUT_BRIGHT)) {
            mShortcutBRight.setType(value);
            engine.computeWatchFaceStyle();
            return true;
        } else if(key.equals(WatchFaceConfig.KEY_SHORTCUT_BLEFT)) {
            mShortcutBLeft.setType(value);
            engine.computeWatchFaceStyle();
            return true;
        } else if(!mIsWidget) {
            if(key.equals(WatchFaceConfig.KEY_WIDGET_LEFT)) {
                mWidgetLeft.setType(value);
                return true;
            } else if(key.equals(WatchFaceConfig.KEY_WIDGET_CENTER)) {
                mWidgetCenter.setType(value);
                return true;
            } else if(key.equals(WatchFaceConfig.KEY_WIDGET_RIGHT)) {
                mWidgetRight.setType(value);
                return true;
            }
        }

        return super.updateUiForKey(engine,key, value);
    }

    /**
     * The set*Color helpers read isInAmbientMode(), not the argument, so the mode must already be
     * updated when this runs. Low-bit ambient turns off anti-aliasing. Burn-in swaps the hour,
     * minutes and day typeface to mOrbitronRegularFont. Leaving ambient always restores
     * mOrbitronBlackFont.
     */
    @Override
    public void updateForAmbientMode(boolean inAmbientMode) {
        // In ambient, colors switch to mAmbientColor through the helpers, and the untinted hand
        // layers are filtered to mAmbientColor as well.
        if (inAmbientMode) {
            setElementsColor();
            setWidgetsColor();
            setDigitalTextColor();
            setBgColor();
            setBgPlainColor();
            mShortcutPaint.setColor(mAmbientColor);
            mTickVerySmallPaint.setColor(mAmbientColor);
            LightingColorFilter colorFilter = new LightingColorFilter(mAmbientColor, 0);
            mNeedlesPaint.setColorFilter(colorFilter);
            if (mLowBitAmbient) {
                mTickColoredBattBigPaint.setAntiAlias(false);
                mTickUnColoredBattBigPaint.setAntiAlias(false);
                mTickCadranBigPaint.setAntiAlias(false);
                mBackgroundPaint.setAntiAlias(false);
                mWidgetTextPaint.setAntiAlias(false);
                mWidget2TextPaint.setAntiAlias(false);
                mCadranTextPaint.setAntiAlias(false);
                mWidgetPicPaint.setAntiAlias(false);
                mWidget2PicPaint.setAntiAlias(false);
                mTextBatteryPaint.setAntiAlias(false);
                mDigitalHourPaint.setAntiAlias(false);
                mDigitalMinutesPaint.setAntiAlias(false);
                mDigitalSecondsPaint.setAntiAlias(false);
                mTwelveTipsPaint.setAntiAlias(false);
                mDatePaint.setAntiAlias(false);
                mDate2Paint.setAntiAlias(false);
                mDayPaint.setAntiAlias(false);
                mTzPaint.setAntiAlias(false);
                mTitlePaint.setAntiAlias(false);
                mSecondTitlePaint.setAntiAlias(false);
                mShortcutPaint.setAntiAlias(false);
                mSecondPaint.setAntiAlias(false);
                mTickSmallPaint.setAntiAlias(false);
                mTickCadranSmallPaint.setAntiAlias(false);
                mTickVerySmallPaint.setAntiAlias(false);
                mTickCadranVerySmallPaint.setAntiAlias(false);
            }
            if (mBurnIn) {
                mDigitalHourPaint.setTypeface(mOrbitronRegularFont);
                mDigitalMinutesPaint.setTypeface(mOrbitronRegularFont);
                mDayPaint.setTypeface(mOrbitronRegularFont);
            }
        } else {
            // Helper calls run in a different order than in the ambient branch, but each touches
            // separate Paints, so the order has no effect.
            setElementsColor();
            setDigitalTextColor();
            setWidgetsColor();
            setBgColor();
            setBgPlainColor();
            // These two values repeat the constructor's initial colors for the shortcut and
            // very-small-tick Paints.
            mShortcutPaint.setColor(Color.GRAY);
            mTickVerySmallPaint.setColor(Color.LTGRAY);
            // Removing the filter draws the plain and C hand layers with their original pixels
            // again.
            mNeedlesPaint.setColorFilter(null);
            mTickColoredBattBigPaint.setAntiAlias(true);
            mTickUnColoredBattBigPaint.setAntiAlias(true);
            mTickCadranBigPaint.setAntiAlias(true);
            mBackgroundPaint.setAntiAlias(true);
            mWidgetTextPaint.setAntiAlias(true);
            mWidget2TextPaint.setAntiAlias(true);
            mCadranTextPaint.setAntiAlias(true);
            mWidgetPicPaint.setAntiAlias(true);
            mWidget2PicPaint.setAntiAlias(true);
            mTwelveTipsPaint.setAntiAlias(true);
            mDigitalSecondsPaint.setAntiAlias(true);
            mTextBatteryPaint.setAntiAlias(true);
            mDigitalHourPaint.setAntiAlias(true);
            mDigitalMinutesPaint.setAntiAlias(true);
            mDatePaint.setAntiAlias(true);
            mDate2Paint.setAntiAlias(true);
            mDayPaint.setAntiAlias(true);
            mTzPaint.setAntiAlias(true);
            mTitlePaint.setAntiAlias(true);
            mSecondTitlePaint.setAntiAlias(true);
            mShortcutPaint.setAntiAlias(true);
            mSecondPaint.setAntiAlias(true);
            mTickSmallPaint.setAntiAlias(true);
            mTickCadranSmallPaint.setAntiAlias(true);
            mTickVerySmallPaint.setAntiAlias(true);
            mTickCadranVerySmallPaint.setAntiAlias(true);
            mDigitalHourPaint.setTypeface(mOrbitronBlackFont);
            mDigitalMinutesPaint.setTypeface(mOrbitronBlackFont);
            mDayPaint.setTypeface(mOrbitronBlackFont);
        }
    }

    /**
     * Shortcuts sit 110 design units in from each corner on round faces and 79 on square ones,
     * mirrored with mWidth and mHeight: at 400 px and scale 0.6667 the round top-right center is
     * (400 - 73.3, 73.3) = (326.7, 73.3).
     */
    @Override
    public void setRound(boolean isRound) {
        super.setRound(isRound);

        if(isRound) {
            mShortcutTLeft.setAreaParameters(110.0f*mScale, 110.0f*mScale, mScale, TOUCH_AREA_SIZE, ICON_FACTOR);
            mShortcutTRight.setAreaParameters(mWidth-(110.0f*mScale), 110.0f*mScale, mScale, TOUCH_AREA_SIZE, ICON_FACTOR);
            mShortcutBLeft.setAreaParameters(110.0f*mScale, mHeight-(110.0f*mScale), mScale, TOUCH_AREA_SIZE, ICON_FACTOR);
            mShortcutBRight.setAreaParameters(mWidth-(110.0f*mScale), mHeight-(110.0f*mScale), mScale, TOUCH_AREA_SIZE, ICON_FACTOR);
        } else {
            mShortcutTLeft.setAreaParameters(79.0f*mScale, 79.0f*mScale, mScale, TOUCH_AREA_SIZE, ICON_FACTOR);
            mShortcutTRight.setAreaParameters(mWidth-(79.0f*mScale), 79.0f*mScale, mScale, TOUCH_AREA_SIZE, ICON_FACTOR);
            mShortcutBLeft.setAreaParameters(79.0f*mScale, mHeight-(79.0f*mScale), mScale, TOUCH_AREA_SIZE, ICON_FACTOR);
            mShortcutBRight.setAreaParameters(mWidth-(79.0f*mScale), mHeight-(79.0f*mScale), mScale, TOUCH_AREA_SIZE, ICON_FACTOR);
        }

        Resources resources = mContext.getResources();
        Drawable twelveOffBg;
        Drawable bgOverlay;
        Drawable bgAmb;
        Drawable battWOverlay;
        Drawable battMOverlay;
        Drawable bgDigit;
        Drawable twelveBg;

        // Only the overlay, ambient and digital backplate drawables differ by shape; battery and
        // AM/PM drawables are the same in both branches.
        if (mIsRound) {
            bgOverlay = resources.getDrawable(R.drawable.bgoverlay);
            bgAmb = resources.getDrawable(R.drawable.bgambient);
            bgDigit = resources.getDrawable(R.drawable.bgdigital);

            battMOverlay = resources.getDrawable(R.drawable.battmbg);
            battWOverlay = resources.getDrawable(R.drawable.battwbg);

            twelveBg = resources.getDrawable(R.drawable.ampmon);
            twelveOffBg = resources.getDrawable(R.drawable.ampmoff);
        } else {
            bgOverlay = resources.getDrawable(R.drawable.bgoverlaysq);
            bgAmb = resources.getDrawable(R.drawable.bgambientsq);
            bgDigit = resources.getDrawable(R.drawable.bgdigitalsq);

            battMOverlay = resources.getDrawable(R.drawable.battmbg);
            battWOverlay = resources.getDrawable(R.drawable.battwbg);

            twelveBg = resources.getDrawable(R.drawable.ampmon);
            twelveOffBg = resources.getDrawable(R.drawable.ampmoff);
        }

        // Each drawable must be a BitmapDrawable; every scaled copy replaces the previous field
        // value.
        Bitmap bitmap = ((BitmapDrawable) bgOverlay).getBitmap();
        mBgOverlayScaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * mScale), (int) (bitmap.getHeight() * mScale), true);
        bitmap = ((BitmapDrawable) bgAmb).getBitmap();
        mBgAmbScaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * mScale), (int) (bitmap.getHeight() * mScale), true);
        bitmap = ((BitmapDrawable) bgDigit).getBitmap();
        mBgDigitScaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * mScale), (int) (bitmap.getHeight() * mScale), true);

        bitmap = ((BitmapDrawable) battWOverlay).getBitmap();
        mBattWOverlayScaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * mScale), (int) (bitmap.getHeight() * mScale), true);
        bitmap = ((BitmapDrawable) battMOverlay).getBitmap();
        mBattMOverlayScaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * mScale), (int) (bitmap.getHeight() * mScale), true);


        bitmap = ((BitmapDrawable) twelveBg).getBitmap();
        mTwelveBgScaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * mScale), (int) (bitmap.getHeight() * mScale), true);
        bitmap = ((BitmapDrawable) twelveOffBg).getBitmap();
        mTwelveOffBgScaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * mScale), (int) (bitmap.getHeight() * mScale), true);
    }

    /**
     * Recycling frees the pixels right away; setting null makes the next ambient drawNow rebuild
     * through generateBackground.
     */
    @Override
    public void needGenerateBackgroundAmbient() {
        if(mGenBgAmbient!=null) {
            mGenBgAmbient.recycle();
            mGenBgAmbient=null;
        }
    }

    /**
     * Same for the interactive cache; updateUiForKey relies on one of these calls for background
     * changes to appear.
     */
    @Override
    public void needGenerateBackgroundInteractive() {
        if(mGenBgInteractive!=null) {
            mGenBgInteractive.recycle();
            mGenBgInteractive=null;
        }
    }

    /**
     * Draw order is fixed: cached background, digital time and second zone, date, second dots,
     * batteries, complications, shortcut labels, locker, then hands, so later items cover earlier
     * ones. Most blocks show in interactive mode, or in ambient when getAmbientFull() is 2, or
     * when their own ambient switch is on.
     */
    @Override
    protected void drawNow(Canvas canvas) {
        int ambientSupp = mConfig.getAmbientFull();
        boolean interactiveMode=!isInAmbientMode();

        // When getAmbientFull() is 2, the ambient cache is built with the interactive layout, but
        // it is still a separate bitmap from mGenBgInteractive.
        if(interactiveMode) {
            if(mGenBgInteractive==null) {
                mGenBgInteractive=generateBackground(true);
            }
            canvas.drawBitmap(mGenBgInteractive, 0, 0, null);
        } else {
            if(mGenBgAmbient==null) {
                mGenBgAmbient=generateBackground(ambientSupp==2);
            }
            canvas.drawBitmap(mGenBgAmbient, 0, 0, null);
        }

        int width = mWidth;
        int height = mHeight;

        float centerX = width / 2f;
        float centerY = height / 2f;

        // All hands and digits use this one mTime snapshot, except the second time zone, which
        // reads a fresh Calendar.
        int hours=mTime.getHours();
        int minutes=mTime.getMinutes();
        int seconds=mTime.getSeconds();
        int milliSeconds=mTime.getMilliSeconds();

        String digitalFmtStrHourMin;
        String digitalFmtStrHour;
        // With leading zero, digitalFmtStrHour makes 9 "09", otherwise "9". digitalFmtStrHourMin
        // formats hour and minute for the second time zone.
        // Minutes are always two digits.
        if(mConfig.getLeadingZero()) {
            digitalFmtStrHourMin="%02d:%02d";
            digitalFmtStrHour="%02d";
        } else {
            digitalFmtStrHourMin="%d:%02d";
            digitalFmtStrHour="%d";
        }

        // With a second time zone shown, the date block moves down 15 units to clear the zone line
        // at y 330.
        float offsetYDate = 0.0f;

        if(mConfig.getSecondTimezone()!=0) {
            offsetYDate=15.0f*mScale;
        }

        if (interactiveMode || mConfig.getAmbientFull()==2 || mConfig.getDigitalAmb()) {
            String strHour;
            // 12-hour mapping: 0 becomes 12, 13 to 23 become 1 to 11, and 1 to 12 stay; for
            // example 15 becomes 3.
            if(mConfig.getTwelveMode()){
                int timeVal;
                if(hours==0) {
                    timeVal=12;
                } else if(hours>12){
                    timeVal=hours-12;
                } else {
                    timeVal=hours;
                }
                strHour=String.format(digitalFmtStrHour, timeVal);
            } else {
                strHour=String.format(digitalFmtStrHour, hours);
            }

            // Hour and minutes are centered as one unit around x 442 with a 5-unit gap: at scale 1
            // with widths 60 and 40, total 105 gives xPos 389.5 and the minutes start at 454.5.
            float widthHour=Utils.getWidthFromString(strHour,mDigitalHourPaint);
            String strMin= String.format("%02d", minutes);
            float widthMin=Utils.getWidthFromString(strMin,mDigitalMinutesPaint);
            String strSec= String.format("%02d", seconds);
            float totalWidth=widthHour+widthMin+(5.0f*mScale);
            float xPos=(442.0f*mScale)-(totalWidth/2.0f);

            canvas.drawText(strHour, xPos, (300.0f*mScale), mDigitalHourPaint);
            xPos+=widthHour+(5.0f*mScale);
            // Minutes sit higher (baseline 266) than the hour (300); seconds share the minutes' x
            // on the hour's baseline and show only in interactive mode.
            canvas.drawText(strMin, xPos, (266.0f*mScale), mDigitalMinutesPaint);
            if(interactiveMode) canvas.drawText(strSec, xPos, (300.0f*mScale), mDigitalSecondsPaint);

            // With the full look, the on-backplate sits behind the current half and both labels
            // are drawn; otherwise only the current label shows. Hours below 12 mean AM.
            if(mConfig.getTwelveMode()){
                if(interactiveMode || (ambientSupp == 2)) {
                    if (hours < 12) {
                        canvas.drawBitmap(mTwelveBgScaledBitmap, (370.0f * mScale), (205.0f * mScale), mWidget2PicPaint);
                    } else {
                        canvas.drawBitmap(mTwelveBgScaledBitmap, (420.0f * mScale), (205.0f * mScale), mWidget2PicPaint);
                    }
                    canvas.drawText("AM", (390.0f * mScale), (223.0f * mScale), mTwelveTipsPaint);
                    canvas.drawText("PM", (440.0f * mScale), (223.0f * mScale), mTwelveTipsPaint);
                } else {
                    if (hours < 12) {
                        canvas.drawText("AM", (390.0f * mScale), (223.0f * mScale), mTwelveTipsPaint);
                    } else {
                        canvas.drawText("PM", (440.0f * mScale), (223.0f * mScale), mTwelveTipsPaint);
                    }
                }
            }



            if(mConfig.getSecondTimezone()!=0) {
                // getSecondTimezone() is a 1-based index into R.array.timezones, with 0 meaning
                // off; index 3 reads the third entry.
                TimeZone tz = TimeZone.getTimeZone(mContext.getResources().getStringArray(R.array.timezones)[mConfig.getSecondTimezone()-1]);
                Calendar calTime = Calendar.getInstance(tz);
                int timeHours = calTime.get(Calendar.HOUR_OF_DAY);
                int timeMinutes = calTime.get(Calendar.MINUTE);

                // The label is the last segment of the zone ID with underscores turned to spaces
                // and cut to five characters: America/New_York gives New York, then New Y, printed
                // as NEW Y.
                String tzName=tz.getID();
                String[] segments = tzName.split("/");
                tzName=segments[segments.length-1];
                tzName = tzName.replace("_", " ");
                if (tzName.length() > 5) tzName = tzName.substring(0, 5);

                if(mConfig.getTwelveMode()){
                    int timeVal;
                    if(timeHours==0) {
                        timeVal=12;
                    } else if(timeHours>12){
                        timeVal=timeHours-12;
                    } else {
                        timeVal=timeHours;
                    }
                    String strTzTime=String.format(digitalFmtStrHourMin, timeVal, timeMinutes);
                    // The suffix comes from the 24-hour value, so 00:30 prints 12:30 AM and 12:15
                    // prints 12:15 PM.
                    if(timeHours<12) {
                        strTzTime+=" AM";
                    } else {
                        strTzTime+=" PM";
                    }
                    canvas.drawText(strTzTime+ " - " + tzName.toUpperCase(), (442.0f * mScale), (330.0f * mScale), mTzPaint);
                } else {
                    String strTzTime=String.format(digitalFmtStrHourMin, timeHours, timeMinutes);
                    canvas.drawText(strTzTime+ " - " + tzName.toUpperCase(), (442.0f * mScale), (330.0f * mScale), mTzPaint);
                }
            }
        }

        // Three centered lines at y 339, 366 and 396 units plus offsetYDate: date, upper-cased
        // month (nudged 5 units left) and day.
        if (interactiveMode || mConfig.getAmbientFull()==2 || mConfig.getDateAmb()) {
            String strDay=Utils.getWatchJustDay();
            String strDate=Utils.getWatchDate(mConfig.getSmallDate(), mConfig.getForcedUsDate(), true);
            canvas.drawText(strDate, (442.0f * mScale), (339.0f * mScale)+offsetYDate, mDate2Paint);
            String strMonth=Utils.getWatchJustMonth(mConfig.getSmallDate(), mConfig.getForcedUsDate(), true);
            strMonth=Utils.toCamelCase(strMonth).toUpperCase();
            canvas.drawText(strMonth, (437.0f * mScale), (366.0f * mScale)+offsetYDate, mDatePaint);
            canvas.drawText(strDay, (442.0f * mScale), (396.0f * mScale)+offsetYDate, mDayPaint);
        }

        // Only the elapsed seconds get dots in interactive mode; in ambient or widget mode all 60
        // are drawn.
        if(mConfig.getDisplaySecondDots() && (interactiveMode || mConfig.getAmbientFull()==2)){
            int maxSteps=60;
            if(mIsWidget || !interactiveMode) {
                maxSteps=60;
            } else {
                maxSteps=seconds;
            }

            // The 3-degree pre-rotation centers dot k on the middle of second k: after 15 seconds
            // the dots cover 3 to 87 degrees, each 20 units wide, 10 units below the top edge.
            if(mIsRound) {
                canvas.save();
                canvas.rotate(3,centerX, centerY);
                for(int idx=0;idx<maxSteps;idx++) {
                    canvas.drawLine(centerX - (10.0f*mScale), 10.0f*mScale, centerX + (10.0f*mScale), 10.0f*mScale, mSecondPaint);
                    canvas.rotate(6,centerX, centerY);
                }
                canvas.restore();
            } else {
                // Square faces project each dot onto a side line centerY - 8 units from center, 15
                // per side; the counter starts at 53 so the top-left dot is second 53 and the top
                // center is 60, read as 0 through %60.
                float startY = centerY - (8.0f * mScale);
                canvas.save();
                int start=53;
                for (int idxY = 0; idxY < 4; idxY++) {
                    float startXa = 0;
                    float startXb = 0;
                    for (int idx = -7; idx < 8; idx++) {
                        // Dots compare with <=, so the dot for second 0 at top center shows even
                        // when seconds is 0, and second 53 shows once seconds reaches 53.
                        if((start%60)<=maxSteps) {
                            float angle1 = (float) (Math.PI * 2 * (idx - 0.5) / 60);
                            float angle2 = (float) (Math.PI * 2 * (idx + 0.5) / 60);
                            // Each dot spans the tangent projection of the angles idx-0.5 and
                            // idx+0.5 sixtieths of a turn, shortened by 4 units at each end to
                            // leave gaps between dots.
                            startXa = (float) Math.tan(angle1) * startY;
                            startXb = (float) Math.tan(angle2) * startY;
                            canvas.drawLine(startXa + centerX + (4.0f * mScale), centerY - startY, startXb + centerX - (4.0f * mScale), centerY - startY, mSecondPaint);
                        }
                        start++;
                    }
                    // Each 90-degree turn draws the next side with the same code; the counter
                    // carries on, so the right side starts at 68, read as 8.
                    canvas.rotate(90, centerX, centerY);
                }
                canvas.restore();
            }
        }

        if (interactiveMode || ambientSupp == 2 || mConfig.getBatteryAmb()) {
            if (!mConfig.getHideBattW()) {
                String battW = mWBatteryWatch.getAsText(mWidgetFormatter);
                canvas.drawText(battW, 190.0f * mScale, 219.0f * mScale, mTextBatteryPaint);
                canvas.drawBitmap(mWatchSmallScaledBitmap,170.0f*mScale, 201.0f*mScale, mWidget2PicPaint);

                // The watch battery range bitmap shows only when interactive or getAmbientFull()
                // is nonzero, even if the battery text shows.
                if(interactiveMode || ambientSupp != 0) {
                    Bitmap bitmap = ((BridgeBattery) mWBatteryWatch.getBridgeData()).getBitmapBattery();
                    if (bitmap != null) {
                        canvas.drawBitmap(bitmap, 123.0f * mScale, 117.0f * mScale, mBattPicPaint);
                    }
                }
            }

            // Phone battery also waits for mDataReady, which gates every complication display as
            // well.
            if (!mConfig.getHideBattM() && mDataReady.get() && (interactiveMode || ambientSupp != 0)){
                String battM = mWBatteryMobile.getAsText(mWidgetFormatter);
                canvas.drawText(battM, 190.0f * mScale, 394.0f * mScale, mTextBatteryPaint);
                canvas.drawBitmap(mPhoneSmallScaledBitmap,170.0f*mScale, 375.0f*mScale, mWidget2PicPaint);

                Bitmap bitmap = ((BridgeBattery) mWBatteryMobile.getBridgeData()).getBitmapBattery();
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, 123.0f * mScale, 412.0f * mScale, mBattPicPaint);
                }
            }
        }

        // The third display argument selects the full-color look: interactive, or ambient with
        // getAmbientFull() 2.
        if (interactiveMode || ambientSupp != 0) {
            if (mDataReady.get()) {
                mWidgetRight.display(canvas, mWidgetFormatter, interactiveMode || ambientSupp == 2, mWidgetTextPaint, mWidgetPicPaint, mTickUnColoredBattBigPaint, mTickColoredBattBigPaint);
            }

            // With no center complication, a small seconds hand 45 units long turns on the
            // sub-dial that generateBackground draws at (180, 300); 30 s 500 ms with smooth
            // animation gives 180 + 3 = 183 degrees.
            if (mWidgetCenter.isNone() && interactiveMode) {
                float centralCompliCenterX = 180.0f * mScale;
                float centralCompliCenterY = 300.0f * mScale;

                float angleSec=seconds * 6.0f;
                if(mConfig.getSmoothAnim()!=0) {
                    angleSec+=(milliSeconds * 6.0f / 1000);
                }

                canvas.save();
                canvas.rotate(angleSec,centralCompliCenterX, centralCompliCenterY);
                canvas.drawLine(centralCompliCenterX,
                        centralCompliCenterY,
                        centralCompliCenterX,
                        centralCompliCenterY - (45.0f * mScale),
                        mTickCadranBigPaint);
                canvas.restore();
            } else if(mDataReady.get()) {
                mWidgetCenter.display(canvas, mWidgetFormatter, interactiveMode || ambientSupp == 2, mWidget2TextPaint, mWidget2PicPaint, mTickUnColoredBattBigPaint, mTickColoredBattBigPaint);
            }

            if (mDataReady.get()) {
                mWidgetLeft.display(canvas, mWidgetFormatter, interactiveMode || ambientSupp == 2, mWidgetTextPaint, mWidgetPicPaint, mTickUnColoredBattBigPaint, mTickColoredBattBigPaint);
            }
        }

        // Labels follow arcs: the top arc spans -20 to +20 degrees, the bottom arc runs from 200
        // back to 160. Rotating -135 puts them upper-left and lower-right, the extra 90
        // upper-right and lower-left. The reversed bottom arc keeps its text reading left to
        // right.
        if(!mConfig.getShortcutHide() && (interactiveMode || mConfig.getAmbientFull()==2 || mConfig.getAmbientDeco())) {
            float decalTop = 36.0f * mScale;
            float decalBottom = 22.0f * mScale;
            // On square faces the insets go negative, so the arcs lie outside the circle and the
            // labels sit nearer the corners.
            if (!mIsRound) {
                decalTop = -10.0f * mScale;
                decalBottom = -24.0f * mScale;
            }

            Path pathTop = new Path();
            // The arc bounds use width for both axes, so the arcs are circles sized to the surface
            // width.
            pathTop.addArc(new RectF(decalTop, decalTop, width - decalTop, width - decalTop), -20, 40);
            Path pathBottom = new Path();
            pathBottom.addArc(new RectF(decalBottom, decalBottom, width - decalBottom, width - decalBottom), 200, -40);

            canvas.save();
            canvas.rotate(-135, centerX, centerY);
            mShortcutTLeft.displayAsTextOnPath(canvas, pathTop, 0, 0, mShortcutPaint);
            mShortcutBRight.displayAsTextOnPath(canvas, pathBottom, 0, 0, mShortcutPaint);
            canvas.rotate(90, centerX, centerY);
            mShortcutTRight.displayAsTextOnPath(canvas, pathTop, 0, 0, mShortcutPaint);
            mShortcutBLeft.displayAsTextOnPath(canvas, pathBottom, 0, 0, mShortcutPaint);
            canvas.restore();
        }

        if(mConfig.getLockerActivated()) {
            mLocker.display(canvas,mWidgetPicPaint);
        }

        // While the toggle is on, the hands are left off and the frame ends here.
        if (mToggle.get()) {
            return;
        }

        if(interactiveMode || mConfig.getAmbientFull() == 2 ) {
            if(mConfig.getNeedles()) {
                // Hour angle is (h % 12 + m / 60) * 30: 15:30 gives (3 + 0.5) * 30 = 105 degrees.
                // The minute angle adds seconds: 30 min 15 s gives 30.25 * 6 = 181.5.
                float totalHours = hours % 12;
                float totalMinutes = minutes;

                float degreeHours=(totalHours + (totalMinutes / 60)) * 30;
                canvas.save();
                // The shadow rotates around a pivot shifted 5 units down and right along with the
                // bitmap, so it stays offset the same way at every angle.
                canvas.rotate(degreeHours, centerX+(5.0f*mScale), centerY+(5.0f*mScale));
                canvas.drawBitmap(mHoursShScaledBitmap, centerX - (mHoursShScaledBitmap.getWidth() / 2)+(5.0f*mScale), centerY - (mHoursShScaledBitmap.getHeight() / 2)+(5.0f * mScale), mNeedlesPaint);
                canvas.restore();
                canvas.save();
                canvas.rotate(degreeHours, centerX, centerY);
                canvas.drawBitmap(mHoursScaledBitmap, centerX - (mHoursScaledBitmap.getWidth() / 2), centerY - (mHoursScaledBitmap.getHeight() / 2), mNeedlesPaint);
                // Only the B layer is tinted; the plain and C layers keep their pixels unless the
                // ambient filter is set on mNeedlesPaint.
                canvas.drawBitmap(mHoursBScaledBitmap, centerX - (mHoursBScaledBitmap.getWidth() / 2), centerY - (mHoursBScaledBitmap.getHeight() / 2), mNeedlesColoredPaint);
                canvas.drawBitmap(mHoursCScaledBitmap, centerX - (mHoursCScaledBitmap.getWidth() / 2), centerY - (mHoursCScaledBitmap.getHeight() / 2), mNeedlesPaint);
                canvas.restore();

                float degreeMinutes=(totalMinutes + (seconds / 60.0f)) * 6;
                canvas.save();
                canvas.rotate(degreeMinutes, centerX+(5.0f*mScale), centerY+(5.0f*mScale));
                canvas.drawBitmap(mMinutesShScaledBitmap, centerX - (mMinutesShScaledBitmap.getWidth() / 2)+(5.0f*mScale), centerY - (mMinutesShScaledBitmap.getHeight() / 2)+(5.0f * mScale), mNeedlesPaint);
                canvas.restore();
                canvas.save();
                canvas.rotate(degreeMinutes, centerX, centerY);
                canvas.drawBitmap(mMinutesScaledBitmap, centerX - (mMinutesScaledBitmap.getWidth() / 2), centerY - (mMinutesScaledBitmap.getHeight() / 2), mNeedlesPaint);
                canvas.drawBitmap(mMinutesBScaledBitmap, centerX - (mMinutesBScaledBitmap.getWidth() / 2), centerY - (mMinutesBScaledBitmap.getHeight() / 2), mNeedlesColoredPaint);
                canvas.drawBitmap(mMinutesCScaledBitmap, centerX - (mMinutesCScaledBitmap.getWidth() / 2), centerY - (mMinutesCScaledBitmap.getHeight() / 2), mNeedlesPaint);
                canvas.restore();

                // The rotating second hand is left off in widget mode, in ambient and when
                // disabled; seconds2 is drawn centered without rotation instead.
                if(!mIsWidget && interactiveMode && mDisplaySecondHands) {
                    float degreeSeconds=seconds * 6.0f;

                    // Smooth animation adds the fraction of a second: 42 s 250 ms gives 252 + 1.5
                    // = 253.5 degrees.
                    if(mConfig.getSmoothAnim()!=0) degreeSeconds+=(milliSeconds * 6.0f / 1000);

                    canvas.save();
                    canvas.rotate(degreeSeconds, centerX+(5.0f*mScale), centerY+(5.0f*mScale));
                    canvas.drawBitmap(mSecondsShScaledBitmap, centerX + (5.0f * mScale) - (mSecondsShScaledBitmap.getWidth() / 2), centerY + (5.0f * mScale) - (mSecondsShScaledBitmap.getHeight() / 2), mNeedlesPaint);
                    canvas.restore();
                    canvas.save();
                    canvas.rotate(degreeSeconds, centerX, centerY);
                    canvas.drawBitmap(mSecondsScaledBitmap, centerX - (mSecondsScaledBitmap.getWidth() / 2), centerY - (mSecondsScaledBitmap.getHeight() / 2), mNeedlesPaint);
                    canvas.drawBitmap(mSecondsBScaledBitmap, centerX - (mSecondsBScaledBitmap.getWidth() / 2), centerY - (mSecondsBScaledBitmap.getHeight() / 2), mNeedlesColoredPaint);
                    canvas.drawBitmap(mSecondsCScaledBitmap, centerX - (mSecondsCScaledBitmap.getWidth() / 2), centerY - (mSecondsCScaledBitmap.getHeight() / 2), mNeedlesPaint);
                    canvas.restore();
                } else {
                    canvas.drawBitmap(mSeconds2ScaledBitmap, centerX - (mSeconds2ScaledBitmap.getWidth() / 2), centerY - (mSeconds2ScaledBitmap.getHeight() / 2), mNeedlesPaint);
                }
            }
        } else {
            // Ambient hands use the A layers without shadow or tint; the ambient seconds bitmap is
            // drawn centered and not rotated.
            if(mConfig.getNeedlesAmb()) {
                float totalHours = hours % 12;
                float totalMinutes = minutes;

                canvas.save();
                canvas.rotate((totalHours + (totalMinutes / 60)) * 30, centerX, centerY);
                canvas.drawBitmap(mHoursAScaledBitmap, centerX - (mHoursAScaledBitmap.getWidth() / 2), centerY - (mHoursAScaledBitmap.getHeight() / 2), mNeedlesPaint);
                canvas.restore();
                canvas.save();
                canvas.rotate((totalMinutes+(seconds/60.0f)) * 6, centerX, centerY);
                canvas.drawBitmap(mMinutesAScaledBitmap, centerX - (mMinutesAScaledBitmap.getWidth() / 2), centerY - (mMinutesAScaledBitmap.getHeight() / 2), mNeedlesPaint);
                canvas.restore();
                canvas.drawBitmap(mSecondsAScaledBitmap, centerX - (mSecondsAScaledBitmap.getWidth() / 2), centerY - (mSecondsAScaledBitmap.getHeight() / 2), mNeedlesPaint);
            }
        }
    }

    /**
     * Builds a new surface-sized ARGB bitmap for each call and paints it in layers: plain fill,
     * optional image, digital backplate, battery overlays, bgtime, shape overlay, title text,
     * ticks, sub-dial and AM/PM backplates. The argument selects the full layout, which
     * getAmbientFull() 2 also forces.
     */
    private Bitmap generateBackground(boolean interactiveMode) {
        int width = mWidth;
        int height = mHeight;
        Bitmap fullBackground = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas newCanvas = new Canvas(fullBackground);

        Logger.d(TAG,"generateBackground: ");
        // A pending index change drops the old scaled image here so the block below reloads it
        // from mBgIdx.
        if(mNeedRecycleBg) {
            if(mBgScaledBitmap!=null) mBgScaledBitmap.recycle();
            mBgScaledBitmap=null;
            mNeedRecycleBg=false;
        }

        if(mBgScaledBitmap==null) {
            TypedArray BGImgs = mContext.getResources().obtainTypedArray(R.array.bg_arrays);
            BitmapDrawable bg=(BitmapDrawable)BGImgs.getDrawable(mBgIdx);
            BGImgs.recycle();
            Bitmap bgBitmap=bg.getBitmap();

            mBgScaledBitmap = Bitmap.createScaledBitmap(bgBitmap, (int) (bgBitmap.getWidth() * mScale), (int) (bgBitmap.getHeight() * mScale), true);
        }

        float centerX = width / 2f;
        float centerY = height / 2f;

        // The fill comes first, so in plain-color mode or under transparent image areas this color
        // shows through.
        newCanvas.drawRect(0, 0, newCanvas.getWidth(), newCanvas.getHeight(), mBackgroundPaint);

        if (interactiveMode || mConfig.getAmbientFull()==2) {
            if (!mBgIsPlainColor) newCanvas.drawBitmap(mBgScaledBitmap, 0, 0, mBlenderBgPaint);

            // The digital backplate is centered horizontally at the top edge and tinted through
            // mBackgroundDigitalPaint.
            newCanvas.drawBitmap(mBgDigitScaledBitmap, centerX-(mBgDigitScaledBitmap.getWidth()/2), 0*mScale, mBackgroundDigitalPaint);
            if(!mConfig.getHideBattM()) newCanvas.drawBitmap(mBattMOverlayScaledBitmap, 123.0f*mScale, 412.0f*mScale, mBattPicPaint);
            if(!mConfig.getHideBattW()) newCanvas.drawBitmap(mBattWOverlayScaledBitmap, 123.0f*mScale, 117.0f*mScale, mBattPicPaint);
            newCanvas.drawBitmap(mBgTimeScaledBitmap, centerX-(mBgTimeScaledBitmap.getWidth()/2), centerY-(mBgTimeScaledBitmap.getHeight()/2), mWidget2PicPaint);
            // The shape overlay draws with no Paint, above the image, backplate and batteries, but
            // below the ticks and text that follow.
            newCanvas.drawBitmap(mBgOverlayScaledBitmap, 0, 0, null);

            // The face name draws only when non-empty; the brand line is a fixed string under it.
            if (mConfig.getWfName().length() > 0) newCanvas.drawText(mConfig.getWfName(), (300.0f*mScale), (522.0f*mScale), mTitlePaint);

            if (mConfig.getBrandName()) newCanvas.drawText("BY ACME", (300.0f*mScale), (538.0f*mScale), mSecondTitlePaint);

            printTick(newCanvas, true);
            // The sub-dial is drawn only when the center complication is empty, matching the
            // seconds hand drawNow adds there.
            if(mWidgetCenter.isNone()) displayCadran(newCanvas, 180.0f * mScale, 300.0f * mScale, 62.0f * mScale, "sec");

            // Both AM/PM slots get the off backplate here; drawNow puts the on backplate over the
            // current half.
            if(mConfig.getTwelveMode()){
                newCanvas.drawBitmap(mTwelveOffBgScaledBitmap, (370.0f * mScale), (205.0f * mScale), mWidget2PicPaint);
                newCanvas.drawBitmap(mTwelveOffBgScaledBitmap, (420.0f * mScale), (205.0f * mScale), mWidget2PicPaint);
            }
        } else {
            // In the reduced ambient look only the ambient decoration and ticks draw, plus battery
            // overlays when getAmbientFull() is 1 and battery ambient is on.
            if (mConfig.getAmbientDeco()) {
                newCanvas.drawBitmap(mBgAmbScaledBitmap, 0, 0, mWidget2PicPaint);
                printTick(newCanvas, false);
            }

            if (mConfig.getAmbientFull() == 1) {
                if(mConfig.getBatteryAmb()) {
                    if (!mConfig.getHideBattM())
                        newCanvas.drawBitmap(mBattMOverlayScaledBitmap, 123.0f * mScale, 412.0f * mScale, mBattPicPaint);
                    if (!mConfig.getHideBattW())
                        newCanvas.drawBitmap(mBattWOverlayScaledBitmap, 123.0f * mScale, 117.0f * mScale, mBattPicPaint);
                }
            }
        }

        return fullBackground;
    }

    /**
     * Draws 60 ticks around the center, with x from sin and y from -cos so index 0 points up and
     * the count runs clockwise. Every fifth tick is longer: at radius 62 and scale 1, major ticks
     * span 44 to 58 from center, minor ones 44 to 54. A filled circle of 10 units and the label 30
     * units below finish the dial.
     */
    private void displayCadran(Canvas canvas, float xCenter, float yCenter, float radius, String label){
        float bigStartTick =radius- (4.0f * mScale);
        float bigEndTick = radius- (18.0f * mScale);
        float smallStartTick = radius- (8.0f * mScale);
        float smallEndTick = radius- (18.0f * mScale);

        for(int idx=0;idx<60;idx++){
            float angle = (float) (idx*Math.PI*2/60);
            float sin = (float) Math.sin(angle);
            float cos = (float) Math.cos(angle);

            if((idx%5)==0) {
                canvas.drawLine(xCenter+(sin*bigEndTick), yCenter-(cos*bigEndTick), xCenter+(sin*bigStartTick), yCenter-(cos*bigStartTick), mTickCadranSmallPaint);
            } else {
                canvas.drawLine(xCenter+(sin*smallEndTick), yCenter-(cos*smallEndTick), xCenter+(sin*smallStartTick), yCenter-(cos*smallStartTick), mTickCadranVerySmallPaint);
            }
        }
        canvas.drawCircle(xCenter, yCenter, 10.0f*mScale, mTickCadranSmallPaint);
        canvas.drawText(label,xCenter,yCenter+(30.0f*mScale),mCadranTextPaint);
    }

    /**
     * Draws face ticks 24 to 38 units inside the edge (minor ones 30 to 38) on 240 positions of
     * 1.5 degrees, so every fourth position is one second.
     */
    private void printTick(Canvas canvas, boolean fullBg){
        int width = mWidth;
        int height = mHeight;
        float centerX = width / 2f;
        float centerY = height / 2f;
        float sStartTick = centerY - (24.0f * mScale);
        float sEndTick = centerY - (38.0f * mScale);
        float sSmallStartTick = centerY - (30.0f * mScale);
        float sSmallEndTick = centerY - (38.0f * mScale);

        if(mIsRound) {
            for(int i=0;i<240;i++) {
                float angle = (float) (i*Math.PI*2/240);
                float sin = (float) Math.sin(angle);
                float cos = (float) Math.cos(angle);

                // Ticks under the shortcut labels are skipped unless shortcuts are hidden.
                if ((i % 4) == 0) {
                    // Among second positions, multiples of 20 (hour marks) are skipped except 60
                    // and 120, and so are 176 and 184 on each side of 180. The shortcut test uses
                    // floor(i/20)-1: i = 32 gives 0, which is skipped, while i below 20 gives -1,
                    // which Java's % leaves at -1, so it draws.
                    if(i!=176 && i!=184 && ((i%5)!=0 || i==120 || i==60) && (mConfig.getShortcutHide() || ((Math.floor((float)i/20))-1)%3!=0)){
                        canvas.drawLine(centerX + (sEndTick * sin), centerY - (sEndTick * cos), centerX + (sStartTick * sin), centerY - (sStartTick * cos), mTickSmallPaint);
                    }
                } else {

                    // Fine ticks appear only near 3 and 6 o'clock (57 to 63, 117 to 123), or where
                    // i % 20 lies between 4 and 16: i = 10 draws, i = 18 does not.
                    if((i>56&&i<64) || (i>116&&i<124) || ((i%20<17)&&(i%20>3))) {
                        if(mConfig.getShortcutHide() || ((Math.floor((float)i/20))-1)%3!=0) {
                            canvas.drawLine(centerX+(sSmallEndTick * sin), centerY-(sSmallEndTick * cos), centerX + (sSmallStartTick * sin), centerY-(sSmallStartTick * cos), mTickVerySmallPaint);
                        }
                    }
                }
            }
        } else {
            // Square faces draw 60 positions per side, projected by tangent onto a line at the
            // same distance from center; starting the counter at 210 makes idx 0 on the top side
            // position 0, after the wrap at 240.
            int start=210;
            canvas.save();
            for(int idxY=0; idxY<4;idxY++) {
                for(int idx=-30;idx<30;idx++) {
                    float angle= (float) (Math.PI*2*(idx)/240);
                    float tan=(float) Math.tan(angle);
                    if ((start % 4) == 0) {
                        // Same tick filters as the round face, but without the gaps under the
                        // shortcut labels.
                        if (start != 176 && start != 184 && ((start % 5) != 0 || start == 120 || start == 60)) {
                            canvas.drawLine(centerX + (tan * sStartTick), centerY - sStartTick, centerX + (tan * sEndTick), centerY - sEndTick, mTickSmallPaint);
                        }
                    } else {
                        if((start>56&&start<64) || (start>116&&start<124) || ((start%20<17)&&(start%20>3))) {
                            canvas.drawLine(centerX+(tan * sSmallStartTick), centerY-sSmallStartTick, centerX + (tan * sSmallEndTick), centerY-sSmallEndTick, mTickVerySmallPaint);
                        }
                    }
                    start++;
                    if(start==240) start=0;
                }
                // The canvas turns 90 degrees per side and is restored after all four, so the
                // counter runs clockwise around the square.
                canvas.rotate(90,centerX, centerY);
            }
            canvas.restore();
        }
    }
}
