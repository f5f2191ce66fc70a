/*
 * Shows a dialog asking whether to end the live broadcast and reports the choice to a listener.
 * Callers use showConfirm, which stores the listener before show so that the button handlers in
 * onCreateDialog can reach it. The listener is held only in a field, so an instance the system
 * recreates has none, and its buttons then only close the dialog.
 */
package com.easefun.polyvrtmp.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.easefun.polyvrtmp.ZEX.R;

public class ConfirmDialogFragment extends DialogFragment {

    private ConfirmListener listener;

    /**
     * The fragment manager calls this empty public constructor when it recreates the fragment.
     */
    public ConfirmDialogFragment() {
    }

    public void showConfirm(FragmentManager manager, String tag, ConfirmListener listener) {
        this.listener = listener;
        show(manager, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity())
                .inflate(R.layout.polyv_rtmp_fragment_dialog_title, null);

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setCustomTitle(view)
                .setMessage("你确定要结束直播吗?")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null)
                            listener.onConfirm();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null)
                            listener.onCancel();
                    }
                })
                .create();
        // show() runs before the colors are set, and both colors are applied to what dialog.getButton
        // returns for each button.
        dialog.show();

        // AlertDialog builds its buttons only once it is shown, so getButton before show would
        // return null.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.polyv_rtmp_gray_main_d));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.polyv_rtmp_color_custom));
        return dialog;
    }

    public interface ConfirmListener {
        void onConfirm();

        void onCancel();
    }
}
