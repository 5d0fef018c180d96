/*
 * Abstract dialog frame with an optional title, a content area supplied by the subclass, and
 * either one button or a pair of buttons. The constructor inflates the frame and wires one shared
 * click handler to all three buttons. It then asks the subclass for its content layout and hands
 * the inflated content back through createdView. The one-button setters clear the pair listener,
 * the pair setters clear the single listener, and showBoth swaps which button area is visible. A
 * click goes to the active listener, or dismisses the dialog when that listener is null.
 */
package com.ixravan.command.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixravan.command.R;

public abstract class YiBaseDialog extends Dialog {
    private Context mContext;
    private TextView tv_title;
    private Button bt_left;
    private Button bt_right;
    private Button bt_only_one;
    private LinearLayout btn_two_layout;
    private LinearLayout title_layout;
    private OnButtonClickListener mOnButtonClickListener;
    private OnButtonClickListener2 mOnButtonClickListener2;

    public YiBaseDialog(Context context) {
        super(context, R.style.simpleDialog);
        init(context);
    }

    /**
     * Runs inside the constructor, so getContentLayoutId and createdView execute before any
     * subclass field initializer or constructor body; overrides must not depend on the subclass's
     * own state.
     */
    private void init(Context context) {
        mContext = context;
        View content = View.inflate(mContext, R.layout.dialog_base, null);
        setContentView(content);

        tv_title = content.findViewById(R.id.tv_title);
        bt_left = content.findViewById(R.id.bt_left);
        bt_right = content.findViewById(R.id.bt_right);
        bt_only_one = content.findViewById(R.id.bt_only_one);
        btn_two_layout = content.findViewById(R.id.btn_two_layout);
        title_layout = content.findViewById(R.id.title_layout);

        // mOnClickListener is already set at this point because this class's field initializers
        // run right after super(...) returns, before init is called.
        bt_left.setOnClickListener(mOnClickListener);
        bt_right.setOnClickListener(mOnClickListener);
        bt_only_one.setOnClickListener(mOnClickListener);

        ViewStub viewStub = content.findViewById(R.id.view_stub);
        // If setting the layout throws, the trace is printed and the stub inflates with whatever
        // layout resource it already had.
        try {
            viewStub.setLayoutResource(getContentLayoutId());
        }catch (Exception e){
            e.printStackTrace();
        }
        View rootView = viewStub.inflate();
        createdView(rootView);

        //点击外部空白处是否关闭
        setCanceledOnTouchOutside(false);
    }

    /**
     * 是否显示标题区域
     * @param visibility 标识
     * @return 本Dialog对象
     */
    public YiBaseDialog setDisplayTitle(boolean visibility){
        title_layout.setVisibility(visibility?View.VISIBLE:View.GONE);
        return this;
    }

    public YiBaseDialog setRealTitle(CharSequence title) {
        if (tv_title != null) {
            tv_title.setText(title);
        }
        // Whitespace-only text counts as empty: a null or "  " title hides the whole title area,
        // though the text is still written into tv_title.
        if(title !=null && !TextUtils.isEmpty(title.toString().trim())){
            setDisplayTitle(true);
        }else {
            setDisplayTitle(false);
        }
        return this;
    }

    public YiBaseDialog setRealTitle(int title) {
        if (tv_title != null) {
            tv_title.setText(title);
        }
        // title is a string resource id, and its resolved text decides visibility the same way as
        // in the CharSequence overload.
        if(!TextUtils.isEmpty(mContext.getString(title).trim())){
            setDisplayTitle(true);
        }else {
            setDisplayTitle(false);
        }
        return this;
    }

    /**
     * The default single-button text color here is the white resource; the resource-id overload
     * below defaults to font_black instead.
     */
    public YiBaseDialog setOnButtonClickListener(CharSequence btnText, final OnButtonClickListener listener) {
        return setOnButtonClickListener(btnText, mContext.getResources().getColor(R.color.white), listener);
    }

