/*
 * Captures a handwritten signature on a custom view and hands it back to the calling screen as PNG
 * bytes. SignaturePad collects finger strokes into one path and tracks whether anything was drawn;
 * the buttons clear it, cancel, or save it. Saving renders the path onto a white bitmap the size
 * of the pad and returns it in the result intent.
 */
package com.fentevo.bharatcourier.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fentevo.bharatcourier.R;

import java.io.ByteArrayOutputStream;

/**
 * A pad the receiver signs with a finger. Save returns RESULT_OK with "status" "done" and "draw",
 * the signature's PNG bytes; clear starts over; cancel or back returns no signature.
 */
public class SignatureActivity extends AppCompatActivity implements View.OnClickListener {
    SignaturePad signaturePad;
    FrameLayout flSignaturePad;
    Button btnSignClear, btnSignCancel, btnSignSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        flSignaturePad = findViewById(R.id.flSignaturePad);
        btnSignClear = findViewById(R.id.btnSignClear);
        btnSignCancel = findViewById(R.id.btnSignCancel);
        btnSignSave = findViewById(R.id.btnSignSave);
        signaturePad = new SignaturePad(this);
        // The pad is built in code and fills the frame, so its size, and so the saved bitmap's
        // size, follows the frame in the layout.
        flSignaturePad.addView(signaturePad, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        btnSignClear.setOnClickListener(this);
        btnSignCancel.setOnClickListener(this);
        btnSignSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSignClear:
                signaturePad.clear();
                break;
            case R.id.btnSignSave:
                // Blocks saving an empty pad; the toast leaves the screen open for signing.
                if (!signaturePad.isSigned()) {
                    Toast.makeText(this, "Please sign first.", Toast.LENGTH_SHORT).show();
                    break;
                }
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality of 100 has no effect and the strokes stay sharp.
                signaturePad.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, stream);
                Intent data = new Intent();
                data.putExtra("status", "done");
                data.putExtra("draw", stream.toByteArray());
                setResult(RESULT_OK, data);
                finish();
                break;
            case R.id.btnSignCancel:
                // Going through onBackPressed makes the cancel button and the back key return the
                // same RESULT_CANCELED with no data.
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Draws the strokes of a finger in black on white.
     */
    public static class SignaturePad extends View {
        /**
         * One path holds every stroke since the last clear; each new touch starts a new subpath in
         * it.
         */
        private final Path path = new Path();
        private final Paint paint = new Paint();
        /**
         * Set by the first movement or lift of a finger, so even a single tap counts as a
         * signature; only clear resets it.
         */
        private boolean signed;

        public SignaturePad(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            paint.setAntiAlias(true);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(5f);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Only moves the pen, so a touch on its own draws nothing until the next MOVE
                    // or UP.
                    path.moveTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    path.lineTo(event.getX(), event.getY());
                    signed = true;
                    break;
                // Other actions, such as a second finger or a cancelled gesture, return false and
                // are not drawn.
                default:
                    return false;
            }
            invalidate();
            // Returning true for ACTION_DOWN is what makes the view receive the MOVE and UP events
            // that follow in that gesture.
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawPath(path, paint);
        }

        public boolean isSigned() {
            return signed;
        }

        public void clear() {
            path.reset();
            signed = false;
            invalidate();
        }

        public Bitmap getBitmap() {
            // Before layout the view's width and height are 0, and createBitmap rejects a zero
            // size, so each side is at least 1 pixel.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The view's white background isn't part of the path, so it is painted into the bitmap
            // first; without it the image would be transparent behind the strokes.
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(path, paint);
            return bitmap;
        }
    }
}
