/*
 * Reports whether its content sits at the top or at the end.
 */
package com.dalrator.sdk.ui.view.pulltorefresh;

/**
 * A scrolling view inside a PullToRefreshLayout: whether it is at its top or at its end.
 */
public interface Pullable {

	boolean canPullDown();

	boolean canPullUp();
}
