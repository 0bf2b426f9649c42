/*
 * Captures a handwritten signature on an offscreen bitmap, then saves it as JPEG, erases it or
 * cancels from an options menu. The inner view owns the drawing: onSizeChanged builds a white
 * bitmap stamped with the date, current job, a caption and a grey midline, and touch events build
 * a smoothed path that is committed to that bitmap when the finger lifts. The activity and view
 * share mPath, mPaint, mCanvas, mBitmap and lHasDrawn, so mBitmap is null until the view has been
 * sized. Continue writes two image files and sets ac1d.lSigIsBlank before opening d12Data, asking
 * first when nothing was drawn.
 */
package ac1b.ac2demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Date;

public class getSig extends Activity {

	// Used to draw the signature.
	private Path mPath;
	/**
	 * Stroke paint for the signature, also used for the header text and in onDraw. Header drawing
	 * switches it to FILL and must set it back to STROKE afterwards.
	 */
	private Paint mPaint;
	/**
	 * Always replaced together with mBitmap so that strokes land in the bitmap that is saved.
	 */
	private Canvas mCanvas;
	private Bitmap mBitmap;
	// Controls the signature view.
	private closejobView sc = null;
	private AlertDialog.Builder adb;
	/**
	 * Set by touch_up once a stroke is lifted. Cleared in onSizeChanged and by Erase, when the
	 * bitmap is rebuilt blank.
	 */
	private boolean lHasDrawn=false;
	/**
	 * Drawn along the bottom edge of every blank bitmap.
	 */
	private final String rigcText="Received in good condition by:";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Constructing the view creates mPath and mPaint, so they exist before any menu item can
		// be chosen.
		sc=new closejobView(this);
		setContentView(sc);
		adb = new AlertDialog.Builder(this);
	}
	  
	  @Override
	    public boolean onCreateOptionsMenu(Menu aMenu) {
	        super.onCreateOptionsMenu(aMenu);

	        aMenu.add(Menu.NONE, 0, 0,
	                "Continue");
	        aMenu.add(Menu.NONE, 1, 1,
	                "Erase");
	        aMenu.add(Menu.NONE, 2, 2,
	                "Cancel");
	        return true;
	    }

	  @Override
		public boolean onOptionsItemSelected(MenuItem itm) {
		switch (itm.getItemId()) {
		case 0:
			try {
				if (lHasDrawn) {
					// no point in saving if not signed
					saveD12DataSig();
					// sc.Save swallows compression errors, so an exception reaching the catch
					// comes from opening, flushing or closing the file.
					try (FileOutputStream fos = getApplication().openFileOutput("sig.jpg",MODE_PRIVATE)) {
						sc.Save(fos);
						fos.flush();
					}
					ac1d.lSigIsBlank=false;
					startActivityForResult(new Intent(getApplicationContext(),d12Data.class), 0);
					// Finishing after the launch removes this screen from the back stack.
					this.finish();
				}
				else
				{
					// Ask if they really want to continue without signature
					AlertDialog dialog = adb.create();
					dialog.setMessage("There is no Signature! Are you sure you want to continue?");
					dialog.setTitle("Couriers Choice App");
					dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									ac1d.lSigIsBlank=true;
									startActivityForResult(new Intent(getApplicationContext(),d12Data.class), 0);
									getSig.this.finish();
								}
							});
					dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Do nothing
								}
							});
					dialog.show();
				}
			}
			catch (Exception ex) {
				// getMessage can return null, which is replaced below.
				loginHandler.sLoginStatus = ex.getMessage();
				if (loginHandler.sLoginStatus == null)
					loginHandler.sLoginStatus = "Unknown Error";
				// Sorry, something went wrong.
				try {
					AlertDialog dialog = adb.create();
					dialog.setMessage(loginHandler.sLoginStatus);
					dialog.setTitle("Couriers Choice App");
					dialog.setButton("Close",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									getSig.this.finish();
								}
							});
					dialog.show();
				}
				catch (Exception ex2) {
					// If even the error dialog cannot be shown, the screen closes without a
					// message.
					loginHandler.sLoginStatus = ex2.getMessage();
					if (loginHandler.sLoginStatus == null)
						loginHandler.sLoginStatus = "Unknown Error";
					// Sorry, something went wrong.
					this.finish();
				}
				
			}
			return true;
		case 1:
			//Erase screen
			
			Bitmap bitmap = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap
					.getHeight(), Bitmap.Config.ARGB_8888);
			// Erase rebuilds a blank bitmap at the current size, repeating onSizeChanged. It needs
			// mBitmap to be non-null, so the view must already have been sized.
			Canvas canvas = new Canvas();
			canvas.setBitmap(bitmap);
			if (bitmap != null) {
					canvas.drawBitmap(bitmap, 0, 0, null);
			}
			mBitmap = bitmap;
			mCanvas = canvas;
			mCanvas.drawColor(Color.WHITE);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setTextSize(10);
			Date d = new Date();			
			mCanvas.drawText(d.toLocaleString(), 10, 10, mPaint);
			// The job text starts 50 px left of the right edge, so on a 480 px wide canvas it
			// begins at x=430.
			mCanvas.drawText(ac1d.sCurJob,mCanvas.getWidth() -50, 10, mPaint);
			mPaint.setTextSize(15);
			// The baseline sits 3 px above the bottom, so a 300 px tall canvas puts it at y=297.
			mCanvas.drawText(rigcText, 5, mCanvas.getHeight()-3, mPaint);
			Paint pt=new Paint();
			pt.setStyle(Paint.Style.STROKE);
			pt.setColor(Color.LTGRAY);
			pt.setStrokeWidth(0);
			// Guide line across the vertical middle, inset 10 px each side. Width 0 draws a
			// hairline.
			mCanvas.drawLine(10, mCanvas.getHeight()/2, mCanvas.getWidth()-10, mCanvas.getHeight()/2, pt);
			// Restores STROKE so that later signature strokes draw as lines, not filled shapes.
			mPaint.setStyle(Paint.Style.STROKE);
			lHasDrawn=false;
			sc.invalidate();
			return true;
		case 2:
			this.finish();
			return true;
		default:
			return false;
		}
	}
    
	/**
	 * Failures are recorded in loginHandler.sLoginStatus rather than thrown.
	 */
	private void saveD12DataSig() {
		FileOutputStream fos;
		try {
			fos = getApplication().openFileOutput("podSig.jpg", MODE_PRIVATE);
			sc.Save(fos);
			fos.close();
		}
		catch(Exception ex) {
			loginHandler.sLoginStatus = ex.getMessage();
			if (loginHandler.sLoginStatus == null)
				loginHandler.sLoginStatus = "Unknown Error";
		}
	}
	
	public class closejobView extends View {

		public closejobView(Context context) {
			super(context);
			mPath = new Path();
			mPaint = new Paint();
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(Color.BLACK);
			mPaint.setStrokeWidth(4);
			mPaint.setAntiAlias(true);
			mPaint.setStrokeJoin(Paint.Join.ROUND);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			mPaint.setTextSize(10);
		}

		/**
		 * Writes the committed bitmap as JPEG at quality 60. Any error is swallowed, so the caller
		 * cannot tell whether data was written.
		 */
		public void Save(OutputStream os) {
			try {
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 60, os);
				invalidate();
			} catch (Exception e) {
			}
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			// A new size discards any drawing and starts a fresh blank bitmap.
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas();
			canvas.setBitmap(bitmap);
			if (bitmap != null) {
					canvas.drawBitmap(bitmap, 0, 0, null);
			}
			mBitmap = bitmap;
			mCanvas = canvas;
			mCanvas.drawColor(Color.WHITE);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setTextSize(10);
			Date d = new Date();			
			mCanvas.drawText(d.toLocaleString(), 10, 10, mPaint);
			mCanvas.drawText(ac1d.sCurJob,mCanvas.getWidth() -50, 10, mPaint);
			mPaint.setTextSize(15);
			mCanvas.drawText(rigcText, 5, mCanvas.getHeight()-3, mPaint);
			Paint pt=new Paint();
			pt.setStyle(Paint.Style.STROKE);
			pt.setColor(Color.LTGRAY);
			pt.setStrokeWidth(0);
			mCanvas.drawLine(10, mCanvas.getHeight()/2, mCanvas.getWidth()-10, mCanvas.getHeight()/2, pt);
			mPaint.setStyle(Paint.Style.STROKE);
			lHasDrawn=false;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// The committed bitmap is drawn first, then the stroke still in progress on top of it.
			canvas.drawBitmap(mBitmap, 0, 0, mPaint);
			canvas.drawPath(mPath, mPaint);
		}

		/**
		 * Last point accepted into the current stroke.
		 */
		private float mX, mY;

		private void touch_start(float x, float y) {
			mPath.reset();
			mPath.moveTo(x, y);
			mX = x;
			mY = y;
		}

		private void touch_move(float x, float y) {
			float dx = Math.abs(x - mX);
			float dy = Math.abs(y - mY);
			// Moves under 4 px on both axes are ignored and mX/mY are kept, so small moves add up.
			// From (100,100), a move to (102,103) is skipped, but (105,101) is accepted because
			// dx=5.
			if (dx >= 4 || dy >= 4) {
				// The curve uses the previous point as its control and ends at the midpoint, which
				// smooths corners. From (100,100) to (108,104), it ends at (104,102).
				mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
				mX = x;
				mY = y;
			}
		}

		private void touch_up() {
			// Completes the stroke to the last accepted point before copying it into the bitmap.
			mPath.lineTo(mX, mY);
			// commit the path to our offscreen
			mCanvas.drawPath(mPath, mPaint);
			// kill this so we don't double draw
			mPath.reset();
			lHasDrawn=true;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touch_start(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				touch_move(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				touch_up();
				invalidate();
				break;
			}
			// Returning true keeps the MOVE and UP events of the gesture coming to this view.
			return true;
		}
	}
}
