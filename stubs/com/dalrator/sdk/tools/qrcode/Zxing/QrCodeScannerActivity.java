// Stand-in for the ZXing camera scanner behind QrCodeScannerActivity: there is no camera here, so
// it scans nothing and closes at once, leaving the order lists as they were.
package com.dalrator.sdk.tools.qrcode.Zxing;

import android.app.Activity;
import android.os.Bundle;

public class QrCodeScannerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Finishing with no result set gives the caller RESULT_CANCELED.
		finish();
	}
}
