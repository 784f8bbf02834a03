package com.dravirix.neirushop.widget.pulltorefrsh2;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravirix.neirushop.R;

/**
 * Wraps a scrollable view: pulling down at its top refreshes and, in Mode.BOTH, pulling up at its
 * bottom loads more. A text header (or footer) tells the state while pulling and until
 * onRefreshComplete() is called.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		PULL_DOWN_TO_REFRESH, BOTH
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** The label grows by half the finger's travel. */
	private static final float FRICTION = 2.0f;

	private T mRefreshableView;
	private TextView mHeader, mFooter;
	private Mode mMode = Mode.PULL_DOWN_TO_REFRESH;
	private OnRefreshListener2<T> mListener;
	private int mTouchSlop, mTriggerHeight;
	private float mDownY;
	private boolean mPulling, mPullingDown, mRefreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The pull distance, after friction, that arms a refresh is 50 dp: at density 3 that is
		// 150 px label height, or 300 px of finger travel.
		mTriggerHeight = (int) (50 * getResources().getDisplayMetrics().density);
		mHeader = createLabel(context);
		mFooter = createLabel(context);
		mRefreshableView = createRefreshableView(context, attrs);
		// Header and footer start at height 0 and show only through setLabelHeight. Weight 1 gives
		// the wrapped view all the remaining height.
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the wrapped view shows its first item at the top, or nothing. */
	protected abstract boolean isReadyForPullDown();

	/** True when the wrapped view shows its last item at the bottom, or nothing. */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener = listener;
	}

	/** Hides the header or footer; called by the screen when its load has finished. */
	public void onRefreshComplete() {
		mRefreshing = false;
		setLabelHeight(mHeader, 0);
		setLabelHeight(mFooter, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While a refresh runs, touches go straight to the wrapped view, and no pull starts until
		// onRefreshComplete().
		if (mRefreshing) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			mPulling = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mPulling) {
			// Once a move passes the slop at a ready edge, the gesture is taken from the wrapped
			// view and later events come to onTouchEvent.
			startPullIfReady(ev.getY() - mDownY);
		}
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshing) {
			return false;
		}
		// Measured from the last ACTION_DOWN seen either here or in onInterceptTouchEvent.
		float dy = ev.getY() - mDownY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when the wrapped view did not take the touch (e.g. nothing under it).
			mDownY = ev.getY();
			mPulling = false;
			return isReadyForPullDown() || (mMode == Mode.BOTH && isReadyForPullUp());
		case MotionEvent.ACTION_MOVE:
			if (!mPulling) {
				startPullIfReady(dy);
			}
			if (mPulling) {
				// Moving back past the start point clamps the height to 0 instead of turning the
				// pull around.
				int height = (int) (Math.max(0, mPullingDown ? dy : -dy) / FRICTION);
				TextView label = mPullingDown ? mHeader : mFooter;
				if (height >= mTriggerHeight) {
					label.setText(R.string.pull_to_refresh_release_label);
				} else {
					label.setText(mPullingDown ? R.string.pull_to_refresh_pull_label : R.string.pull_to_refresh_pull_up_label);
				}
				setLabelHeight(label, height);
			}
			// Returning true keeps the rest of the gesture here, even while no pull has started.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling) {
				mPulling = false;
				float distance = Math.max(0, mPullingDown ? dy : -dy) / FRICTION;
				// A cancel never refreshes, however far the pull went.
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && distance >= mTriggerHeight) {
					startRefreshing(mPullingDown);
				} else {
					onRefreshComplete();
				}
			}
			return true;
		}
		return false;
	}

	private void startPullIfReady(float dy) {
		// Pull-down works in either mode; pull-up works only in BOTH.
		if (dy > mTouchSlop && isReadyForPullDown()) {
			mPulling = true;
			mPullingDown = true;
		} else if (dy < -mTouchSlop && mMode == Mode.BOTH && isReadyForPullUp()) {
			mPulling = true;
			mPullingDown = false;
		}
	}

	private void startRefreshing(boolean down) {
		mRefreshing = true;
		TextView label = down ? mHeader : mFooter;
		label.setText(down ? R.string.pull_to_refresh_refreshing_label : R.string.pull_to_refresh_loading_label);
		// The label stays at the trigger height until onRefreshComplete(). It is set before the
		// listener is told.
		setLabelHeight(label, mTriggerHeight);
		if (mListener != null) {
			if (down) {
				mListener.onPullDownToRefresh(this);
			} else {
				mListener.onPullUpToRefresh(this);
			}
		}
	}

	private TextView createLabel(Context context) {
		TextView label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		label.setTextColor(Color.GRAY);
		label.setTextSize(14);
		return label;
	}

	/**
	 * Used only on the header and footer, which have their LinearLayout params from the
	 * constructor.
	 */
	private void setLabelHeight(TextView label, int height) {
		ViewGroup.LayoutParams params = label.getLayoutParams();
		params.height = height;
		label.setLayoutParams(params);
	}
}
