package com.dravirix.neirushop.widget;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravirix.neirushop.R;

/**
 * The title bar of a screen or a fragment (layout common_title_bar): back image on the left, the
 * title or a search box in the middle, an image button and a text button on the right.
 */
public class FragmentTitleBarAction {

	private TextView titleTv;
	private ImageView leftIv;
	private ImageView rightIv1;
	private TextView rightTv;
	private EditText searchEt;
	private View cover;

	/**
	 * root must contain the common_title_bar views. A missing id leaves its field null, and the
	 * setter that uses it then throws.
	 */
	public FragmentTitleBarAction(View root) {
		titleTv = (TextView) root.findViewById(R.id.title_bar_title);
		leftIv = (ImageView) root.findViewById(R.id.title_bar_left);
		rightIv1 = (ImageView) root.findViewById(R.id.title_bar_right_btn1);
		rightTv = (TextView) root.findViewById(R.id.title_bar_right_tv);
		searchEt = (EditText) root.findViewById(R.id.title_bar_search);
		cover = root.findViewById(R.id.title_bar_cover);
	}

	public void setTitle(int resId) {
		titleTv.setText(resId);
	}

	public void setTitle(String title) {
		titleTv.setText(title);
	}

	public TextView getTitleTv() {
		return titleTv;
	}

	public void setLeftImages(int resId, View.OnClickListener listener) {
		leftIv.setImageResource(resId);
		// The left image and the right buttons appear only once they are set.
		leftIv.setVisibility(View.VISIBLE);
		leftIv.setOnClickListener(listener);
	}

	public void setRightImagesbtn1(int resId, View.OnClickListener listener) {
		rightIv1.setImageResource(resId);
		rightIv1.setVisibility(View.VISIBLE);
		rightIv1.setOnClickListener(listener);
	}

	public void setRightTvCkick(int resId, View.OnClickListener listener) {
		// Resolves the string and passes it to the text overload.
		setRightTvCkick(rightTv.getContext().getString(resId), listener);
	}

	public void setRightTvCkick(String text, View.OnClickListener listener) {
		rightTv.setText(text);
		rightTv.setVisibility(View.VISIBLE);
		rightTv.setOnClickListener(listener);
	}

	public TextView getRightTv() {
		return rightTv;
	}

	/**
	 * Shows the search box in place of the title; the listener gets the box's editor actions.
	 */
	public void setSearch(TextView.OnEditorActionListener listener) {
		// The title is hidden, not cleared. A later setTitle does not make it visible again.
		titleTv.setVisibility(View.GONE);
		searchEt.setVisibility(View.VISIBLE);
		searchEt.setOnEditorActionListener(listener);
	}

	public EditText getSearchEt() {
		return searchEt;
	}

	/**
	 * Lays a cover over the bar that takes its touches while a task runs.
	 */
	public void setCoverAll(boolean cover) {
		// GONE hands touches back to the bar under the cover.
		this.cover.setVisibility(cover ? View.VISIBLE : View.GONE);
	}
}
