/*
 * Dialog whose body is a single message text view, placed in the base dialog's stub area. The base
 * class calls createdView during construction, and that call captures the text view. The static
 * builder overloads then set the title, the message and the button mode, in that order, and return
 * the dialog without showing it. The message setters return this so calls can chain.
 */
package com.ixravan.command.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixravan.command.R;

public class SimpleDialog extends YiBaseDialog {

    /**
     * Must stay without an initializer: createdView assigns it during the superclass constructor,
     * and an initializer would run after that and reset it to null.
     */
    TextView contentView;

    @Override
    protected void createdView(View view) {
        // The message view is found by the platform content id inside the inflated content layout;
        // if no view carries that id, contentView is null and the message setters do nothing.
        contentView = view.findViewById(android.R.id.content);
    }

    public SimpleDialog(Context context) {
        super(context);
    }

    public SimpleDialog setMessage(CharSequence msg) {
        if (contentView != null) {
            contentView.setText(msg);
        }
        return this;
    }

    public SimpleDialog setMessage(int resId) {
        if (contentView != null) {
            contentView.setText(resId);
        }
        return this;
    }

    public SimpleDialog setContentGravity(int gravity) {
        if (contentView != null) {
            contentView.setGravity(gravity);
        }
        return this;
    }

    public void setContentPadding(int left, int top, int right, int bottom) {
        contentView.setPadding(left, top, right, bottom);
    }

    public static SimpleDialog builder(Context context, CharSequence msg, CharSequence btnText1, CharSequence btnText2, OnButtonClickListener2 listener) {
        // Resolves to the two-button builder with a null title, so the title area is hidden;
        // btnText1 is the left button text and btnText2 the right one.
        return builder(context, null, msg, btnText1, btnText2, listener);
    }

    public static SimpleDialog builder(Context context, CharSequence msg, CharSequence btnText, int btnColor, OnButtonClickListener listener) {
        // Resolves to the colored one-button builder with a null title, so the title area is
        // hidden; btnColor is a color resource id.
        return builder(context, null, msg, btnText, btnColor, listener);
    }

    /**
     * These colors are passed on as ready color values, unlike the colored one-button overload
     * below, which resolves a color resource id.
     */
    public static SimpleDialog builder(Context context, CharSequence title, CharSequence msg, CharSequence btnText1, int btnColor1, CharSequence btnText2, int btnColor2, OnButtonClickListener2 listener) {
        SimpleDialog simpleDialog = new SimpleDialog(context);
        simpleDialog.setRealTitle(title);
        simpleDialog.setMessage(msg);
        simpleDialog.setOnButtonClickListener2(btnText1, btnColor1, btnText2, btnColor2, listener);
        return simpleDialog;
    }

    /**
     * Uses the base dialog's default button colors: dark gray on the left and white on the right.
     */
    public static SimpleDialog builder(Context context, CharSequence title, CharSequence msg, CharSequence btnText1, CharSequence btnText2, OnButtonClickListener2 listener) {
        SimpleDialog simpleDialog = new SimpleDialog(context);
        simpleDialog.setRealTitle(title);
        simpleDialog.setMessage(msg);
        simpleDialog.setOnButtonClickListener2(btnText1, btnText2, listener);
        return simpleDialog;
    }

    /**
     * The single button gets the default white text, and with a null listener a click just
     * dismisses the dialog.
     */
    public static SimpleDialog builder(Context context, CharSequence title, CharSequence msg, CharSequence btnText, OnButtonClickListener listener) {
        SimpleDialog simpleDialog = new SimpleDialog(context);
        simpleDialog.setRealTitle(title);
        simpleDialog.setMessage(msg);
        simpleDialog.setOnButtonClickListener(btnText, listener);
        return simpleDialog;
    }

    public static SimpleDialog builder(Context context, CharSequence title, CharSequence msg, CharSequence btnText, int color, OnButtonClickListener listener) {
        SimpleDialog simpleDialog = new SimpleDialog(context);
        simpleDialog.setRealTitle(title);
        simpleDialog.setMessage(msg);
        simpleDialog.setOnButtonClickListener(btnText, context.getResources().getColor(color), listener);
        return simpleDialog;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.include_simple_dialog_content;
    }
}
