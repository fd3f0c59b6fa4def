package app.video.editor.core.camera;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.jalsanex.video.maker.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The camera screen that CameraActivity hosts: a preview of the back camera and a shutter button.
 * A photo taken is saved as a JPEG in the app's pictures folder, and the activity finishes with
 * RESULT_OK and the file's URI as its data.
 */
public class CameraFragment extends Fragment implements SurfaceHolder.Callback {
    public static final String TAG = "CameraFragment";

    public Camera camera;
    public SurfaceView preview;
    public boolean surfaceReady;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera, container, false);
        preview = view.findViewById(R.id.camera_preview);
        preview.getHolder().addCallback(this);
        view.findViewById(R.id.capture_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            camera = Camera.open();
            if (surfaceReady) {
                startPreview(preview.getHolder());
            }
        } catch (RuntimeException e) {
            // No camera, or it is in use: the screen stays without a preview.
            e.printStackTrace();
            camera = null;
        }
    }

    @Override
    public void onPause() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    public void startPreview(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.setDisplayOrientation(90);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void takePicture() {
        if (camera == null) {
            return;
        }
        try {
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera taken) {
                    savePicture(data);
                }
            });
        } catch (RuntimeException e) {
            // A capture is already under way, or the preview is not running.
            e.printStackTrace();
        }
    }

    /**
     * Writes the JPEG and hands its file back to the activity that opened the camera.
     */
    public void savePicture(byte[] data) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "Could not save the photo", Toast.LENGTH_SHORT).show();
            if (surfaceReady) {
                startPreview(preview.getHolder());
            }
            return;
        }
        activity.setResult(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        activity.finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }
}
