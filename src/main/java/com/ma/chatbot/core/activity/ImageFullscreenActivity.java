/*
 * Shows one ImageBean full screen with its name, its description and a Glide-loaded picture, plus
 * buttons that share the text or read it aloud. Setup is split: onCreate only sets the layout and
 * asks for storage permission, and initUI runs from onPermissionResult. Every view field and the
 * speech helper therefore stay null until that callback arrives. The read-out button toggles
 * isReading, which sets the button's icon and tint through readingStarted and readingStopped; the
 * process-status callbacks call the same two methods. Tapping a loaded picture hands its bitmap to
 * SingleTouchImageViewActivity through StaticDataHolder, using a shared-element transition.
 */
package com.ma.chatbot.core.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.ma.chatbot.core.R;
import com.ma.chatbot.core.beans.ImageBean;
import com.ma.chatbot.core.beans.ProcessStatusBean;
import com.ma.chatbot.core.beans.ResponseBean;
import com.ma.chatbot.core.callback.IProcessStatusCallback;
import com.ma.chatbot.core.callback.ITextToSpeechCallback;
import com.ma.chatbot.core.helper.StaticDataHolder;
import com.ma.chatbot.core.helper.TextToSpeechHelper;
import com.ma.chatbot.core.util.AppUtil;
import com.ma.chatbot.core.util.CLog;

import java.util.Date;

public class ImageFullscreenActivity extends BaseActivity implements View.OnClickListener, ITextToSpeechCallback, IProcessStatusCallback {
    private static final String TAG = ImageFullscreenActivity.class.getSimpleName();

    /**
     * Transition name given to iv_picture and used as the shared-element name when the zoom screen
     * is opened; SV_IMAGE_NAME and SV_IMAGE_DESCRIPTION are not read in this class.
     */
    public static final String SV_IMAGE = "SV_IMAGE";
    public static final String SV_IMAGE_NAME = "SV_IMAGE_NAME";
    public static final String SV_IMAGE_DESCRIPTION = "SV_IMAGE_DESCRIPTION";

    private ImageBean mImageBean;
    private ImageView iv_picture;
    private ProgressBar progressBar;
    private TextView tv_image_name, tv_image_desc;