    public YiBaseDialog setOnButtonClickListener(int resId, final OnButtonClickListener listener) {
        return setOnButtonClickListener(mContext.getString(resId), mContext.getResources().getColor(R.color.font_black), listener);
    }

    public YiBaseDialog setOnButtonClickListener(int resId, int resColor, final OnButtonClickListener listener) {
        return setOnButtonClickListener(mContext.getString(resId), mContext.getResources().getColor(resColor), listener);
    }

    /**
     * color is a resolved color value, not a resource id; a null listener makes the button simply
     * dismiss the dialog.
     */
    public YiBaseDialog setOnButtonClickListener(CharSequence btnText, int color, final OnButtonClickListener listener) {
        mOnButtonClickListener = listener;
        mOnButtonClickListener2 = null;
        bt_only_one.setText(btnText);
        bt_only_one.setTextColor(color);
        showBoth(false);
        return this;
    }

    public YiBaseDialog setOnButtonClickListener2(int res1, int res2, final OnButtonClickListener2 listener) {
        return setOnButtonClickListener2(mContext.getString(res1), mContext.getString(res2), listener);
    }

    /**
     * Only the texts are resource ids here; color1 and color2 are used unchanged as color values.
     */
    public YiBaseDialog setOnButtonClickListener2(int res1, int color1, int res2, int color2, final OnButtonClickListener2 listener) {
        return setOnButtonClickListener2(mContext.getString(res1), color1, mContext.getString(res2), color2, listener);
    }

    public YiBaseDialog setOnButtonClickListener2(CharSequence btnText1, CharSequence btnText2, final OnButtonClickListener2 listener) {
        Resources resources = mContext.getResources();
        return setOnButtonClickListener2(btnText1, resources.getColor(R.color.font_gray_dark), btnText2, resources.getColor(R.color.white), listener);
    }

    /**
     * Switching to two buttons drops any single-button listener, so only one mode is active after
     * each call.
     */
    public YiBaseDialog setOnButtonClickListener2(CharSequence btnText1, int color1, CharSequence btnText2, int color2, final OnButtonClickListener2 listener) {
        mOnButtonClickListener = null;
        mOnButtonClickListener2 = listener;
        bt_left.setText(btnText1);
        bt_left.setTextColor(color1);
        bt_right.setText(btnText2);
        bt_right.setTextColor(color2);
        showBoth(true);
        return this;
    }

    public YiBaseDialog setLeftTextColor(int color){
        bt_left.setTextColor(color);
        return this;
    }

    public YiBaseDialog setRightTextColor(int color){
        bt_right.setTextColor(color);
        return this;
    }

    private void showBoth(boolean isShowBoth) {
        if (isShowBoth) {
            btn_two_layout.setVisibility(View.VISIBLE);
            bt_only_one.setVisibility(View.GONE);
        } else {
            btn_two_layout.setVisibility(View.GONE);
            bt_only_one.setVisibility(View.VISIBLE);
        }
    }

    protected abstract void createdView(View rootView);

    protected abstract int getContentLayoutId();

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // When a listener is set, it alone decides whether the dialog closes; dismiss is
            // called here only when no listener is set.
            if (view.getId() == R.id.bt_only_one) {
                if (mOnButtonClickListener != null) {
                    mOnButtonClickListener.onClick(YiBaseDialog.this);
                } else {
                    dismiss();
                }
            } else {
                if (mOnButtonClickListener2 != null) {
                    // Any view other than bt_left that reaches this branch is reported as RIGHT.
                    mOnButtonClickListener2.onClick(YiBaseDialog.this, (view.getId() == R.id.bt_left ? BtnType.LEFT : BtnType.RIGHT));
                } else {
                    dismiss();
                }
            }
        }
    };

    public enum BtnType {
        LEFT, RIGHT
    }

    public interface OnButtonClickListener {
        void onClick(YiBaseDialog dialog);
    }

    public interface OnButtonClickListener2 {
        void onClick(YiBaseDialog dialog, BtnType type);
    }

}
