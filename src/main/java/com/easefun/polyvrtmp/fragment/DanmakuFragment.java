package com.easefun.polyvrtmp.fragment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.y;
import android.support.v4.c.ab;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import b.a.a.a.d;

import com.a.a.l;

import java.util.HashMap;

import master.flame.danmaku.a.f;
import master.flame.danmaku.b.b.a.e;
import master.flame.danmaku.b.b.m;

import com.easefun.polyvrtmp.ZEX.R;
import com.easefun.polyvrtmp.danmaku.AlignedImageSpan;
import com.easefun.polyvrtmp.danmaku.RoundRectCacheStuffer;

public class DanmakuFragment extends ab {

    public static final String ON = "on";
    public static final String OFF = "off";

    private View view;
    private f danmakuView;
    private master.flame.danmaku.b.b.a.c_2 danmakuContext;
    private master.flame.danmaku.b.c.a_2 danmakuParser;
    private d transformation;

    @Override
    public
    @y
    View a(LayoutInflater inflater, @y ViewGroup container, @y Bundle savedInstanceState) {
        // Inflated once and reused, so calling this again returns the same view and does not
        // inflate a second copy.
        if (view == null) {
            view = inflater.inflate(R.layout.polyv_rtmp_fragment_danmaku, container, false);
        }
        return view;
    }

    private void initView() {
        danmakuView = (f) view.findViewById(R.id.dv_danmaku);
    }

    /**
     * Needs danmakuView from initView. The same limits go to keys 1, 5 and 4.
     */
    private void setupDanmaku() {
        // 设置最大显示行数
        HashMap<Integer, Integer> maxLinesPair = new HashMap<>();
        maxLinesPair.put(1, 2);
        maxLinesPair.put(5, 2);
        maxLinesPair.put(4, 2);

        // 设置是否禁止重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<>();
        overlappingEnablePair.put(1, true);
        overlappingEnablePair.put(5, true);
        overlappingEnablePair.put(4, true);

        danmakuContext = master.flame.danmaku.b.b.a.c_2.a();
        danmakuContext.a(0);
        danmakuContext.h(false);
        danmakuContext.c(1.2f);
        danmakuContext.b(1.0f);
        danmakuContext.a(new RoundRectCacheStuffer(t().getColor(R.color.polyv_rtmp_translucence_share),
                t().getDimension(R.dimen.polyv_rtmp_danmaku_iv_radius),
                t().getDimension(R.dimen.polyv_rtmp_danmaku_padding) + t().getDimension(R.dimen.polyv_rtmp_danmaku_offset),
                0 + t().getDimension(R.dimen.polyv_rtmp_danmaku_offset)), new master.flame.danmaku.b.b.a.b_2.a_2() {

            @Override
            public void a(master.flame.danmaku.b.b.d danmaku, boolean fromWorkerThread) {

            }

            @Override
            public void a(master.flame.danmaku.b.b.d danmaku) {
                // addDanmaku always stores a SpannableStringBuilder, which is Spanned, so this
                // clears the value for every item built in this class.
                if (danmaku.m instanceof Spanned)
                    danmaku.m = "";
            }

        }).a(maxLinesPair) // 设置最大行数
                .c(overlappingEnablePair); // 设置禁止重叠
        danmakuView.b(false);
        danmakuView.a(false);
        danmakuView.setCallback(new master.flame.danmaku.a.c_2.a_2() {

            @Override
            public void a() {
                danmakuView.e();
            }

            @Override
            public void a(master.flame.danmaku.b.b.f timer) {

            }

            @Override
            public void a(master.flame.danmaku.b.b.d danmu) {

            }

            @Override
            public void b() {

            }

        });
        danmakuView.a(danmakuParser = new master.flame.danmaku.b.c.a_2() {
            @Override
            protected m a() {
                return new e();
            }
        }, danmakuContext);
        transformation = new d(q());
    }

    public void showDanmaku(CharSequence sequence) {
        addDanmaku(sequence, null);
    }

    public void showDanmakuWithImage(CharSequence sequence, String url) {
        // Requests a square of iv_bound on both sides; the listener applies the same bounds to the
        // result.
        l.a(this).a(url)
                .a(transformation)
                .a(new ImageLoadListener(sequence))
                .f((int) t().getDimension(R.dimen.polyv_rtmp_danmaku_iv_bound),
                        (int) t().getDimension(R.dimen.polyv_rtmp_danmaku_iv_bound));
    }

