/*
 * Runs a barcode scan screen whose scan frame spans the full screen width and whose height the
 * user changes in 10-pixel steps with two image buttons. The height is kept as a string under
 * "height" in the "ZoomPreference" preferences, so onCreate restores the last size (130 when none
 * is saved) before the CaptureManager starts decoding. The CaptureManager reads its settings from
 * the launching intent, and every lifecycle callback is forwarded to it, so it must be built in
 * onCreate before any of them runs.
 */
package com.fentevo.bharatcourier.Activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.Size;
import com.fentevo.bharatcourier.R;

public class CustomScannerActivity extends Activity implements View.OnClickListener {
    private CaptureManager capture;
    private DecoratedBarcodeView barcodeScannerView;
    /**
     * Screen width in pixels, read once in onCreate and reused as the frame width on every resize,
     * so only the height ever changes.
     */
    int width = 0;
    ImageView imgZoomIn, imgZoomOut;
    BarcodeView zxing_barcode_surface;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_scanner);
        sharedPreferences = getSharedPreferences("ZoomPreference", MODE_PRIVATE);
        width = getResources().getDisplayMetrics().widthPixels;
        barcodeScannerView = findViewById(R.id.zxing_barcode_scanner);
        zxing_barcode_surface = findViewById(R.id.zxing_barcode_surface);
        imgZoomOut = findViewById(R.id.imgZoomOut);
        imgZoomIn = findViewById(R.id.imgZoomIn);

        if (sharedPreferences.contains("height"))
        {
            // Stored as a string by onClick, so it is parsed back to an int here; a saved "150"
            // gives a frame of screen width by 150.
            int height = Integer.parseInt((sharedPreferences.getString("height","130")));
            zxing_barcode_surface.setFramingRectSize(new Size(width, height));
        }
        else
        {
            zxing_barcode_surface.setFramingRectSize(new Size(width, 130));
        }

        // Created after the frame size is set, so decoding starts with the restored height.
        capture = new CaptureManager(this, barcodeScannerView);
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        capture.decode();

        imgZoomIn.setOnClickListener(this);
        imgZoomOut.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets the first chance at every key; only keys it does not consume fall
        // through to the default activity handling.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.imgZoomIn:
                // Pausing and resuming the capture around the resize restarts the scanner so the
                // new frame height takes effect.
                capture.onPause();
                editor = sharedPreferences.edit();
                editor.remove("ZoomPreference");
                editor.commit();

                // Zoom-in has no upper bound: each click adds 10 to the current height, for
                // example 130 to 140 to 150, and saves the result.
                int height = zxing_barcode_surface.getFramingRectSize().height + 10;
                zxing_barcode_surface.setFramingRectSize(new Size(width, height));
                // The new height is read back from the view and saved as a string, which onCreate
                // parses on the next launch.
                SharedPreferences.Editor editor1 = getSharedPreferences("ZoomPreference", MODE_PRIVATE).edit();
                editor1.putString("height",String.valueOf(zxing_barcode_surface.getFramingRectSize().height));
                editor1.commit();
                capture.onResume();
                break;

            case R.id.imgZoomOut:
                capture.onPause();
                int height1 = zxing_barcode_surface.getFramingRectSize().height -10;
                // Zoom-out applies only while the result is at least the default 130. From 140 it
                // goes back to 130 and is saved; from 130 the computed 120 is rejected.
                if (height1 >= 130)
                {
                    editor = sharedPreferences.edit();
                    editor.remove("ZoomPreference");
                    editor.commit();

                    zxing_barcode_surface.setFramingRectSize(new Size(width, height1));
                    SharedPreferences.Editor editor2 = getSharedPreferences("ZoomPreference", MODE_PRIVATE).edit();
                    editor2.putString("height",String.valueOf(zxing_barcode_surface.getFramingRectSize().height));
                    editor2.commit();
                }
                // Resumed even when the height was rejected, so a click at the minimum restarts
                // the scanner but leaves the frame unchanged.
                capture.onResume();
                break;

        }
    }
}
