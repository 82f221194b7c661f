/*
 * Reusable dialog with a title, a message and up to two optional buttons, set up by chaining
 * setters after construction. Both buttons start hidden, and each appears only once its text is
 * set. A click calls the optional ActionListener first and then dismisses, so the callback runs
 * while the dialog is still showing.
 */
package com.velrabex.statussaver.velrabex.directmessage.Uma_Utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.velrabex.statussaver.velrabex.directmessage.R;

public class MessageDialog extends Dialog {
    private TextView txtMessage;
    private TextView txtTitle;
    public ActionListener listener;

    private TextView btnConfirm;
    private TextView btnCancel;

    public MessageDialog(Context context) {
        super(context);
        setupViews();
    }


    /**
     * The no-title feature must be requested before setContentView, or Android throws.
     * setCancelable(false) stops back presses and outside taps, so a dialog with no visible button
     * can only be closed from code.
     */
    private void setupViews() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_message);
        setCancelable(false);
        txtTitle = findViewById(R.id.txtTitle);
        txtMessage = findViewById(R.id.txtMessage);
        btnConfirm = findViewById(R.id.txtConfirm);
        btnCancel = findViewById(R.id.txtCancel);

        btnConfirm.setVisibility(View.GONE);
        btnCancel.setVisibility(View.GONE);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
            }
        });
    }

    /**
     * Setting the text is what makes this button visible.
     */
    public MessageDialog setCancelText(String text) {
        btnCancel.setText(text);
        btnCancel.setVisibility(View.VISIBLE);

        return this;
    }

    public MessageDialog setConfirmText(String text) {
        btnConfirm.setText(text);
        btnConfirm.setVisibility(View.VISIBLE);

        return this;
    }


    public MessageDialog setMessage(String text) {
        txtMessage.setText(text);
        return this;
    }

    /**
     * A null listener is allowed; the buttons then only dismiss.
     */
    public MessageDialog setListener(ActionListener listener) {
        this.listener = listener;
        return this;
    }

    public MessageDialog setDialogTitle(String text) {
        txtTitle.setText(text);
        return this;
    }


    /**
     * Each method fires once per click of its button, before the dialog dismisses.
     */
    public interface ActionListener {
        void onConfirm();

        void onCancel();
    }
}
