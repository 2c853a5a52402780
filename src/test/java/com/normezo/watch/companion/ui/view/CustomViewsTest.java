package com.normezo.watch.companion.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.normezo.watch.hmwatchmanager.R;
import com.scwang.smartrefresh.layout.constant.RefreshState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private <V extends View> V show(V view, int width, int height) {
        activity.setContentView(view, new ViewGroup.LayoutParams(width, height));
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private static void tapEnd(EditText field) {
        float x = field.getWidth() - field.getPaddingRight() - 2;
        field.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
    }

    @Test
    public void clipCutsTheWindowOfTheAvatarIntoARoundBitmap() {
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        ClipCircleImageView view = new ClipCircleImageView(activity);
        view.setHorizontalPadding(20);
        view.setBorderRadius(80);
        view.setImageDrawable(new BitmapDrawable(activity.getResources(), photo));
        show(view, 200, 300);
        // the 100px photo is scaled up to fill the 160px window
        assertEquals(1.6f, view.getScale(), 0.001f);

        Bitmap avatar = view.clip();
        assertEquals(320, avatar.getWidth());
        assertEquals(320, avatar.getHeight());
        assertEquals(Color.RED, avatar.getPixel(160, 160));
        assertEquals(Color.RED, avatar.getPixel(160, 5));
        assertEquals(0, avatar.getPixel(5, 5));
        assertEquals(0, avatar.getPixel(314, 314));
    }

    @Test
    public void clearableAndPasswordFieldsActOnTheirEndIcons() {
        ClearableEditText clearable = show(new ClearableEditText(activity), 300, 100);
        clearable.setText("abc");
        assertNull(clearable.getCompoundDrawables()[2]);
        clearable.requestFocus();
        assertNotNull(clearable.getCompoundDrawables()[2]);
        tapEnd(clearable);
        assertEquals("", clearable.getText().toString());
        assertNull(clearable.getCompoundDrawables()[2]);

        PasswordEditText password = show(new PasswordEditText(activity), 300, 100);
        int hidden = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        assertEquals(hidden, password.getInputType());
        tapEnd(password);
        assertEquals(hidden, password.getInputType());
        password.setText("secret");
        assertNotNull(password.getCompoundDrawables()[2]);
        tapEnd(password);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        password.setText("");
        assertNull(password.getCompoundDrawables()[2]);
    }

    @Test
    public void progressRingsDrawTheirArcs() {
        CircleProgressView ring = new CircleProgressView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.cpv_fore_color, "#FF00FF00")
                .addAttribute(R.attr.cpv_low_color, "#FFFF0000")
                .addAttribute(R.attr.cpv_low_color_enabled, "true").build());
        ring.setPower(50);
        assertEquals("[-90.0/360.0 " + activity.getColor(R.color.bg_circle) + ", -90.0/180.0 -16711936]", arcs(ring));
        ring.setPower(20);
        ring.setChargingState(true);
        ring.setChargingPower(50);
        String low = arcs(ring);
        assertEquals("-90.0/72.0 -65536, 90.0/-2.0 " + activity.getColor(R.color.dark_red_transparent) + "]",
                low.substring(low.indexOf(", ") + 2));

        RotateProgressView spinner = show(new RotateProgressView(activity), 100, 100);
        assertTrue(arcs(spinner).startsWith("[0.0/330.0 "));
        spinner.stopAnim();
        assertEquals("[]", arcs(spinner));
    }

    private static String arcs(View view) {
        final List<String> drawn = new ArrayList<>();
        view.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawArc(RectF oval, float start, float sweep, boolean useCenter, Paint paint) {
                drawn.add(start + "/" + sweep + " " + paint.getColor());
            }
        });
        return drawn.toString();
    }

    @Test
    public void refreshHeadersFollowThePullAndTheRefreshState() {
        SyncDataRefreshHeader sync = new SyncDataRefreshHeader(activity);
        TextView label = sync.findViewById(android.R.id.hint);
        View arrow = sync.getChildAt(1);
        sync.onStateChanged(null, RefreshState.None, RefreshState.ReleaseToRefresh);
        assertEquals("Release to sync", label.getText().toString());
        sync.onStateChanged(null, RefreshState.ReleaseToRefresh, RefreshState.Refreshing);
        assertEquals(View.GONE, arrow.getVisibility());
        sync.onStateChanged(null, RefreshState.Refreshing, RefreshState.None);
        assertEquals("Pull down to sync data", label.getText().toString());
        assertEquals(View.VISIBLE, arrow.getVisibility());
        assertEquals(500, sync.onFinish(null, true));

        BikeRefreshHeader bike = new BikeRefreshHeader(activity);
        View bikeView = bike.findViewById(R.id.iv_bike);
        AnimationDrawable frames = (AnimationDrawable) bikeView.getBackground();
        int centre = activity.getResources().getDisplayMetrics().widthPixels / 2 - frames.getIntrinsicWidth() / 2;
        bike.onPullingDown(0.6f, 200, 300, 100);
        assertEquals(centre * 0.6f, bikeView.getTranslationX(), 1);
        assertEquals(frames.getFrame(2), frames.getCurrent());
        assertEquals(80, bike.findViewById(R.id.iv_tree).getScrollX());
        assertEquals(20, bike.findViewById(R.id.iv_mountain).getScrollX());
        bike.onPullingDown(1.3f, 400, 300, 100);
        assertEquals(centre, bikeView.getTranslationX(), 1);
        bike.onStartAnimator(null, 300, 100);
        assertTrue(frames.isRunning());
        bike.onFinish(null, true);
        assertFalse(frames.isRunning());
    }

    @Test
    public void previewFlipper() {
        PreviewAnimView preview = show(new PreviewAnimView(activity), 200, 200);
        assertTrue(preview.isFlipping());
        assertEquals(1, preview.getDisplayedChild());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4300));
        assertEquals(0, preview.getDisplayedChild());
    }
}
