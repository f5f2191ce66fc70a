/*
 * Hosts a bullet-comment view and adds messages to it, each optionally led by a round-cropped
 * image. onActivityCreated must run first. It finds the view, builds a DanmakuContext with
 * RoundRectCacheStuffer backgrounds, and prepares the view with an empty parser; the prepared
 * callback then starts playback. Text-only messages go straight to addDanmaku. Image messages are
 * first loaded by Glide and reach addDanmaku through ImageLoadListener, which falls back to text
 * only if loading fails. buildText puts an AlignedImageSpan on a placeholder character ahead of
 * the text.
 */
package com.easefun.polyvrtmp.fragment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.HashMap;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

import com.easefun.polyvrtmp.ZEX.R;
import com.easefun.polyvrtmp.danmaku.AlignedImageSpan;
import com.easefun.polyvrtmp.danmaku.RoundRectCacheStuffer;

public class DanmakuFragment extends Fragment {

    public static final String ON = "on";
    public static final String OFF = "off";

    private View view;
    private IDanmakuView danmakuView;
    private DanmakuContext danmakuContext;
    private BaseDanmakuParser danmakuParser;
    private CropCircleTransformation transformation;

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in the field and returned on later calls, since nothing clears
        // it.
        if (view == null) {
            view = inflater.inflate(R.layout.polyv_rtmp_fragment_danmaku, container, false);
        }
        return view;
    }

    private void initView() {
        danmakuView = (IDanmakuView) view.findViewById(R.id.dv_danmaku);
    }

    /**
     * Keys 1, 5 and 4 each get at most 2 lines, with overlap prevention set to true. addDanmaku
     * creates type 1 items, so its messages fall under the first key.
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

        danmakuContext = DanmakuContext.create();
        danmakuContext.setDanmakuStyle(0);
        danmakuContext.setDuplicateMergingEnabled(false);
        danmakuContext.setScrollSpeedFactor(1.2f);
        danmakuContext.setScaleTextSize(1.0f);
        // The stuffer gets padding plus offset as its text padding, and offset alone as its
        // background inset. A padding of 8 and an offset of 2 give 10 and 2, so the text padding
        // exceeds the inset by exactly the padding dimension.
        danmakuContext.setCacheStuffer(new RoundRectCacheStuffer(getResources().getColor(R.color.polyv_rtmp_translucence_share),
                getResources().getDimension(R.dimen.polyv_rtmp_danmaku_iv_radius),
                getResources().getDimension(R.dimen.polyv_rtmp_danmaku_padding) + getResources().getDimension(R.dimen.polyv_rtmp_danmaku_offset),
                getResources().getDimension(R.dimen.polyv_rtmp_danmaku_offset)), new BaseCacheStuffer.Proxy() {

            @Override
            public void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread) {

            }

            @Override
            public void releaseResource(BaseDanmaku danmaku) {
                // Replacing spanned text with an empty string drops the item's reference to the
                // builder, and with it the span and its drawable.
                if (danmaku.text instanceof Spanned)
                    danmaku.text = "";
            }

        }).setMaximumLines(maxLinesPair) // 设置最大行数
                .preventOverlapping(overlappingEnablePair); // 设置禁止重叠
        danmakuView.showFPS(false);
        danmakuView.enableDanmakuDrawingCache(false);
        danmakuView.setCallback(new DrawHandler.Callback() {

            @Override
            public void prepared() {
                // Playback starts only once the view reports that it is prepared.
                danmakuView.start();
            }

            @Override
            public void updateTimer(DanmakuTimer timer) {

            }

            @Override
            public void danmakuShown(BaseDanmaku danmu) {

            }

            @Override
            public void drawingFinished() {

            }

        });
        // The parser yields an empty collection, so every message shown comes from addDanmaku.
        danmakuView.prepare(danmakuParser = new BaseDanmakuParser() {
            @Override
            protected IDanmakus parse() {
                return new Danmakus();
            }
        }, danmakuContext);
        // Both image methods pass this transformation to Glide, so they rely on setupDanmaku
        // having run.
        transformation = new CropCircleTransformation(getActivity());
    }

    public void showDanmaku(CharSequence sequence) {
        addDanmaku(sequence, null);
    }

    public void showDanmakuWithImage(CharSequence sequence, String url) {
        // Width and height use the same bound dimension. The listener returns true, so Glide
        // leaves the result to the listener, and the message is added there.
        Glide.with(this).load(url)
                .bitmapTransform(transformation)
                .listener(new ImageLoadListener(sequence))
                .into((int) getResources().getDimension(R.dimen.polyv_rtmp_danmaku_iv_bound),
                        (int) getResources().getDimension(R.dimen.polyv_rtmp_danmaku_iv_bound));
    }

    public void showDanmakuWithResId(CharSequence sequence, @DrawableRes int resId) {
        // The id is loaded as an Integer model and follows the same crop, size and listener path
        // as the URL version.
        Glide.with(this).load(Integer.valueOf(resId))
                .bitmapTransform(transformation)
                .listener(new ImageLoadListener(sequence))
                .into((int) getResources().getDimension(R.dimen.polyv_rtmp_danmaku_iv_bound),
                        (int) getResources().getDimension(R.dimen.polyv_rtmp_danmaku_iv_bound));
    }

    private void addDanmaku(CharSequence sequence, Drawable drawable) {
        BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(1);
        danmaku.text = buildText(sequence, drawable);

        danmaku.padding = 0;
        danmaku.priority = 1;
        // The message is scheduled 100 units past the view's current time, so it lands just ahead
        // of playback rather than in the past.
        danmaku.setTime(danmakuView.getCurrentTime() + 100);
        danmaku.textSize = getResources().getDimension(R.dimen.polyv_rtmp_danmaku_tv_textsize);
        danmaku.textColor = Color.WHITE;
        danmakuView.addDanmaku(danmaku);
    }

    private SpannableStringBuilder buildText(CharSequence sequence, Drawable drawable) {
        // The single character "d" only carries the span, which draws in its place over range 0 to
        // 1.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("d");
        // 没有图片
        if (drawable == null) {
            // Without an image, a fully transparent logo of zero width and bound height keeps the
            // line height of image messages. The span then takes the default side space, 6 at
            // scale 1, and three spaces go on each side of the text, so "hi" becomes "d   hi   ".
            Drawable defaultLogo = getResources().getDrawable(R.drawable.polyv_rtmp_default_logo);
            defaultLogo.setBounds(0, 0, 0,
                    (int) getResources().getDimension(R.dimen.polyv_rtmp_danmaku_iv_bound));
            // defaultLogo透明
            defaultLogo.setAlpha(0);
            AlignedImageSpan span = new AlignedImageSpan(defaultLogo, AlignedImageSpan.ALIGN_CENTER);
            spannableStringBuilder.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            String title = "   " + sequence + "   ";
            spannableStringBuilder.append(title);
        } else {
            // With an image, the side space comes from the two padding dimensions and the bounds
            // set in onResourceReady. Only trailing spaces are added.
            AlignedImageSpan span = new AlignedImageSpan(drawable, AlignedImageSpan.ALIGN_CENTER,
                    (int) getResources().getDimension(R.dimen.polyv_rtmp_danmaku_paddingleft),
                    (int) getResources().getDimension(R.dimen.polyv_rtmp_danmaku_paddingright));
            spannableStringBuilder.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            String title = sequence + "   ";
            spannableStringBuilder.append(title);
        }

        return spannableStringBuilder;
    }

    public void setDanmakuSwitch(String danmakuSwitch) {
        // danmakuView is null before onActivityCreated() and after onDestroy(), so the call is then ignored. A null switch
        // throws, and any string other than ON or OFF does nothing.
        if (danmakuView != null) {
            if (danmakuSwitch.equals(ON))
                danmakuView.show();
            else if (danmakuSwitch.equals(OFF))
                danmakuView.hide();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initView();
        setupDanmaku();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The null check covers a fragment destroyed before onActivityCreated ever ran.
        if (danmakuView != null) {
            danmakuView.release();
            danmakuView = null;
        }
    }

    /**
     * Each request gets its own listener, which carries the message text until the image arrives.
     */
    public class ImageLoadListener implements RequestListener<Object, GlideDrawable> {

        private CharSequence sequence;

        public ImageLoadListener(CharSequence sequence) {
            this.sequence = sequence;
        }

        @Override
        public boolean onException(Exception e, Object model, Target<GlideDrawable> target, boolean isFirstResource) {
            // On a failed load the message is still shown as text only, and returning true keeps
            // Glide from passing the failure on to the target.
            addDanmaku(sequence, null);
            return true;
        }

        @Override
        public boolean onResourceReady(GlideDrawable resource, Object model, Target<GlideDrawable> target,
                         boolean isFromMemoryCache, boolean isFirstResource) {
            // AlignedImageSpan measures and places the image from its bounds, so they are set to
            // the bound size before the message is built.
            resource.setBounds(0, 0, (int) getResources().getDimension(R.dimen.polyv_rtmp_danmaku_iv_bound),
                    (int) getResources().getDimension(R.dimen.polyv_rtmp_danmaku_iv_bound));
            addDanmaku(sequence, resource);
            return true;
        }

    }

}
