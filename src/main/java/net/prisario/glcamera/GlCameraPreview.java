/*
 * Runs a camera preview through OpenGL and takes photos from it. switchCamera opens a camera,
 * picks a preview size near the screen's height-to-width ratio, sizes the GL view, and queues
 * texture setup and startPreview on the GL thread; each new frame then triggers onDrawFrame, which
 * draws directly or through filterChain. takePhoto sets the picture size and makes the save task,
 * and the picture path turns, mirrors, crops by AspectModeCycler's mode and rotates before handing
 * the bitmap to photoCallback and the task.
 */
package net.prisario.glcamera;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.prisario.camera.activity.CameraActivity;
import net.prisario.camera.dialog.CameraErrorDialog;
import net.prisario.camera.dialog.FinishListener;
import net.prisario.gl.filter.base.CameraFrameRenderer;
import net.prisario.gl.filter.helper.GlEnvironment;
import net.prisario.gl.util.MatrixUtils;
import net.prisario.gl.util.PictureSaver;
import net.prisario.gl.util.RotationUtils;
import net.prisario.gl.util.TextureUtils;
import net.prisario.util.AspectModeCycler;
import net.prisario.util.AspectModeListener;

public class GlCameraPreview extends GlCameraBase {

	/**
	 * Static, so every instance shares them; the constructor sets each to the first camera facing
	 * that way, or -1 when there is none.
	 */
	public static int frontCameraId = -1;
	public static int backCameraId = -1;

    private Camera camera = null;
    private Camera.CameraInfo cameraInfo;

    private SharedPreferences preferences;
    private boolean usingBackCamera;

    private final CameraFrameRenderer renderer;
    private BitmapCallback photoCallback;
    private boolean mirror;