    public void showDanmakuWithResId(CharSequence sequence, @android.support.annotation.m int resId) {
        l.a(this).a(Integer.valueOf(resId))
                .a(transformation)
                .a(new ImageLoadListener(sequence))
                .f((int) t().getDimension(R.dimen.polyv_rtmp_danmaku_iv_bound),
                        (int) t().getDimension(R.dimen.polyv_rtmp_danmaku_iv_bound));
    }

    private void addDanmaku(CharSequence sequence, Drawable drawable) {
        // The image must already have bounds, because AlignedImageSpan measures and draws from
        // getBounds().
        master.flame.danmaku.b.b.d danmaku = danmakuContext.u.a(1);
        danmaku.m = buildText(sequence, drawable);

        // RoundRectCacheStuffer replaces this 0 with its padding.
        danmaku.x = 0;
        danmaku.y = 1;
        // Scheduled 100 after the view's current time rather than at it.
        danmaku.d(danmakuView.getCurrentTime() + 100);
        danmaku.v = t().getDimension(R.dimen.polyv_rtmp_danmaku_tv_textsize);
        danmaku.q = Color.WHITE;
        danmakuView.a(danmaku);
    }

    private SpannableStringBuilder buildText(CharSequence sequence, Drawable drawable) {
        // "d" is only a placeholder character; the span set over [0, 1) replaces it.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("d");
        // 没有图片
        if (drawable == null) {
            Drawable defaultLogo = t().getDrawable(R.drawable.polyv_rtmp_default_logo);
            // Zero width with the full icon height keeps text-only items as tall as image items,
            // and alpha 0 hides the logo. With no padding set, the span adds only 3 * scale on
            // each side.
            defaultLogo.setBounds(0, 0, 0,
                    (int) t().getDimension(R.dimen.polyv_rtmp_danmaku_iv_bound));
            // defaultLogo透明
            defaultLogo.setAlpha(0);
            AlignedImageSpan span = new AlignedImageSpan(defaultLogo, AlignedImageSpan.ALIGN_CENTER);
            spannableStringBuilder.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Three spaces on each side keep the text away from the rounded background's edges.
            String title = "   " + sequence + "   ";
            spannableStringBuilder.append(title);
        } else {
            AlignedImageSpan span = new AlignedImageSpan(drawable, AlignedImageSpan.ALIGN_CENTER,
                    (int) t().getDimension(R.dimen.polyv_rtmp_danmaku_paddingleft),
                    (int) t().getDimension(R.dimen.polyv_rtmp_danmaku_paddingright));
            spannableStringBuilder.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The image span has its own left and right padding, so only trailing spaces are
            // added.
            String title = sequence + "   ";
            spannableStringBuilder.append(title);
        }

        return spannableStringBuilder;
    }

    public void setDanmakuSwitch(String danmakuSwitch) {
        // danmakuView is null before d() and after M(), so the call is then ignored. A null switch
        // throws, and any string other than ON or OFF does nothing.
        if (danmakuView != null) {
            if (danmakuSwitch.equals(ON))
                danmakuView.k();
            else if (danmakuSwitch.equals(OFF))
                danmakuView.l();
        }
    }

    @Override
    public void d(@y Bundle savedInstanceState) {
        super.d(savedInstanceState);

        // Order matters: setupDanmaku uses the view found by initView.
        initView();
        setupDanmaku();
    }

    @Override
    public void M() {
        super.M();

        if (danmakuView != null) {
            danmakuView.i();
            // Cleared so later calls to setDanmakuSwitch become no-ops.
            danmakuView = null;
        }
    }

    public class ImageLoadListener implements com.a.a.h.f<Object, com.a.a.d.d.c.b_2> {

        private CharSequence sequence;

        public ImageLoadListener(CharSequence sequence) {
            this.sequence = sequence;
        }

        @Override
        public boolean a(Exception e, Object model, com.a.a.h.b.m<com.a.a.d.d.c.b_2> target, boolean isFirstResource) {
            // On load failure the text is still shown, with the transparent placeholder in place
            // of the image.
            addDanmaku(sequence, null);
            return true;
        }

        @Override
        public boolean a(com.a.a.d.d.c.b_2 resource, Object model, com.a.a.h.b.m<com.a.a.d.d.c.b_2> target,
                         boolean isFromMemoryCache, boolean isFirstResource) {
            // Bounds must be set here because AlignedImageSpan uses getBounds() both to size and
            // to place the image.
            resource.setBounds(0, 0, (int) t().getDimension(R.dimen.polyv_rtmp_danmaku_iv_bound),
                    (int) t().getDimension(R.dimen.polyv_rtmp_danmaku_iv_bound));
            addDanmaku(sequence, resource);
            return true;
        }

    }

}
