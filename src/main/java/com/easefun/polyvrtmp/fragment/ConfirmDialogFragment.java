package com.easefun.polyvrtmp.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.c.aa;
import android.support.v4.c.ag;
import android.support.v7.a.f;
import android.view.LayoutInflater;
import android.view.View;

import com.easefun.polyvrtmp.ZEX.R;

/**
 * Asks whether to end the live stream and reports the answer to a ConfirmListener.
 */
public class ConfirmDialogFragment extends aa {

    private ConfirmListener listener;

    /**
     * Empty constructor: an instance built this way has no listener until showConfirm runs.
     */
    public ConfirmDialogFragment() {
    }

    public void showConfirm(ag manager, String tag, ConfirmListener listener) {
        // Stored before the dialog is shown, so the button handlers see it.
        this.listener = listener;
        a(manager, tag);
    }

    @Override
    public Dialog a(Bundle savedInstanceState) {
        View view = LayoutInflater.from(r())
                .inflate(R.layout.polyv_rtmp_fragment_dialog_title, null);

        f dialog = new f.a_2(r())
                .a(view)
                .b("你确定要结束直播吗?")
                .a(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener may be null, so a click then does nothing beyond the
                        // dialog's own handling.
                        if (listener != null)
                            listener.onConfirm();
                    }
                })
                .b(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null)
                            listener.onCancel();
                    }
                })
                .b();
        // show() runs before the colors are set, and both colors are applied to what dialog.a
        // returns for each button.
        dialog.show();

        dialog.a(DialogInterface.BUTTON_NEGATIVE).setTextColor(t().getColor(R.color.polyv_rtmp_gray_main_d));
        dialog.a(DialogInterface.BUTTON_POSITIVE).setTextColor(t().getColor(R.color.polyv_rtmp_color_custom));
        return dialog;
    }

    public interface ConfirmListener {
        void onConfirm();

        void onCancel();
    }
}
