/*
 * Renders a user-designed watch face from a widget definition file and keeps its time, battery and
 * ambient-mode inputs current. When the engine is created, it picks a widget file using a stored
 * position index, loads it into WatchData, and applies any stored time text. While the face is
 * visible, it listens for watch battery and timezone broadcasts and connects a GoogleApiClient.
 * The client's message listener receives the phone battery and settings encoded in message paths.
 * Each draw pushes the battery values into WatchData before drawing. A Handler loop invalidates
 * the face once per second, or about 30 times per second for realtime faces, while the face is
 * interactive; in ambient mode, onTimeTick drives redraws.
 */
package dd.watchdesigner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;

import dd.watchdesigner.watchdata.WatchData;
import dd.watchdesigner.watchdata.WatchObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class WatchFaceService extends CanvasWatchFaceService {

    /**
     * Widget files copied from assets into the current directory; the engine picks one with the
     * stored "pos" index modulo the list size.
     */
    private ArrayList<File> widgetList;
    /**
     * Widget model that the engine draws; onDraw paints plain blue while it is still null.
     */
    private WatchData mWidgetData;

    @Override
    public Engine onCreateEngine() {
        // Each engine loads its widget in onCreate into the outer service fields, so a newer
        // engine overwrites what an older one loaded.
        return new Engine();
    }

    private class Engine extends CanvasWatchFaceService.Engine implements MessageApi.MessageListener,
            GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
        /**
         * What-code of the self-rescheduling redraw loop run by mUpdateHandler.
         */
        private static final int MSG_SECOND = 1;
        private static final int MSG_SECOND_FAST_FORWARD = 2;
        /**
         * Divides 1000 in the handler: 1000 / 30 gives a 33 ms delay in long division, about 30
         * redraws per second.
         */
        private static final long MAX_FPS = 30;
        /**
         * Five minutes, 300000 ms, is the shortest gap between phone battery requests made from
         * onDraw.
         */
        private static final long DATA_REQUEST_INTERVAL = 1000 * 60 * 5L;

        private Calendar cal = Calendar.getInstance();
        private AmbientManager am;
        /**
         * Percent from getBatteryLevel; zero also means "not read yet", so requestDataIfNecessary
         * rereads the sticky battery intent on every draw while it stays 0.
         */
        private int batteryLevelWatch;
        private int batteryStatusWatch;
        /**
         * The engine is both connection and failure callback; connect happens on becoming visible,
         * and onConnected adds the message listener.
         */
        private GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(WatchFaceService.this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Wearable.API)
                .build();

        /**
         * Filled only by phone battery messages, so both stay 0 until the first one arrives.
         */
        private int batteryLevelPhone;
        private int batteryStatusPhone;

        /**
         * Wall-clock millis of the last phone request; it starts at 0, so the first interactive
         * draw requests at once.
         */
        private long lastDataRequestTime;

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);


            setWatchFaceStyle(
                    new WatchFaceStyle.Builder(WatchFaceService.this)
                            .setCardPeekMode(WatchFaceStyle.PEEK_MODE_SHORT)
                            .setBackgroundVisibility(WatchFaceStyle.BACKGROUND_VISIBILITY_INTERRUPTIVE)
                            .setShowSystemUiTime(false)
                            .setShowUnreadCountIndicator(false)
                            .setViewProtection(WatchFaceStyle.PROTECT_HOTWORD_INDICATOR)
                            .setHotwordIndicatorGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
                            .build());

            am = new AmbientManager(WatchFaceService.this);

            Context context = WatchFaceService.this;
            // Index of the chosen widget file, 0 when never stored.
            int pos = Cons.getPref(context).getInt("pos", 0);

            File dir = ClockWidgetUtil.getCurrentDir(context);
            widgetList = ClockWidgetUtil.copyAssets(context, dir);
            // The modulo keeps a stale index in range, e.g. pos 5 with 3 files picks index 2; at
            // least one file is required, or the modulo by zero throws ArithmeticException.
            File file = widgetList.get(pos % widgetList.size());

            mWidgetData = ClockWidgetUtil.getWidgetData(context, file);
            // The context and back-references must be set before modifyDisplayData runs, since
            // that walks the same object list.
            mWidgetData.setContext(context);

            for (WatchObject obj : mWidgetData.getObjectList()) {
                obj.setWatchData(mWidgetData);
            }

            // Applies any time text stored in the "display" preferences by an earlier settings
            // message.
            modifyDisplayData();


            Cons.log("WFService onCreate: " + holder);
        }

        /**
         * Called when there is a system command sent to this watch face.
         *
         * @param action    The type of command.
         * @param x         The x coordinate of the command.
         * @param y         The y coordinate of the command.
         * @param z         The z coordinate of the command.
         * @param extras    A bundle of extra data provided by whatever sent the request.
         * @param resultReq Whether or not a result is requested.
         * @return The result of the default handling
         */
        @Override
        public Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultReq) {
            return super.onCommand(action, x, y, z, extras, resultReq);
        }

        @Override
        public void onApplyWindowInsets(WindowInsets insets) {
            super.onApplyWindowInsets(insets);

            // Both the ambient drawer and the widget model need the shape, so the one inset flag
            // feeds both.
            am.setRound(insets.isRound());
            Cons.log("siroundd " + insets.isRound());

            if (insets.isRound()) {
                mWidgetData.currentScreenShape = WatchData.ScreenShape.round;
            } else {
                mWidgetData.currentScreenShape = WatchData.ScreenShape.square;
            }

        }

        @Override
        public void onDestroy() {
            // Stops the redraw chain so the handler no longer invalidates a destroyed engine.
            mUpdateHandler.removeMessages(MSG_SECOND);
            mUpdateHandler.removeMessages(MSG_SECOND_FAST_FORWARD);
            super.onDestroy();
        }


        @Override
        public void onPropertiesChanged(Bundle properties) {
            super.onPropertiesChanged(properties);
            // Both flags default to false when the system omits them.
            boolean lowBitAmbient = properties.getBoolean(PROPERTY_LOW_BIT_AMBIENT, false);
            boolean burnInProtection = properties.getBoolean(PROPERTY_BURN_IN_PROTECTION, false);

            Cons.log("WFService onPropertiesChanged: " + " lowBitAmbient " + lowBitAmbient + " burnInProtection " + burnInProtection);

            am.setBurnInProtection(burnInProtection);
            am.setLowBitAmbient(lowBitAmbient);
        }

        @Override
        public void onTimeTick() {
            super.onTimeTick();
            Cons.log("WFService onTimeTick");

            // The handler loop is stopped in ambient mode, so this minute tick is what redraws
            // then.
            invalidate();
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            super.onAmbientModeChanged(inAmbientMode);

            if (mWidgetData != null) {
                // Null check guards against a mode change arriving before onCreate has loaded the
                // widget.
                mWidgetData.setActive(!inAmbientMode);
            }

            Cons.log("WFService onAmbientModeChanged: " + inAmbientMode);
            // Removing before sending keeps exactly one MSG_SECOND chain; otherwise each toggle
            // would start another self-rescheduling chain and multiply redraws.
            mUpdateHandler.removeMessages(MSG_SECOND);
            if (!inAmbientMode) {
                mUpdateHandler.sendEmptyMessage(MSG_SECOND);
            }

            invalidate();
        }

        /**
         * Draws the watch face. In ambient mode the configured ambient style decides whether
         * the widget itself or the ambient manager draws.
         *
         * @param canvas The canvas on which the view will be drawn.
         * @param bounds The rectangle that the watch face occupies.
         */
        @Override
        public void onDraw(Canvas canvas, Rect bounds) {

            // Draw the main components of the watch face itself.
            if (mWidgetData == null) {
                canvas.drawColor(Color.BLUE);
            } else {
                // Battery values are refreshed and pushed into the model first, so this frame
                // draws with them.
                requestDataIfNecessary();
                mWidgetData.updateBoundIfNecessary(bounds);
                mWidgetData.setBattery(batteryLevelWatch, batteryLevelPhone);
                mWidgetData.setBatteryStatus(batteryStatusWatch, batteryStatusPhone);

                canvas.drawColor(Color.BLACK);

                AmbientManager.Ambient ambientMode = am.getAmbient();

                Cons.log("asdad  " + isInAmbientMode() + " " + isVisible() + " " + ambientMode.toString());

                // The widget draws in full when interactive, hidden or set to the normal ambient
                // style, with ambient status while in ambient mode. Otherwise normal_hour_min
                // draws the widget as time_only, and any other style is drawn by AmbientManager.
                if (!isInAmbientMode() || !isVisible() || ambientMode.equals(AmbientManager.Ambient.normal)) {
                    mWidgetData.setCurrentScreenStatus(isInAmbientMode()? WatchData.ScreenStatus.ambient : WatchData.ScreenStatus.normal);
                    mWidgetData.draw(canvas);
                } else {
                    switch (ambientMode) {
                        case normal_hour_min:
                            mWidgetData.setCurrentScreenStatus(WatchData.ScreenStatus.time_only);
                            mWidgetData.draw(canvas);
                            break;
                        default:
                            am.draw(canvas);
                    }
                }

                Cons.log("WFService onDraw: mWidgetData");
            }
        }

        private void requestDataIfNecessary() {
            Cons.log("WFService requestDataIfNecessary");
            // No requests are made in ambient mode; the last known values stay in place until the
            // face is interactive again.
            if(isInAmbientMode()) {
                Cons.log("WFService requestDataIfNecessary return " + isInAmbientMode());
                return;
            }

            // E.g. with the last request at 0 and now past 300000 ms, the timer is reset and a new
            // phone request is sent.
            if (System.currentTimeMillis() - lastDataRequestTime > DATA_REQUEST_INTERVAL) {
                Cons.log("WFService requestDataIfNecessary request phone battery");
                lastDataRequestTime = System.currentTimeMillis();
                requestPhoneBatteryStatus();
            }

            if (batteryLevelWatch == 0) {
                Cons.log("WFService requestDataIfNecessary request battery watch");
                // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED only returns
                // the latest battery intent, without registering anything.
                int[] battery = getBatteryLevel(WatchFaceService.this.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
                batteryLevelWatch = battery[0];
                batteryStatusWatch = battery[1];
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);

            if (visible) {
                // Connecting on each show lets onConnected re-add the listener and request the
                // phone battery.
                mGoogleApiClient.connect();

                registerReceiver();
            } else {
                unregisterReceiver();

                if (mGoogleApiClient != null) {
                    // The listener was added only after connecting, so it is removed only while
                    // connected.
                    if (mGoogleApiClient.isConnected()) {
                        Wearable.MessageApi.removeListener(mGoogleApiClient, this);
                    }
                    mGoogleApiClient.disconnect();
                }
            }

            Cons.log("WFService onVisibilityChanged: " + visible);
            mUpdateHandler.removeMessages(MSG_SECOND);
            // Same single-chain rule as onAmbientModeChanged: the loop runs only when visible and
            // interactive.
            if (isVisible() && !isInAmbientMode()) {
                mUpdateHandler.sendEmptyMessage(MSG_SECOND);
            }
        }

        /**
         * Guards the receiver calls so that repeated show or hide events never register twice or
         * unregister a receiver that is not registered.
         */
        private boolean mRegisteredReceiver;

        private void unregisterReceiver() {
            if (mRegisteredReceiver) {
                mRegisteredReceiver = false;
                WatchFaceService.this.unregisterReceiver(mReceiver);
            }
        }

        private void registerReceiver() {
            if (!mRegisteredReceiver) {
                mRegisteredReceiver = true;
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
                filter.addAction(Intent.ACTION_BATTERY_CHANGED);
                WatchFaceService.this.registerReceiver(mReceiver, filter);
            }
        }

        /**
         * Because the battery broadcast is sticky, registering delivers the current battery state
         * at once.
         */
        final BroadcastReceiver mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                    batteryLevelWatch = getBatteryLevel(intent)[0];
                    batteryStatusWatch = getBatteryLevel(intent)[1];
                }

                if (intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)) {

                }

                // In ambient mode the next minute tick picks up the new values instead of an extra
                // redraw.
                if (!isInAmbientMode()) {
                    invalidate();
                }
            }
        };

        @Override
        public void onMessageReceived(MessageEvent messageEvent) {
            // The path carries "<level>;<status>", e.g. "/data/phone_battery/80;2" sets level 80
            // and status 2; a non-numeric part makes Integer.valueOf throw NumberFormatException.
            if (messageEvent.getPath().startsWith("/data/phone_battery/")) {
                String[] battery = messageEvent.getPath().replace("/data/phone_battery/", "").split(";");
                batteryLevelPhone = Integer.valueOf(battery[0]);
                batteryStatusPhone = Integer.valueOf(battery[1]);

                invalidate();
            }

            // The remainder of the path is passed as the ambient style name; onDraw reads it back
            // through getAmbient.
            if (messageEvent.getPath().startsWith("/setting/ambient_mode/")) {
                String ambientMode = messageEvent.getPath().replace("/setting/ambient_mode/", "");
                Cons.log("onMessageReceived " + ambientMode);
                am.setAmbientMode(ambientMode);
                invalidate();
            }

            if (messageEvent.getPath().startsWith("/setting/ambient_mode/")) {
                String ambientMode = messageEvent.getPath().replace("/setting/ambient_mode/", "");
                Cons.log("onMessageReceived " + ambientMode);
                am.setAmbientMode(ambientMode);
                invalidate();
            }

            // The path carries "<key>/<value>", e.g. "/setting/display/time/X" stores "X" under
            // "time"; commit writes synchronously, so modifyDisplayData reads the new value right
            // away.
            if (messageEvent.getPath().startsWith("/setting/display/")) {
                String[] display = messageEvent.getPath().replace("/setting/display/", "").split("/");
                Cons.log("onMessageReceived display " + display);
                WatchFaceService.this.getSharedPreferences("display", Context.MODE_PRIVATE)
                        .edit().putString(display[0], display[1]).commit();

                modifyDisplayData();
                invalidate();


            }
        }

        /**
         * Replaces the text of objects whose text is exactly one of three time placeholders with
         * the stored "time" value. Replaced objects no longer hold a placeholder, so later calls
         * leave them unchanged. An empty or absent value changes nothing.
         */
        public void modifyDisplayData() {
            String time = WatchFaceService.this.getSharedPreferences("display", Context.MODE_PRIVATE).getString("time", "");
            if (!TextUtils.isEmpty(time)) {
                for (WatchObject obj : mWidgetData.getObjectList()) {
                    if (!TextUtils.isEmpty(obj.text) &&
                            (obj.text.equals("[HH:mm]") ||
                                    obj.text.equals("[hh:mm]") ||
                                    obj.text.equals("[h:mm]")
                            )) {
                        obj.text = time;
                    }
                }
            }
        }

        /**
         * Returns {percent, status}; e.g. level 45 on scale 50 gives 45 * 100 / 50 = 90, with
         * integer division truncating any fraction.
         */
        public int[] getBatteryLevel(Intent batteryChangedIntent) {
            int status = batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            int scale = batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            int level = batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

            return new int[]{level * 100 / scale, status};
        }

        /**
         * Each message schedules the next one and then invalidates, so a single send keeps redraws
         * going until the messages are removed.
         */
        private Handler mUpdateHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (mWidgetData != null) {
                    // Reschedule the next tick: at MAX_FPS for realtime faces, otherwise once per second.
                    if (mWidgetData.hasOption(WatchData.Option.update_realtime)) {
                        // sendEmptyMessageAtTime takes an uptime-based time, hence
                        // SystemClock.uptimeMillis rather than wall-clock time.
                        mUpdateHandler.sendEmptyMessageAtTime(MSG_SECOND, SystemClock.uptimeMillis() + 1000 / MAX_FPS);
                    } else {
                        mUpdateHandler.sendEmptyMessageAtTime(MSG_SECOND, SystemClock.uptimeMillis() + 1000);
                    }
                    invalidate();
                }
                // Returning false lets the Handler fall through to its own handleMessage as well.
                return false;
            }
        });

        @Override
        public void onConnected(Bundle bundle) {
            // The listener can only be added once connected; it is removed when the face is
            // hidden.
            Wearable.MessageApi.addListener(mGoogleApiClient, Engine.this);
            requestPhoneBatteryStatus();
            // Resetting the timer keeps onDraw from sending a second request right after this one.
            lastDataRequestTime = System.currentTimeMillis();
        }

        @Override
        public void onConnectionSuspended(int i) {

        }

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {

        }

        private void requestPhoneBatteryStatus() {
            // Sent through the shared client; phone battery replies are parsed in
            // onMessageReceived.
            new MessageAsyncTask(mGoogleApiClient).execute();
        }

    }


}
