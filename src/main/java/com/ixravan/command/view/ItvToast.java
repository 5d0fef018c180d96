/*
 * Toast that shows a custom layout with an icon and a line of text in place of the platform's
 * default text view. The constructor inflates that layout and keeps its image and text views, and
 * every setter and static makeText factory writes straight to those views. The factories only
 * build and configure the toast, so callers still call show().
 */
package com.ixravan.command.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixravan.command.R;

/**
 * 自定义Toast
 * 
 */
public class ItvToast extends Toast {
	private ImageView img;
	private TextView tv;
	private Context context;

	public ItvToast(Context context) {
		super(context);
		this.context = context;
		// If inflation throws, the stack trace is printed and img and tv stay null, so the toast
		// has no custom view.
		try {
			View view = LayoutInflater.from(context).inflate(R.layout.itv_toast, null);
			img = view.findViewById(R.id.itv_toast_img);
			tv = view.findViewById(R.id.itv_toast_text);
			this.setView(view);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setTextSize(float size) {
		tv.setTextSize(size);
	}

	/**
	 * Takes a color resource id, not a color value, and resolves it through the context's
	 * resources.
	 */
	public void setTextColor(int color) {
		tv.setTextColor(context.getResources().getColor(color));
	}

	public void setIcon(int id) {
		img.setImageResource(id);
	}

	public void setIcon(Drawable draw) {
		img.setImageDrawable(draw);
	}

	public void removeIcon() {
		img.setImageBitmap(null);
	}

	public void setText(String text) {
		tv.setText(text);
	}

	/**
	 * Writes into the inflated text view rather than the text view Toast would look for in its
	 * default view.
	 */
	@Override
	public void setText(int resId) {
		tv.setText(resId);
	}

	public static ItvToast makeText(Context context, String text, int duration) {
		ItvToast result = new ItvToast(context);
		result.setText(text);
		result.setDuration(duration);
		return result;
	}

	public static ItvToast makeText(Context context, int resText, int duration) {
		ItvToast result = new ItvToast(context);
		result.setText(resText);
		result.setDuration(duration);
		return result;
	}

	public static ItvToast makeText(Context context, int resText, int duration, int resIcon) {
		ItvToast result = new ItvToast(context);
		result.setText(resText);
		result.setDuration(duration);
		result.setIcon(resIcon);
		return result;
	}

	public static ItvToast makeText(Context context, int resText, int duration, Drawable icon) {
		ItvToast result = new ItvToast(context);
		result.setText(resText);
		result.setDuration(duration);
		result.setIcon(icon);
		return result;
	}

	public static ItvToast makeText(Context context, String text, int duration, Drawable icon) {
		ItvToast result = new ItvToast(context);
		result.setText(text);
		result.setDuration(duration);
		result.setIcon(icon);
		return result;
	}
}
