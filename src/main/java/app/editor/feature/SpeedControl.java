package app.editor.feature;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.util.AppUtils;
import app.video.listeners.VideoAnimationUpdateTask;

import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.activity.VideoEditActivity;

/**
 * the "Speed" feature view
 */
public class SpeedControl extends ViewProvider
{

    public View m_ViewRoot;

    /**
     * speed value
     */
    public float m_Speed;

    /**
     * minimum speed (play slower)
     */
    public float minSpeed;

    /**
     * maximum speed (play faster)
     */
    public float maxSpeed;

    public TextView m_SpeedText;
    public SeekBar m_SeekBar;
    public SpeedHost m_Host;

    /**
     * perform actions on the hosting class
     */
    public interface SpeedHost {

    }

    /**
     * construct the sub-view to hold the speed controls
     *
     * @param a_FeatureLayout the relative layout into which the sub-view is nested
     * @param a_Speed current speed value
     * @param a_MinSpeed minimum speed value
     * @param a_MaxSpeed maximum speed value
     */
    public SpeedControl(RelativeLayout a_FeatureLayout, float a_Speed, float a_MinSpeed, float a_MaxSpeed) {
        m_Speed = a_Speed;
        minSpeed = a_MinSpeed;
        maxSpeed = a_MaxSpeed;

        // Inflated without attaching, then added explicitly so the parent's layout params apply.
        a_FeatureLayout.addView(m_ViewRoot =
        LayoutInflater.from(a_FeatureLayout.getContext()).inflate(R.layout.speed_feature_view, a_FeatureLayout, false));
        m_SpeedText = (TextView) m_ViewRoot.findViewById(R.id.speed_times_value_text);

        m_SeekBar = (SeekBar) m_ViewRoot.findViewById(R.id.speed_controller_seek_bar);
        // Progress spans 0..1000000 and maps linearly onto minSpeed..maxSpeed. For example, with
        // min 0.5 and max 2.0, progress 500000 gives 1.25x.
        m_SeekBar.setMax(1000000);
        m_SeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, final int a_Progress, boolean a_Touch) {
                updateSpeed(a_Progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The speed reaches the host only when dragging ends, never while it moves, and
                // only if a host is set. The host must be a VideoEditActivity, or the cast throws.
                if ( m_Host != null) {
                    float speed = m_Speed;
                    // the host is the editing activity: apply the speed and restart the preview
                    VideoEditActivity activity = (VideoEditActivity) m_Host;
                    activity.speedFactor = speed;
                    activity.animationView.release();
                    activity.loadingBar.setVisibility(View.VISIBLE);
                    activity.animationDurationMs = Math.round(activity.animationView.getDuration()) * 1000;
                    ImageView thumb = (ImageView) activity.findViewById(R.id.animation_thumb);
                    if (thumb != null) {
                        thumb.setVisibility(View.VISIBLE);
                    }
                    Bitmap[] frames = activity.animBitmaps;
                    if (thumb != null && frames != null && frames.length > 0) {
                        thumb.setImageBitmap(frames[0]);
                    }
                    // The preview animation restarts 4 seconds after release.
                    new Handler().postDelayed(new VideoAnimationUpdateTask(activity), 4000L);
                }
            }
        });

        // Posted so it runs after layout. updateSpeed also sets and positions the label for the
        // starting value.
        m_SeekBar.post(new Runnable() {
            @Override
            public void run() {
                // map the speed into the seek bar range
                final int val = Math.round(AppUtils.mapRange(m_Speed, minSpeed, maxSpeed, 0,1000000));
                // set the seek bar progress
                m_SeekBar.setProgress(val);
                updateSpeed(val);
            }
        });
    }

    /**
     * return the root view
     *
     * @return the view
     */
    @Override
    public View getView() {
        return m_ViewRoot;
    }

    public void updateSpeed( int a_Progress ) {
        m_Speed = AppUtils.mapRange(a_Progress, 0, 1000000, minSpeed,maxSpeed);
        m_SpeedText.setText(String.format("%.02f", m_Speed) + "x");

        // place the value text above the seek bar thumb
        m_SpeedText.post(new Runnable() {
            @Override
            public void run() {
                int[] pos = new int[2];
                // This is the thumb's pixel offset inside the track. With width 600, paddings 20
                // each and progress 500000, x = 560 / 1000000 * 500000 = 280.
                float x = (float)(m_SeekBar.getWidth() - m_SeekBar.getPaddingLeft() - m_SeekBar.getPaddingRight()) / (float)m_SeekBar.getMax() * a_Progress;
                m_SeekBar.getLocationOnScreen(pos);
                x = x + (float)pos[0] + (float)m_SeekBar.getPaddingLeft();
                int[] rootPos = new int[2];
                m_ViewRoot.getLocationOnScreen(rootPos);
                // Centres the label on the thumb and converts screen coordinates into coordinates
                // relative to m_ViewRoot.
                m_SpeedText.setX(x - m_SpeedText.getWidth() / 2.0f - rootPos[0]);
            }
        });
    }
}
