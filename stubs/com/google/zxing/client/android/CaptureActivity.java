/*
 * Stand-in for the barcode scanner's camera screen (a device), which this machine does not have.
 * It shows nothing and scans nothing: a run or test hands its result back as the scanner app
 * would (RESULT_OK with the text in the "SCAN_RESULT" extra).
 */
package com.google.zxing.client.android;

import android.app.Activity;

public class CaptureActivity extends Activity {
}