    private Bitmap processedBitmap;

    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
	    public Bitmap photo;
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap != null) {
                final Matrix matrix = new Matrix();
                // Turns the decoded JPEG by the open camera's sensor orientation; the mirror scale
                // below then flips the already turned image left to right.
                matrix.postRotate(getCameraInfo(cameraIndex).orientation);
                // Mirroring depends on the mirror flag and on the device having a front camera,
                // not on which camera is open.
                if (mirror && (frontCameraId != -1)) {
                    matrix.postScale(-1, 1);
                }

                Bitmap bitmapAfterProcess = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), matrix, false);

                // With a filter set, cropping, the callback and saving happen later in
                // onBitmapReady.
                if (filterChain != null) {
                    captureFrame(bitmapAfterProcess);
                } else {
                    photo = bitmapAfterProcess;
                    AspectModeCycler.apply(new AspectModeListener() {
						
						@Override
						public void onSquare() {
							// Keeps a centred square with sides equal to the width; e.g. a
							// 1080x1440 photo gives margin (1440-1080)/2 = 180 and keeps rows 180
							// to 1259.
							int margin = (photo.getHeight() - photo.getWidth()) / 2;
							 photo = Bitmap.createBitmap(photo, 0, margin, photo.getWidth(), photo.getWidth());
							 Log.i("changle-margin", margin+"");
						}
						
						@Override
						public void onFull() {
							Log.i("changle-margin", "full");
							
						}
						
						@Override
						public void onFourThree() {
							// Keeps a centred strip 4/3 of the width high; dividing before
							// multiplying drops the remainder, e.g. width 1000 gives 333*4 = 1332
							// rows, and with height 1920 margin = (1920-1332)/2 = 294.
							int fullw = photo.getWidth()/3*4;
							int margin = (photo.getHeight() - photo.getWidth()/3*4) / 2;
							photo = Bitmap.createBitmap(photo, 0, margin, photo.getWidth(), photo.getWidth()/3*4);
							Log.i("changle-margin", margin+":"+fullw+":"+photo.getHeight());
						}
					});
                    // Device rotation comes after cropping, so the crop always runs along the
                    // height of the sensor-turned image.
                    photo = rotateBitmap(photo);
                    photoCallback.onBitmapReady(photo);
                    // task is created in takePhoto, which must run before this callback.
                    task.execute(photo);
                }
            }
        }
    };

    /**
     * Orders sizes by height, smallest first; sizes of equal height keep their list order because
     * Collections.sort is stable.
     */
    private class SizeComparator implements Comparator<Camera.Size> {
        public int compareHeight(Camera.Size o1, Camera.Size o2) {
            return (o1.height == o2.height ? 0
                    : (o1.height > o2.height ? 1 : -1));
        }

		@Override
		public int compare(Camera.Size lhs, Camera.Size rhs) {
			return compareHeight(lhs, rhs);
		}
    }

    /**
     * Sorts the list in place and starts from the tallest size. Walking up in height, a size
     * replaces the pick when its ratio difference is within the best so far plus 0.03, so among
     * near matches the taller one wins.
     */
    private Camera.Size pickPreviewSize(List<Camera.Size> sizes, float ratio) {
        Collections.sort(sizes, new SizeComparator());
        Camera.Size result = sizes.get(sizes.size() - 1);
        float difmin = 99;
        for (Camera.Size size : sizes) {
            float sratio = size.width / (float) size.height;
            // Example with ratio 1920/1080: 1280x720 has difference 0 and is taken; 1920x1080,
            // also 0, is within 0 + 0.03 and replaces it.
            if (Math.abs(sratio - ratio) <= 0.03 + difmin) {
                difmin = Math.abs(sratio - ratio);
                result = size;
            }
        }
        return result;
    }

    /**
     * Sizes the GL view to cover the screen at the preview's aspect. w1 is the preview width at
     * full screen height; if it falls short of the screen width, the height is scaled up instead.
     * Example: 720x1280 on a 1080x2160 screen gives w1 = 720/1280*2160 = 1215, so the view becomes
     * 1215x2160.
     */
    private void fitSurface(int width, int height) {
        WindowManager wm = activity.getWindowManager();
        int ww = wm.getDefaultDisplay().getWidth();
        int wh = wm.getDefaultDisplay().getHeight();
        int w1 = (int) (width / (float) height * wh);
        if (w1 < ww) {
            wh = (int) (ww / (float) w1 * wh);
        } else {
            ww = w1;
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ww, wh);
        glView.setLayoutParams(lp);
    }

    private SurfaceTexture surfaceTexture;
    private int outputWidth;
    private int outputHeight;
    private Activity activity;
    private int squareCoverHeight;
    private int rectCoverHeight;

    private void startPreview(SurfaceTexture surfaceTexture) {
        try {
            camera.setPreviewTexture(surfaceTexture);
            camera.startPreview();
        } catch (IOException ioe) {
            Toast.makeText(activity, "Preview wrong!", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * pick the best picture size 选择最适合的图片尺寸
     */
    private Camera.Size pickPictureSize(List<Camera.Size> sizes, float ratio) {

        // Unlike the preview pick, this starts from the smallest size and accepts only sizes under
        // 2000 wide and 3000 high whose difference is no worse than the best so far, so later,
        // taller ties win. If no size passes the bounds, the smallest stays whatever its ratio.
        Collections.sort(sizes, new SizeComparator());
        Camera.Size result = sizes.get(0);
        float difmin = 99;
        for (Camera.Size size : sizes) {
            float sratio = size.width / (float) size.height;
            if (Math.abs(sratio - ratio) <= difmin) {
                if (size.width < 2000 && size.height < 3000) {
                    difmin = Math.abs(sratio - ratio);
                    result = size;
                }
            }
        }
        return result;
    }

    /**
     * Refills one shared CameraInfo on every call, so a returned object changes at the next call
     * for another index; callers read its fields at once.
     */
    private Camera.CameraInfo getCameraInfo(int i) {
        if (cameraInfo == null) {
            cameraInfo = new Camera.CameraInfo();
        }
        Camera.getCameraInfo(i, cameraInfo);
        return cameraInfo;
    }

    private int cameraIndex;

    /**
     * Releases the current camera first, as Camera.open fails while one is held. When open throws,
     * the trace is printed, camera stays null and false is returned.
     */
    private boolean tryOpenCamera(int cameraIndex) {
        boolean result = false;
        try {
            releaseCamera();
            camera = Camera.open(cameraIndex);
            result = camera != null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the first front-facing index, or -1; findBackCameraId below does the same for the
     * back.
     */
    private int findFrontCameraId() {
        int count = Camera.getNumberOfCameras();
        int result = -1;
        for (int i = 0; i < count; i++) {
            if (getCameraInfo(i).facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                result = i;
                break;
            }
        }
        return result;
    }

    private int findBackCameraId() {
        int count = Camera.getNumberOfCameras();
        int result = -1;
        for (int i = 0; i < count; i++) {
            if (getCameraInfo(i).facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Nulling camera lets setExposure and the exposure getters see that nothing is open, and makes
     * a second release do nothing.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Framebuffers are made only when a filter chain draws from the renderer's offscreen texture;
     * without one they are freed.
     */
    @Override
    protected void updateViewport() {
        super.updateViewport();

        renderer.onDisplaySizeChanged(viewWidth, viewHeight);
        if (filterChain != null) {
            renderer.initFrameBuffers(previewWidth, previewHeight);
        } else {
            renderer.destroyFrameBuffers();
        }
    }

    /**
     * Screen height over width, fixed in the constructor and used to pick both preview and picture
     * sizes.
     */
    private float aspectRatio;

    /**
     * Only finds the camera ids and screen ratio; no camera is opened until switchCamera runs,
     * such as from onResume.
     */
    public GlCameraPreview(Activity activity, GLSurfaceView glView,
                           int width, int height, int squareCoverHeight, int rectCoverHeight,
                           SharedPreferences pref) {
        super(activity, glView);
        this.outputWidth = width;

        this.activity = activity;
        this.preferences = pref;
        renderer = new CameraFrameRenderer();

        frontCameraId = findFrontCameraId();
        backCameraId = findBackCameraId();

        this.squareCoverHeight = squareCoverHeight;
        this.rectCoverHeight = rectCoverHeight;

        outputHeight = height;
        aspectRatio = computeAspectRatio();

    }

    public void switchCamera(final int cameraIndex) {
        usingBackCamera = (cameraIndex == backCameraId);
        this.cameraIndex = cameraIndex;
        // On failure an error dialog finishes the activity on confirm and nothing else is set up,
        // so camera stays null.
        if (!tryOpenCamera(this.cameraIndex)) {
            new CameraErrorDialog(context, new FinishListener() {

                @Override
                public void onConfirm() {
                    activity.finish();
                }
            }).show();
            return;
        }

        Camera.Parameters p = camera.getParameters();

        if (p.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        Camera.Size previewSize = pickPreviewSize(p.getSupportedPreviewSizes(), aspectRatio);
        p.setPreviewSize(previewSize.width, previewSize.height);
        Log.e("!", "preview w:" + previewSize.width + " h:"
                + previewSize.height);
        // Passed as height then width so the preview's short side is compared with the screen
        // width, matching the portrait ratio the size was chosen by.
        fitSurface(previewSize.height, previewSize.width);

        camera.setParameters(p);

        // A front camera's frame is mirrored, a back camera's turned over.
        boolean flipHorizontal = (getCameraInfo(this.cameraIndex).facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
        boolean flipVertical = !flipHorizontal;
        int rotation = getCameraInfo(this.cameraIndex).orientation;
        float[] textureCords = MatrixUtils.getTextureCoords(RotationUtils.fromDegrees(rotation), flipHorizontal, flipVertical);
        // clear resets position and limit before the new coordinates go in; position(0) rewinds so
        // drawing reads from the start.
        textureBuffer.clear();
        textureBuffer.put(textureCords).position(0);

        // The SurfaceTexture needs the GL context, so texture setup and starting the preview run
        // on the GL thread.
        glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                // The texture is made once and kept across camera switches; each new camera frame
                // requests a render, which calls onDrawFrame.
                if (textureId == -1) {
                    textureId = TextureUtils.createTexture();
                    surfaceTexture = new SurfaceTexture(textureId);
                    surfaceTexture
                            .setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                                @Override
                                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                                    glView.requestRender();
                                }
                            });
                }

                // At 90 or 270 the frame is turned, so width and height swap, e.g. a 1280x720
                // preview is drawn as 720x1280.
                if (rotation == 90 || rotation == 270) {
                    previewWidth = previewSize.height;
                    previewHeight = previewSize.width;
                } else {
                    previewWidth = previewSize.width;
                    previewHeight = previewSize.height;
                }
                renderer.onInputSizeChanged(previewWidth, previewHeight);
                startPreview(surfaceTexture);
            }
        });
    }

    /**
     * Crops and rotates as pictureCallback's no-filter path does, then hands the bitmap to
     * photoCallback on the UI thread and to the save task.
     */
    @Override
    protected void onBitmapReady(Bitmap bitmapAfterProcess) {

        if (bitmapAfterProcess != null) {
            processedBitmap = bitmapAfterProcess;
            AspectModeCycler.apply(new AspectModeListener() {
				
				@Override
				public void onSquare() {
					int margin = (processedBitmap.getHeight() - processedBitmap.getWidth()) / 2;
					processedBitmap = Bitmap.createBitmap(processedBitmap, 0, margin, processedBitmap.getWidth(), processedBitmap.getWidth());
					
				}
				
				@Override
				public void onFull() {
				}
				
				@Override
				public void onFourThree() {
					int fullw = processedBitmap.getWidth()/3*4;
					int margin = (processedBitmap.getHeight() - processedBitmap.getWidth()/3*4) / 2;
					processedBitmap = Bitmap.createBitmap(processedBitmap, 0, margin, processedBitmap.getWidth(), processedBitmap.getWidth()/3*4);
					Log.i("changle-margin", margin+":"+fullw+":"+processedBitmap.getHeight());
				}
			});
            processedBitmap = rotateBitmap(processedBitmap);
            final Bitmap result = processedBitmap;
            new Thread(new Runnable() {
                @Override
                public void run() {

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            photoCallback.onBitmapReady(result);
                        }
                    });


                }
            }).start();
            task.execute(processedBitmap);
        }
    }

    /**
     * Picture size is set each time, and a new PictureSaver for albumPath replaces task before the
     * shutter, as both picture paths use it. In auto or macro focus the photo is taken after the
     * focus callback whether focus succeeded or not; other modes shoot at once.
     */
    public void takePhoto(String albumPath) {
        Camera.Parameters p = camera.getParameters();
        Camera.Size size = pickPictureSize(p.getSupportedPictureSizes(), aspectRatio);
        p.setPictureSize(size.width, size.height);
        Log.e("!", "picture w:" + size.width + " h:"
                + size.height);

        camera.setParameters(p);
        task = new PictureSaver(context.getApplicationContext(), albumPath);
        String focusMode = p.getFocusMode();
        if (focusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO) || focusMode.equals(Camera.Parameters.FOCUS_MODE_MACRO)) {
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    GlCameraPreview.this.camera.takePicture(null, null, pictureCallback);
                }
            });
        } else {
            camera.takePicture(null, null, pictureCallback);
        }
    }

    /**
     * Both picture paths call photoCallback, so set it before takePhoto; mirror flips photos when
     * the device has a front camera.
     */
    public void setPhotoCallback(BitmapCallback photoCallback, boolean mirror) {
        this.photoCallback = photoCallback;
        this.mirror = mirror;
    }

    /**
     * Nothing is drawn until switchCamera's GL task has made surfaceTexture.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        if (surfaceTexture == null) {
            return;
        }

        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // Latches the newest camera frame into textureId on the GL thread that owns the texture.
        surfaceTexture.updateTexImage();

        float[] externalSurfaceTextureMatrix = new float[16];
        surfaceTexture.getTransformMatrix(externalSurfaceTextureMatrix);

        renderer.setTextureTransformMatrix(externalSurfaceTextureMatrix);

        if (filterChain == null) {
            renderer.onDrawFrame(textureId, vertexBuffer,
                    textureBuffer);
        } else {
            // With a filter chain, the renderer draws the frame into its framebuffer texture,
            // which the chain then draws to screen.
            int texture = renderer.onDrawToTexture(textureId);
            filterChain.onDrawFrame(texture, vertexBuffer, textureBuffer);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        this.viewWidth = width;
        this.viewHeight = height;
        updateViewport();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glDisable(GLES20.GL_DITHER);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);

        GlEnvironment.init(gl);
        renderer.init();
    }

    /**
     * Rotates about the centre by the current device rotation. Returns origin unturned when memory
     * runs out.
     */
    public Bitmap rotateBitmap(Bitmap origin) {
        // At 90 or 270 degrees the result's width and height swap, since createBitmap sizes the
        // output to the turned bounds.
        Matrix matrix = new Matrix();
        matrix.setRotate(CameraActivity.orientation, origin.getWidth() / 2f,
                origin.getHeight() / 2f);
        Bitmap newBitmap = null;
        try {
            newBitmap = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(),
                    origin.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            return origin;
        }
        return newBitmap;
    }

    @Override
    public void onResume() {
        super.onResume();
        // usingBackCamera is set by the last switchCamera; otherwise the isFront preference,
        // default true, decides. A missing camera of the chosen facing falls back to index 0.
        if (usingBackCamera) {
            switchCamera(isValidCamera(backCameraId) ? backCameraId : 0);
        } else {
            if (preferences == null) {
                preferences = activity.getSharedPreferences("front_rear",
                        Context.MODE_PRIVATE);
            }
            boolean front = preferences.getBoolean("isFront", true);
            if (front) {
                switchCamera(isValidCamera(frontCameraId) ? frontCameraId : 0);
            } else {
                switchCamera(isValidCamera(backCameraId) ? backCameraId : 0);
            }
        }
    }

    public boolean isValidCamera(int camera) {
        return camera != -1;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Frees the camera while paused; onResume opens it again.
        releaseCamera();
    }

    /**
     * Does nothing while no camera is open; values should lie between getMinExposure and
     * getMaxExposure.
     */
    public void setExposure(int exposure) {
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            params.setExposureCompensation(exposure);
            camera.setParameters(params);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    public int getMaxExposure() {
        return camera == null ? 0 : camera.getParameters()
                .getMaxExposureCompensation();
    }

    public int getMinExposure() {
        return camera == null ? 0 : camera.getParameters()
                .getMinExposureCompensation();
    }

    /**
     * Example: a 1080x1920 portrait display gives 1920/1080 = 1.78. Read once from the default
     * display.
     */
    public float computeAspectRatio() {
        WindowManager wm = activity.getWindowManager();
        int ww = wm.getDefaultDisplay().getWidth();
        int wh = wm.getDefaultDisplay().getHeight();
        return wh / (float) ww;
    }

    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }
}