    private TextToSpeechHelper mTextToSpeechHelper;
    private FloatingActionButton fab_share;
    private FloatingActionButton fab_read_out;
    /**
     * Set only by readingStarted and cleared only by readingStopped; decides whether the next
     * read-out tap stops speech or starts it.
     */
    private boolean isReading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_fullscreen);
        // No view is bound and no listener is set until onPermissionResult calls initUI.
        requestStoragePermission();
    }

    @Override
    protected void onPermissionResult(int requestCode, int permissionStatus) {
        super.onPermissionResult(requestCode, permissionStatus);
        // permissionStatus is not checked, so the UI is built whether access was granted or
        // denied.
        initUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    private void initUI() {
        // Must exist before any click reaches onClick; onDestroy shuts it down if it exists.
        mTextToSpeechHelper = new TextToSpeechHelper(ImageFullscreenActivity.this, this);

        // The extras bundle and its "IMAGE_BEAN" entry must be present: a missing bundle throws
        // NullPointerException here, and a null bean fails at the getUrl call below.
        mImageBean = (ImageBean) getIntent().getExtras().getSerializable("IMAGE_BEAN");
        CLog.d(TAG, "onCreate() mImageBean: " + mImageBean);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is hidden and the back arrow is shown; its click goes through onBackPressed,
        // so the custom exit animation also runs for it.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        iv_picture = findViewById(R.id.iv_picture);
        iv_picture.setOnClickListener(this);

        progressBar = findViewById(R.id.pv_image);
        // Tints the indeterminate spinner with the configured loader color in MULTIPLY mode.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(mColorConfig.getColorLoader()), PorterDuff.Mode.MULTIPLY);

        tv_image_name = findViewById(R.id.tv_image_name);
        tv_image_desc = findViewById(R.id.tv_image_desc);


        fab_share = findViewById(R.id.fab_share);
        fab_share.setOnClickListener(this);
        fab_share.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(mColorConfig.getColorFabShare())));

        fab_read_out = findViewById(R.id.fab_read_out);
        fab_read_out.setOnClickListener(this);
        fab_read_out.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(mColorConfig.getColorFabSpeechPlay())));


        // setTransitionName exists only from API 21, which matches the guard on the animated
        // startActivity in onClick.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            iv_picture.setTransitionName(SV_IMAGE);
        }

        // The image loads only when there is a URL; without one the picture stays empty, and
        // onClick ignores taps on it.
        if (AppUtil.isNotNullNotEmpty(mImageBean.getUrl()))
            AppUtil.loadGlideImage(this, mImageBean.getUrl(), iv_picture, progressBar);
        tv_image_name.setText(mImageBean.getTranslatedName());
        tv_image_desc.setText(mImageBean.getTranslatedDescription());
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed, so the screen closes with these two animations instead
        // of the default ones.
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    private void shareImage(ImageBean imageBean, Bitmap bitmapImage) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, imageBean.getTranslatedDescription());
        Uri myImageUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmapImage, "", null));
        intent.putExtra(Intent.EXTRA_STREAM, myImageUri);
        intent.setType("image/*");
        startActivity(Intent.createChooser(intent, getString(R.string.share_image)));
    }

    private void shareDescription(ImageBean imageBean) {
        StringBuilder sb = new StringBuilder();
        // A missing name or description becomes an empty string, so the text is always name, blank
        // line, description; a name "Tower" with no description gives "Tower\n\n".
        sb.append(AppUtil.isNotNullNotEmpty(imageBean.getTranslatedName()) ? imageBean.getTranslatedName() : "")
                .append("\n\n")
                .append(AppUtil.isNotNullNotEmpty(imageBean.getTranslatedDescription()) ? imageBean.getTranslatedDescription() : "");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, "Share"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fab_share) {
            shareDescription(mImageBean);
        } else if (v.getId() == R.id.fab_read_out) {
            // While isReading is true, a tap stops speech and restores the play look. Otherwise it
            // speaks getTranslatedMessage with an utterance id made of the current time in
            // milliseconds as a decimal string, and it switches to the stop look at once, before
            // any callback arrives.
            if (isReading) {
                mTextToSpeechHelper.stopTextToSpeech();
                readingStopped();
            } else {
                mTextToSpeechHelper.speakOut(mImageBean.getTranslatedMessage(), "" + new Date().getTime(), this);
                readingStarted();
            }

        } else if (v.getId() == R.id.iv_picture) {
            // Without a URL, or while the picture is still loading, there is no loaded bitmap to
            // open, so the tap is ignored.
            if (!AppUtil.isNotNullNotEmpty(mImageBean.getUrl()) || !(iv_picture.getDrawable() instanceof GlideBitmapDrawable))
                return;


            Intent intent = new Intent(ImageFullscreenActivity.this, SingleTouchImageViewActivity.class);
            // The bitmap is handed over through the static StaticDataHolder.bitmapImageDetails
            // field, not as an Intent extra; the cast is guarded by the instanceof check above.
            StaticDataHolder.bitmapImageDetails = ((GlideBitmapDrawable) iv_picture.getDrawable()).getBitmap();

            // iv_picture is paired with SV_IMAGE for the shared-element animation; the options
            // bundle is used only on API 21 and above, and older versions get a plain start.
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(ImageFullscreenActivity.this,
                    Pair.create(iv_picture, SV_IMAGE));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                startActivity(intent, options.toBundle());
            } else
                startActivity(intent);
        }
    }


    /**
     * Also called from onProcessStarted, so it may run twice for one utterance; each call sets the
     * same flag, icon and tint.
     */
    private void readingStarted() {
        isReading = true;
        fab_read_out.setImageResource(R.drawable.ic_volume_off_24dp);
        fab_read_out.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(mColorConfig.getColorFabSpeechStop())));
    }

    /**
     * Reached by a second read-out tap or by onProcessCompleted, and restores the play icon and
     * the play tint.
     */
    private void readingStopped() {
        isReading = false;

        fab_read_out.setImageResource(R.drawable.ic_record_voice_over_24dp);
        fab_read_out.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(mColorConfig.getColorFabSpeechPlay())));
    }


    /**
     * The three TTS callbacks only log; the button state is driven by the tap handler and the
     * process-status callbacks instead.
     */
    @Override
    public void onTTSStarted(String utteranceId) {
        CLog.d(TAG, "onTTSStarted() utteranceId: " + utteranceId);
    }

    @Override
    public void onTTSStopped(String utteranceId) {
        CLog.d(TAG, "onTTSStopped() utteranceId: " + utteranceId);
    }

    @Override
    public void onTTSShutDown() {
        CLog.d(TAG, "onTTSShutDown()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // initUI creates the helper only after the permission result, so a screen left before it
        // has none.
        if (mTextToSpeechHelper != null)
            mTextToSpeechHelper.shutDownTextToSpeech();
    }

    //-----------------------------Process status callback methods start---------------------------------------------

    @Override
    public void onProcessStarted(ProcessStatusBean processStatusBean) {
        readingStarted();
    }

    /**
     * Empty: initialization results and progress updates leave isReading and the button unchanged.
     */
    @Override
    public void onTextToSpeechInitialization(ResponseBean responseBean) {

    }

    @Override
    public void onProcessCompleted(ProcessStatusBean processStatusBean) {
        readingStopped();
    }

    @Override
    public void onProcessProgressUpdate(ProcessStatusBean processStatusBean) {

    }

}
