// Stand-in for Alipay billing (the Alipay SDK behind com.dalrator.sdk.alipay.Fiap): no payment is
// made; the listener is told the payment failed (or was cancelled), and only a test's own call can
// make the next payment succeed.
package com.dalrator.sdk.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Fiap {

	public interface AlipayListener {
		void onSuccess();

		void onFailed();

		void onCancel();
	}

	public static final String failed = "failed", cancel = "cancel", success = "success";

	/** What the next payment answers; a test may set success or cancel, it then falls back to failed. */
	public static String nextAnswer = failed;
	/** The last payment asked for, for tests: order number and amount. */
	public static String lastOrderNumber;
	public static double lastAmount;

	private final String orderNumber;
	private AlipayListener listener;

	public Fiap(Activity activity, String orderNumber, String goodsName, boolean showDialog) {
		this.orderNumber = orderNumber;
	}

	public void setAlipayListener(AlipayListener listener) {
		this.listener = listener;
	}

	/** Answers on the main thread after the caller returns, as the SDK's result comes back later. */
	public void android_pay(double amount) {
		lastOrderNumber = orderNumber;
		lastAmount = amount;
		final String answer = nextAnswer;
		nextAnswer = failed;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null)
					return;
				if (success.equals(answer))
					listener.onSuccess();
				else if (cancel.equals(answer))
					listener.onCancel();
				else
					listener.onFailed();
			}
		});
	}
}
