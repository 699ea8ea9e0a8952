/*
 * Plays a looping video from an app asset on a TextureView and lets a two-finger pinch resize that
 * view. onCreate reads the asset's pixel size into videoWidth and videoHeight, inflates the layout
 * and registers this activity as the view's surface and touch listener. When the surface becomes
 * available, a MediaPlayer is built on it and started once asynchronous preparation ends. onTouch
 * keeps a Matrix relative to the pinch start and sizes the view to the video size times the
 * matrix's x scale. onDestroy stops and releases the player.
 */
package com.renlario.adblocker.web.browser;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import java.io.IOException;

public class MainActivity extends Activity implements TextureView.SurfaceTextureListener, View.OnTouchListener {
    
   public static final String logTag = MainActivity.class.getName();
   
   /**
    * Created only in onSurfaceTextureAvailable, so it is null until the surface exists and again
    * after onDestroy.
    */
   public MediaPlayer mediaPlayer;
   
   /**
    * Both stay 0 if the metadata cannot be read, and onTouch then takes the size from the player
    * instead.
    */
   public float videoWidth, videoHeight;
   
   @Override
   public void onCreate(final Bundle savedInstanceState) {
           super.onCreate(savedInstanceState);

           try
           {
           //Get Video Height And Width
           AssetFileDescriptor afd  =getAssets().openFd("Vid.mp4");
           final MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
           // The descriptor from openFd can cover a larger file, so the start offset and length
           // select only the asset's bytes.
           metaRetriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),afd.getLength());
           String height=metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
           String width=metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH );
           afd.close();
           metaRetriever.release();
           // On a parse failure these are left at 0, which onTouch checks before sizing the view.
           videoHeight=Float.parseFloat(height);
           videoWidth=Float.parseFloat(width);
           
           
           Log.d("Height-Width",videoHeight+"-"+videoWidth);
           
           }
           catch(IOException io)
           {
        	   // Failures are only logged and the layout is still shown.
        	   Log.d(logTag, io.getMessage());      		   
           }
           catch(NumberFormatException nf)
           {
        	   Log.d(logTag, nf.getMessage());
           }
           // Set content view
           setContentView(R.layout.activity_main);
           // Get texture view from layout
           final TextureView textureView = (TextureView) findViewById(R.id.textureview);
           // Set surface texture listener for texture view
           textureView.setSurfaceTextureListener(MainActivity.this);
           textureView.setKeepScreenOn(true);
           textureView.setOnTouchListener(this);
           
   }
   
    @Override
    public void onDestroy() {
            super.onDestroy();
            // The player may never have been created if the surface never became available.
            if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
            }
    }


	@Override
	public void onSurfaceTextureAvailable(android.graphics.SurfaceTexture surface,
			int width, int height) {
		
		// The player needs a Surface, so the SurfaceTexture handed to this callback is wrapped in
		// one.
		Surface mSurface = new Surface(surface);
		
		try
		{
			AssetFileDescriptor afd  =getAssets().openFd("Vid.mp4");
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),afd.getLength());
			afd.close();
			mediaPlayer.setSurface(mSurface);
			mediaPlayer.setLooping(true);
			// prepareAsync returns before the player is ready, so start is left to the prepared
			// callback.
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
				@Override
				public void onPrepared(final MediaPlayer mediaPlayer) {
					mediaPlayer.start();
				}
			});
		}
		catch(IllegalArgumentException ie)
		{
			Log.d(logTag, ie.getMessage());
		}
		catch(SecurityException se)
		{
			Log.d(logTag, se.getMessage());			
		}
		catch(IllegalStateException ise)
		{
			Log.d(logTag, ise.getMessage());
		}
		catch(IOException io)
		{
			Log.d(logTag, io.getMessage());
		}
		
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height) {
		
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		
		// Returning false tells TextureView not to release the SurfaceTexture after this callback.
		return false;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		
		
	}
	
	
	/**
	 * matrix holds the current zoom, and savedMatrix is its snapshot taken when a pinch begins.
	 */
	public Matrix matrix = new Matrix();
	public Matrix savedMatrix = new Matrix();

	
	private PointF startPoint = new PointF();
	public PointF midPoint = new PointF();
	/**
	 * Finger spacing at pinch start; ZOOM is entered only when it exceeds 5, so the scale divisor
	 * is never below that.
	 */
	public float oldDist = 1f;
	static final  int NONE = 0;
	 static final int ZOOM = 2;
	 public int mode = NONE;
	
	@Override
    public boolean onTouch(View v, MotionEvent event) {
	    String[] names = {"DOWN","UP","MOVE","CANCEL","OUTSIDE","POINTER_DOWN","POINTER_UP","7?","8?","9?"};
	    int action = event.getAction();
	    // Masking drops the pointer index bits so the bare action code remains.
	    int actionCode = action & event.ACTION_MASK;

	    StringBuilder builder = new StringBuilder();
	    // The action code indexes the names table to give a readable event name.
	    builder.append("event ACTION_" ).append(names[actionCode]);
	    if (actionCode == MotionEvent.ACTION_POINTER_DOWN
	            || actionCode == MotionEvent.ACTION_POINTER_UP) {
	        // Append the pointer index encoded in the action
	        builder.append("(pid ").append(action >> MotionEvent.ACTION_POINTER_ID_SHIFT);
	        builder.append(")");
	    }
	    builder.append("[");
	    // Adds each pointer's id and integer coordinates to the description.
	    for (int i = 0; i < event.getPointerCount(); i++) {
	        builder.append("#").append(i).append("(pid ").append(event.getPointerId(i));
	        builder.append(")=").append((int) event.getX(i));
	        builder.append(",").append((int) event.getY(i));
	        if (i + 1 < event.getPointerCount())
	            builder.append(";");
	    }
	    builder.append("]");

	    // Handle touch events here.
	    int st = event.getAction() & MotionEvent.ACTION_MASK;
	    
	    // A second finger going down starts a pinch, moves rescale the view, and lifting any
	    // finger ends the pinch.
	    switch (st) {
        case MotionEvent.ACTION_POINTER_DOWN:
             oldDist = spacing(event);
             Log.d(logTag,"oldDist="+oldDist);
             if (oldDist > 5f) {
                  savedMatrix.set(matrix);
                  // The pivot is the view's centre, not the point between the fingers.
                  midPoint(midPoint);
                  if(event.getPointerCount() >= 2)
                  {
	                  event.setAction(MotionEvent.ACTION_MOVE);
	                  mode = ZOOM;
	                  Log.d(logTag,"mode=ZOOM");
                  }
             }
            
             break;
        case MotionEvent.ACTION_MOVE:
          		if(mode==NONE)
           		{
           			mode=NONE;
           			Log.d(logTag,"mode=NONE");
           		}
        		
           		// spacing reads pointers 0 and 1, so moves with fewer than two fingers are
           		// skipped.
           		if(event.getPointerCount() >= 2)
           		{
                    if (mode == ZOOM) {
                         float newDist = spacing(event);
                         Log.d(logTag,"newDist="+newDist);
                         if (newDist > 5f) {
                              // Restarting from the snapshot makes the scale relative to the pinch
                              // start: if the fingers start 100 apart and are now 150 apart, the
                              // scale is 1.5 and does not build up over successive moves.
                              matrix.set(savedMatrix);
                              float scale = newDist / oldDist;
                              matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                              Log.d(logTag,"NEW="+newDist+"--"+oldDist);
                              
                              Log.d(logTag,"NEW Mid Point="+midPoint.x+"--"+midPoint.y);
                              
                              Log.d(logTag, "New Hight Width" + findViewById(R.id.textureview).getWidth() + "--" + findViewById(R.id.textureview).getHeight());
                              
                              final TextureView textureView = (TextureView) findViewById(R.id.textureview);
  							
  							// Falls back to the player's own video size when the metadata read in
  							// onCreate gave nothing.
  							if(videoHeight==0 && videoWidth==0)
  							{
  								videoHeight=mediaPlayer.getVideoHeight();
  								videoWidth=mediaPlayer.getVideoWidth();
  							}
  							
  							float[] values=new float[9];
  							matrix.getValues(values);
  							float s = values[Matrix.MSCALE_X];
  							// Only the x scale is used for both sides, so the aspect ratio is
  							// kept: a 640 by 360 video at scale 1.5 becomes 960 by 540.
  							textureView.setLayoutParams(new FrameLayout.LayoutParams((int)(videoWidth*s), (int)(videoHeight*s)));
                         }
                    }
                    else
                   	 mode=NONE; 
                    
                    
              }
              break;
        case MotionEvent.ACTION_UP:
        	 // The matrix is left as it is, so the next pinch starts from the current zoom.
        	 mode = NONE;
        	 Log.d(logTag,"mode=NONE");
       		break;
        case MotionEvent.ACTION_POINTER_UP:
              mode = NONE;
              Log.d(logTag,"mode=NONE");
              break;

        }

	    return true;
	}
	
	/**
	 * Straight-line distance between the first two pointers; the event must hold at least two.
	 */
	public final float spacing(MotionEvent event)
	{
		
		float x = event.getX(0)-event.getX(1);
		float y = event.getY(0)-event.getY(1);
		return (float)Math.sqrt(x*x+y*y);
	}
	
	/**
	 * Writes into the given point instead of returning a new one.
	 */
	public final void midPoint(PointF point) {
		final TextureView textureView = (TextureView) findViewById(R.id.textureview);
		point.set(textureView.getWidth() / 2f, textureView.getHeight() / 2f);
	}

}
