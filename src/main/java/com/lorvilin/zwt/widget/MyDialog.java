/*
 * A dialog with a message and up to three buttons (left, middle, right), each shown only when its
 * click listener was given to the constructor. Texts set through the setters are applied only in
 * onCreate, so they must be set before the dialog is first shown. A null or empty text keeps the
 * layout's default. All buttons share one click listener that calls the matching callback by view
 * id. The window is sized to 90% of the screen width.
 */
package com.lorvilin.zwt.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvilin.zwt.R;

public class MyDialog extends Dialog {
	private Context context;
	private String message;
	private String leftMessage;
	private String rigthMessage;
	private String midMessage;
	private Button leftBtn;
	private Button MidBrn;
	private Button rigthBtn;
	private ImageView line1 ,line2;
	private TextView textView = null;
	private OnRigthClickListener rigthClickListener;
	private OnLeftClickListener leftClickListener;
	private OnMidClickListener midClickListener;

	/**
	 * Leaves context and every listener null, so onCreate hides all three buttons and both lines.
	 */
	public MyDialog(Context context) {
		super(context);
	}

	/**
	 * 
	 * @param context
	 *            上下文内容
	 * @param leftClickListener
	 *            左边点击事件
	 * @param midClickListener
	 *            中间点击事件
	 * @param rigthClickListener
	 *            右边点击事件
	 */
	public MyDialog(Context context, OnLeftClickListener leftClickListener,
			OnMidClickListener midClickListener,
			OnRigthClickListener rigthClickListener) {
		super(context, R.style.dialog10);
		this.context = context;
		this.leftClickListener = leftClickListener;
		this.midClickListener = midClickListener;
		this.rigthClickListener = rigthClickListener;
	}

	/**
	 * With no middle listener, the middle button and line2 are hidden, while line1 stays shown.
	 */
	public MyDialog(Context context, OnLeftClickListener leftClickListener,
			OnRigthClickListener rigthClickListener) {
		super(context, R.style.dialog10);
		this.context = context;
		this.leftClickListener = leftClickListener;
		this.rigthClickListener = rigthClickListener;
	}

	/**
	 * Only the middle button shows. Because the left and right listeners are null, both lines are
	 * hidden.
	 */
	public MyDialog(Context context, OnMidClickListener midClickListener) {
		super(context, R.style.dialog10);
		this.context = context;
		this.midClickListener = midClickListener;
	}

	/**
	 * @param pMessage
	 *            设置提示内容
	 */
	public void setMessage(String pMessage) {
		this.message = pMessage;
	}

	/**
	 * @param leftMessage
	 *            设置左边内容
	 */
	public void setLeftMessage(String leftMessage) {
		this.leftMessage = leftMessage;
	}

	/**
	 * @param rigthMessage
	 *            设置右边内容
	 */
	public void setRigthMessage(String rigthMessage) {
		this.rigthMessage = rigthMessage;
	}

	public void setMidMessage(String midMessage) {
		this.midMessage = midMessage;
	}

	public void Test() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_dialog);

		WindowManager windowManager = getWindow().getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// display.getWidth() is in pixels. For example, a 1080-pixel screen gives (int)(1080 *
		// 0.9) = 972.
		params.width = (int) (display.getWidth() * 0.9); // 宽度设置为屏幕的0.9
		getWindow().setAttributes(params);

		textView = (TextView) findViewById(R.id.message);
		leftBtn = (Button) findViewById(R.id.left);
		rigthBtn = (Button) findViewById(R.id.rigth);
		MidBrn =(Button)  findViewById(R.id.middle);
		line1 = (ImageView) findViewById(R.id.line1);
		line2 = (ImageView) findViewById(R.id.line2);

		// Listeners are attached even to buttons hidden below. A GONE button takes no taps, so a
		// user tap reaches the handler only through a visible button.
		leftBtn.setOnClickListener(clickListener);
		rigthBtn.setOnClickListener(clickListener);
		MidBrn.setOnClickListener(clickListener);
		if (!TextUtils.isEmpty(message)) {
			textView.setText(message);
		}
		if (!TextUtils.isEmpty(leftMessage)) {
			leftBtn.setText(leftMessage);
		}
		if (!TextUtils.isEmpty(rigthMessage)) {
			rigthBtn.setText(rigthMessage);
		}
		if (!TextUtils.isEmpty(midMessage)) {
			MidBrn.setText(midMessage);
		}
		if (leftClickListener == null) {
			leftBtn.setVisibility(View.GONE);
		}
		if (midClickListener == null) {
			MidBrn.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
		}
		if (rigthClickListener == null) {
			rigthBtn.setVisibility(View.GONE);
		}
		// Without either side button, both lines are hidden whatever the middle button's state.
		if (leftClickListener == null && rigthClickListener == null) {
			line1.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
		}
	}

	public interface OnRigthClickListener {
		public void onRigthClick();
	}

	public interface OnLeftClickListener {
		public void onLeftClick();
	}

	public interface OnMidClickListener {
		public void onMidClick();
	}

	/**
	 * Dispatches by view id. The dialog is not dismissed here, so a callback that wants it closed
	 * must call dismiss itself.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int what = v.getId();
			switch (what) {
			case R.id.left:
				leftClickListener.onLeftClick();
				break;
			case R.id.middle:
				midClickListener.onMidClick();
				break;
			case R.id.rigth:
				rigthClickListener.onRigthClick();
				break;

			default:
				break;
			}
		}
	};
}
