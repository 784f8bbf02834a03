/*
 * Builds dialogs on a given context. One is a plain two-button AlertDialog. Three others create an
 * empty AlertDialog, show it, and then replace its window content with a custom layout; they hide
 * any row or button whose text is null and pass taps to small callback interfaces. The custom
 * dialogs close only after a non-null listener has run. The class also holds a blank-string check.
 */
package com.dravirix.neirushop.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravirix.neirushop.R;

public class DialogUtils {

	/**
	 * Both buttons only dismiss the dialog; the caller gets no callback for either.
	 */
	public static void simpleTipDialog(String title, String message, String positive, String negative, Context context) {

		//定义AlertDialog.Builder对象，当单击Builder时，创建AlertDialog
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		//设置对话框标题
		builder.setTitle(title);
		//设置对话框显示的内容
		builder.setMessage(message);
		//添加一个确定按钮,并为这个按钮设置一个处理事件
		builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				//关闭对话框
				dialog.dismiss();
			}
		});

		//添加一个取消按钮,并为这个按钮设置一个处理事件
		builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				//关闭对话框
				dialog.dismiss();
			}
		});

		//创建Builder描述的AlertDialog
		AlertDialog dialog = builder.create();

		//显示对话框
		dialog.show();

	}
	/**
	 * Three optional rows (top, center, button) share one layout. A null text hides its row.
	 * Tapping a row runs its listener and then dismisses the dialog; a row with no listener does
	 * nothing when tapped.
	 */
	public static void showIPhoneDialog(Context activity, String title,String top,String center, String button,
										boolean cancelable, OnClickLeftListener listenerLeft,
										onClickCententListener cententListener,
										OnClickRightListener listenerRight) {
		final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
		// show() comes before setContentView because AlertDialog installs its own content when it
		// is first shown, which would replace a layout set earlier.
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.common_iphone_dialog);
		TextView titleView = (TextView) window.findViewById(R.id.title);

		titleView.setText(title);
		if (top == null) {
			((LinearLayout) window.findViewById(R.id.line_top)).setVisibility(View.GONE);
		} else {
			((LinearLayout) window.findViewById(R.id.line_top)).setVisibility(View.VISIBLE);

			((TextView) window.findViewById(R.id.tv_top)).setText(top);
		}
		if (center == null) {
			((LinearLayout) window.findViewById(R.id.line_center)).setVisibility(View.GONE);
		} else {
			((LinearLayout) window.findViewById(R.id.line_center)).setVisibility(View.VISIBLE);

			((TextView) window.findViewById(R.id.tv_center)).setText(center);
		}
		if (button == null) {
			((LinearLayout) window.findViewById(R.id.line_button)).setVisibility(View.GONE);
		} else {
			((LinearLayout) window.findViewById(R.id.line_button)).setVisibility(View.VISIBLE);

			((TextView) window.findViewById(R.id.tv_button)).setText(button);
		}

		((LinearLayout) window.findViewById(R.id.line_top)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listenerLeft != null) {
					listenerLeft.onClick();
					alertDialog.dismiss();
				}
			}
		});
		((LinearLayout) window.findViewById(R.id.line_center)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (cententListener != null) {
					cententListener.onClick();
					alertDialog.dismiss();
				}
			}
		});
		((LinearLayout) window.findViewById(R.id.line_button)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listenerRight != null) {
					listenerRight.onClick();
					alertDialog.dismiss();
				}
			}
		});
		// Applied after show(); it decides whether the back key can close the dialog.
		alertDialog.setCancelable(cancelable);
	}
	
	public interface onClickCententListener{
		public void onClick();
	}
	/**
	 * The content is parsed as HTML, so tags in it are rendered rather than shown as text. Passing
	 * null for either button hides that button and also the shared dialog_images view.
	 */
	public static void showDialog(Context activity, String title, String content, String leftButton, String rightButton,
			boolean cancelable, OnClickLeftListener listenerLeft,
			OnClickRightListener listenerRight) {
		final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.common_dialog);
		if (title == null) {
			(window.findViewById(R.id.title)).setVisibility(View.GONE);
		} else {
			(window.findViewById(R.id.title)).setVisibility(View.VISIBLE);
			((TextView) window.findViewById(R.id.title)).setText(title);
		}

		((TextView) window.findViewById(R.id.test_msg)).setText(Html.fromHtml(content));
		if (leftButton == null) {
			((TextView) window.findViewById(R.id.leftButton)).setVisibility(View.GONE);
			((ImageView) window.findViewById(R.id.dialog_images)).setVisibility(View.GONE);
		} else {
			((TextView) window.findViewById(R.id.leftButton)).setText(leftButton);
		}
		if (rightButton == null) {
			((TextView) window.findViewById(R.id.rightButton)).setVisibility(View.GONE);
			((ImageView) window.findViewById(R.id.dialog_images)).setVisibility(View.GONE);
		} else {
			((TextView) window.findViewById(R.id.rightButton)).setText(rightButton);
		}

		((TextView) window.findViewById(R.id.leftButton))
				.setOnClickListener(new View.OnClickListener() {
					// The dialog closes only after a non-null listener has run, so a button shown
					// without a listener leaves the dialog open.
					public void onClick(View v) {
						if (listenerLeft != null) {
							listenerLeft.onClick();
							alertDialog.dismiss();
						}

					}
				});
		((TextView) window.findViewById(R.id.rightButton))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (listenerRight != null) {
							listenerRight.onClick();
							alertDialog.dismiss();
						}
					}
				});
		alertDialog.setCancelable(true);
	}
	/**
	 * Same button rules as showDialog. In addition, the window is placed at the top of the screen,
	 * the title and subtitle are HTML-parsed and hidden when null, and the text field is cleared
	 * to an editable empty buffer each time the dialog opens.
	 */
	public static void showDialogEx(Context activity, String title, String subTitle, String leftButton, String rightButton,
								  boolean cancelable, OnClickLeftListener listenerLeft,
								  OnClickRightListener listenerRight) {
		final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		//设置对话框的位置出现在屏幕的上面   
		window.setGravity(Gravity.TOP);
		window.setContentView(R.layout.common_dialog_ex);
		if (title == null) {
			(window.findViewById(R.id.title)).setVisibility(View.GONE);
		} else {
			(window.findViewById(R.id.title)).setVisibility(View.VISIBLE);
			((TextView) window.findViewById(R.id.title)).setText(Html.fromHtml(title));
		}
		if (subTitle == null) {
			(window.findViewById(R.id.sub_title)).setVisibility(View.GONE);
		} else {
			(window.findViewById(R.id.sub_title)).setVisibility(View.VISIBLE);
			((TextView) window.findViewById(R.id.sub_title)).setText(Html.fromHtml(subTitle));
		}

		((EditText) window.findViewById(R.id.test_msg)).setText("", TextView.BufferType.EDITABLE);
		if (leftButton == null) {
			((TextView) window.findViewById(R.id.leftButton)).setVisibility(View.GONE);
			((ImageView) window.findViewById(R.id.dialog_images)).setVisibility(View.GONE);
		} else {
			((TextView) window.findViewById(R.id.leftButton)).setText(leftButton);
		}
		if (rightButton == null) {
			((TextView) window.findViewById(R.id.rightButton)).setVisibility(View.GONE);
			((ImageView) window.findViewById(R.id.dialog_images)).setVisibility(View.GONE);
		} else {
			((TextView) window.findViewById(R.id.rightButton)).setText(rightButton);
		}

		((TextView) window.findViewById(R.id.leftButton))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (listenerLeft != null) {
							listenerLeft.onClick();
							alertDialog.dismiss();
						}

					}
				});
		((TextView) window.findViewById(R.id.rightButton))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (listenerRight != null) {
							listenerRight.onClick();
							alertDialog.dismiss();
						}
					}
				});
		alertDialog.setCancelable(true);
	}
	

	public interface OnClickRightListener {
		void onClick();
	}


	public interface OnClickLeftListener {
		void onClick();
	}


	/**
	 * Returns true for null, for "" and for text made only of whitespace: "  \t" gives true, " a"
	 * gives false. Stops at the first non-whitespace character.
	 */
	public static boolean isBlank(String str) {
		int strLen;
		if (str == null || (strLen = str.length()) == 0) {
			return true;
		}
		for (int i = 0; i < strLen; i++) {
			if ((Character.isWhitespace(str.charAt(i)) == false)) {
				return false;
			}
		}
		return true;
	}

}
