/*
 * Robolectric tests for DanmakuFragment, ConfirmDialogFragment, RoundRectCacheStuffer and
 * AlignedImageSpan. setUp hosts a fresh DanmakuFragment in a bare activity and finds its
 * DanmakuView. Queued danmakus are read by reflection, and drawing is checked with
 * RecordingCanvas, which logs calls instead of drawing. Image danmakus are served by ReplyServer
 * and waited for with await.
 */
package com.easefun.polyvrtmp.fragment;

import static com.easefun.polyvsdk.rtmp.ReplyServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Spanned;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

import com.easefun.polyvrtmp.ZEX.R;
import com.easefun.polyvrtmp.danmaku.AlignedImageSpan;
import com.easefun.polyvrtmp.danmaku.RoundRectCacheStuffer;
import com.easefun.polyvsdk.rtmp.ReplyServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.ui.widget.DanmakuView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FragmentsTest {
    private AppCompatActivity activity;
    private DanmakuFragment fragment;
    private DanmakuView view;
    /**
     * Image side in pixels from the polyv_rtmp_danmaku_iv_bound dimension; placeholder and loaded
     * image bounds are both checked against it.
     */
    private int bound;

    /**
     * Keeps what is translated to and the round rects drawn.
     */
    static class RecordingCanvas extends Canvas {
        final List<String> calls = new ArrayList<>();

        @Override
        public void translate(float dx, float dy) {
            calls.add("translate " + dx + " " + dy);
        }

        @Override
        public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
            // Integer.toHexString drops leading zeros, so 0x99000000 gives "99000000", but a
            // colour whose top byte is zero would print fewer digits.
            calls.add("roundRect " + rect.toShortString() + " " + rx + " " + Integer.toHexString(paint.getColor()));
        }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        fragment = new DanmakuFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        view = (DanmakuView) activity.findViewById(R.id.dv_danmaku);
        bound = (int) activity.getResources().getDimension(R.dimen.polyv_rtmp_danmaku_iv_bound);
    }

    private List<BaseDanmaku> danmakus() throws Exception {
        // Reads the view's private queue by reflection and copies it, so each call returns a
        // snapshot; renaming that library field breaks these tests.
        Field field = DanmakuView.class.getDeclaredField("danmakus");
        field.setAccessible(true);
        List<BaseDanmaku> items = new ArrayList<>();
        for (BaseDanmaku item : (Iterable<BaseDanmaku>) field.get(view)) {
            items.add(item);
        }
        return items;
    }

    private static Rect imageBounds(BaseDanmaku danmaku) {
        // The image span must sit on the first character, the leading "d" of every expected text.
        AlignedImageSpan[] spans = ((Spanned) danmaku.text).getSpans(0, 1, AlignedImageSpan.class);
        assertEquals(1, spans.length);
        return spans[0].getDrawable().getBounds();
    }

    @Test
    public void showDanmakuAddsTextAfterATransparentPlaceholder() throws Exception {
        fragment.showDanmaku("hello");
        BaseDanmaku danmaku = danmakus().get(0);
        // Plain text gets the placeholder character, then three spaces on each side of the
        // message.
        assertEquals("d   hello   ", danmaku.text.toString());
        // Zero width and a height of bound: the placeholder takes vertical room but no horizontal
        // space.
        assertEquals(new Rect(0, 0, 0, bound), imageBounds(danmaku));
        assertEquals(Color.WHITE, danmaku.textColor);
        float padding = activity.getResources().getDimension(R.dimen.polyv_rtmp_danmaku_padding);
        float offset = activity.getResources().getDimension(R.dimen.polyv_rtmp_danmaku_offset);
        // The two dimensions are added before truncating to int, because danmaku.padding is an
        // int.
        assertEquals((int) (padding + offset), danmaku.padding);

        RecordingCanvas canvas = new RecordingCanvas();
        view.draw(canvas);
        // The first drawn shape is the background: it is inset by offset on each side of the paint
        // size, uses the iv_radius dimension as its radius, and has colour 99000000. E.g. offset 2
        // on a 100x40 danmaku gives [2,2][98,38].
        assertEquals("roundRect [" + offset + "," + offset + "][" + (danmaku.paintWidth - offset) + "," + (danmaku.paintHeight - offset) + "] "
                + activity.getResources().getDimension(R.dimen.polyv_rtmp_danmaku_iv_radius) + " 99000000", canvas.calls.get(0));
    }

    @Test
    public void showDanmakuWithImageLoadsThroughGlide() throws Exception {
        // Serves the app's default logo PNG, read relative to the test working directory.
        ReplyServer images = new ReplyServer().reply(200, Files.readAllBytes(new File("res/drawable-nodpi/polyv_rtmp_default_logo.png").toPath()));
        fragment.showDanmakuWithImage("teacher", images.url("/logo.png"));
        await(() -> count() == 1);
        BaseDanmaku danmaku = danmakus().get(0);
        // With a loaded image, the leading spaces are dropped and the span is bound by bound
        // pixels.
        assertEquals("dteacher   ", danmaku.text.toString());
        assertEquals(new Rect(0, 0, bound, bound), imageBounds(danmaku));

        // The next request fails with 404; the danmaku still appears, in the placeholder form with
        // leading spaces.
        images.reply(404, "");
        fragment.showDanmakuWithImage("missing", images.url("/none.png"));
        await(() -> count() == 2);
        assertEquals("d   missing   ", danmakus().get(1).text.toString());
        images.stop();

        fragment.showDanmakuWithResId("res", R.drawable.polyv_rtmp_default_logo);
        await(() -> count() == 3);
        assertEquals("dres   ", danmakus().get(2).text.toString());
        assertEquals(new Rect(0, 0, bound, bound), imageBounds(danmakus().get(2)));
    }

    private int count() {
        try {
            return danmakus().size();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void switchShowsAndHidesUntilDestroyed() throws Exception {
        fragment.showDanmaku("hello");
        BaseDanmaku danmaku = danmakus().get(0);
        // OFF hides the view as INVISIBLE, which keeps its layout space; ON makes it VISIBLE
        // again.
        fragment.setDanmakuSwitch(DanmakuFragment.OFF);
        assertEquals(View.INVISIBLE, view.getVisibility());
        fragment.setDanmakuSwitch(DanmakuFragment.ON);
        assertEquals(View.VISIBLE, view.getVisibility());

        // Once the fragment is removed, the queued danmaku's text is cleared to "" and the switch
        // no longer changes the view.
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        assertEquals("", danmaku.text);
        fragment.setDanmakuSwitch(DanmakuFragment.OFF);
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void confirmDialogAsksAndAnswers() {
        List<String> answers = new ArrayList<>();
        ConfirmDialogFragment.ConfirmListener listener = new ConfirmDialogFragment.ConfirmListener() {
            @Override
            public void onConfirm() {
                answers.add("confirm");
            }

            @Override
            public void onCancel() {
                answers.add("cancel");
            }
        };
        new ConfirmDialogFragment().showConfirm(activity.getSupportFragmentManager(), "confirm", listener);
        activity.getSupportFragmentManager().executePendingTransactions();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("你确定要结束直播吗?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(0xff757575, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getCurrentTextColor());
        assertEquals(0xff2196f3, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getCurrentTextColor());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        new ConfirmDialogFragment().showConfirm(activity.getSupportFragmentManager(), "confirm", listener);
        activity.getSupportFragmentManager().executePendingTransactions();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs any work posted to the main looper before the answer order is checked.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(Arrays.asList("confirm", "cancel"), answers);
    }

    @Test
    public void roundRectStufferPadsAndInsets() {
        // Measuring sets padding to 6 and a height of at least 12. Drawing a 100x40 danmaku at
        // (10,20) yields one round rect with radius 4, inset 2 on each side: [12,22][108,58].
        RoundRectCacheStuffer stuffer = new RoundRectCacheStuffer(0x11223344, 4, 6, 2);
        BaseDanmaku danmaku = new BaseDanmaku();
        danmaku.text = "abc";
        stuffer.measure(danmaku, new TextPaint(), false);
        assertEquals(6, danmaku.padding);
        assertTrue(danmaku.paintHeight >= 12);

        danmaku.paintWidth = 100;
        danmaku.paintHeight = 40;
        RecordingCanvas canvas = new RecordingCanvas();
        stuffer.drawBackground(danmaku, canvas, 10, 20);
        stuffer.drawStroke(danmaku, "abc", canvas, 10, 20, new Paint());
        // A single entry shows that drawStroke added no translate or round rect.
        assertEquals(Arrays.asList("roundRect [12.0,22.0][108.0,58.0] 4.0 11223344"), canvas.calls);
    }

    @Test
    public void alignedImageSpanSizesAndPlaces() {
        ColorDrawable drawable = new ColorDrawable(Color.RED);
        drawable.setBounds(0, 0, 20, 10);
        Paint paint = new Paint();
        int descent = paint.getFontMetricsInt().descent;
        Paint.FontMetricsInt fm = new Paint.FontMetricsInt();

        // For a 20x10 drawable, the width is 26 by default, 32 with the 2f argument and 30 with 4
        // and 6. The default alignment sets ascent and top to -10 and descent and bottom to 0,
        // placing the image wholly above the baseline.
        assertEquals(26, new AlignedImageSpan(drawable).getSize(paint, "d", 0, 1, fm));
        assertEquals("-10 0 -10 0", fm.ascent + " " + fm.descent + " " + fm.top + " " + fm.bottom);
        assertEquals(32, new AlignedImageSpan(drawable, AlignedImageSpan.ALIGN_BASELINE, 2f).getSize(paint, "d", 0, 1, null));
        assertEquals(30, new AlignedImageSpan(drawable, AlignedImageSpan.ALIGN_CENTER, 4, 6).getSize(paint, "d", 0, 1, fm));
        Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
        // ALIGN_CENTER shifts the image up by a quarter of the paint's line height: descent is 5
        // minus that quarter and ascent is -(5 plus it), where 5 is half the height of 10.
        int quarter = (pfm.bottom - pfm.top) / 4;
        assertEquals((5 - quarter) + " " + -(5 + quarter), fm.descent + " " + fm.ascent);

        // All cases draw with x 5, top 0, baseline y 30 and bottom 40. BOTTOM places the 10-high
        // image at 40 - 10 = 30; BASELINE lifts that by the paint descent, and BASELINE_OFFSET by
        // descent - 10. CENTER places it at (0 + 40) / 2 - 5 = 15.
        int[][] cases = {
                {AlignedImageSpan.ALIGN_BOTTOM, 30},
                {AlignedImageSpan.ALIGN_BASELINE, 30 - descent},
                {AlignedImageSpan.ALIGN_BASELINE_OFFSET, 30 - (descent - 10)},
                {AlignedImageSpan.ALIGN_CENTER, 15},
        };
        for (int[] c : cases) {
            RecordingCanvas canvas = new RecordingCanvas();
            new AlignedImageSpan(drawable, c[0]).draw(canvas, "d", 0, 1, 5, 0, 30, 40, paint);
            // In every case x moves from 5 to 8, three more than the x passed in.
            assertEquals("translate 8.0 " + (float) c[1], canvas.calls.get(0));
        }
        RecordingCanvas canvas = new RecordingCanvas();
        new AlignedImageSpan(drawable, AlignedImageSpan.ALIGN_CENTER, 4, 6).draw(canvas, "d", 0, 1, 5, 0, 30, 40, paint);
        // With the 4 and 6 constructor, x moves by 4 instead, to 9.
        assertEquals("translate 9.0 15.0", canvas.calls.get(0));
    }
}
