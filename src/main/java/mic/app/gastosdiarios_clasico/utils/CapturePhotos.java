/*
 * Collects up to three photos, from the camera or the gallery, as JPEG files in a temp folder,
 * shows them in three thumbnails and can later copy them to their final place. Each capture path
 * checks, in order, camera hardware where needed, the PRO license, the photo limit and the runtime
 * permission. It then starts the external activity through the fragment, whose results must be
 * passed to attendImageFromCamera or attendImageFromGallery. Without PRO, a rewarded video ad
 * unlocks the capture instead. The photos list of file names is the state every method reads, and
 * setImageViews must come before any thumbnail update.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityAboutPRO;
import mic.app.gastosdiarios_clasico.files.FileManager;

public class CapturePhotos {

    private final static String ADS = "REWARDED_VIDEO";
    private final static String TAG = "CAMERA_TRY";
    /**
     * Request codes sent with the activity and permission requests; the caller compares the codes
     * it gets back with these to route each result, and dialogLicenseRequired uses the first two
     * to remember which flow to resume after a reward.
     */
    public final static int REQUEST_CAMERA = 1001;
    public final static int REQUEST_GALLERY = 1002;
    public final static int REQUEST_PERMISSION_CAMERA = 1003;
    public final static int REQUEST_PERMISSION_GALLERY = 1004;

    private Activity activity;
    private Context context;
    private CustomDialog dialog;
    private FileManager fileManager;
    private Function func;
    private Fragment fragment;
    private RewardedVideoAd rewardedVideoAd;

    private ImageView imagePhoto01;
    private ImageView imagePhoto02;
    private ImageView imagePhoto03;

    /**
     * Set by the ad listener when the reward is granted, and read when the ad closes to decide
     * whether the capture goes on.
     */
    private boolean isRewarded = false;

    /**
     * File names, not paths, of the photos in the temp folder; position i is shown in thumbnail i.
     */
    private List<String> photos = new ArrayList<>();

    public CapturePhotos(Context context, Activity activity, Fragment fragment) {
        this.activity = activity;
        this.context = context;
        dialog = new CustomDialog(context, activity);
        fileManager = new FileManager(context);
        func = new Function(context);
        this.fragment = fragment;
    }

    public void setImageViews(ImageView imagePhoto01, ImageView imagePhoto02, ImageView imagePhoto03) {
        this.imagePhoto01 = imagePhoto01;
        this.imagePhoto02 = imagePhoto02;
        this.imagePhoto03 = imagePhoto03;
    }

    /**
     * Only the list and the thumbnails are reset; the files in the temp folder are left as they
     * are.
     */
    public void clearPhotos() {
        photos.clear();
        imagePhoto01.setImageResource(0);
        imagePhoto02.setImageResource(0);
        imagePhoto03.setImageResource(0);
    }

    /**
     * Returns the names of the photos currently held, joined into one string by the helper.
     */
    public String getPhotoNames() {
        return func.listToString(photos);
    }

    public void takePhotoFromCamera() {
        // The first check that fails shows its dialog and stops the flow; the camera is reached
        // only when the hardware, license, photo count and permission checks all pass.
        Log.i(TAG, "takePhotoFromCamera()");

        // verifying hardware for camera
        Boolean hasCamera = func.hasCamera();
        if (! hasCamera) {
            dialog.createDialog(R.string.message_information_15, "", R.layout.dialog_information);
        } else {
            // verifying for license function
            Boolean isPRO = func.isPRO();
            if (! isPRO) {
                dialogLicenseRequired(REQUEST_CAMERA);
            } else {
                // verifying for maximum photos allow
                if (photos.size() >= 3) {
                    dialog.createDialog(R.string.message_information_16, "", R.layout.dialog_information);
                } else {
                    // verifying for permission to access camera
                    verifyPermissionCamera();
                }
            }
        }
    }

    private void verifyPermissionCamera() {
        // verifying for access to camera
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            int permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
            // should access to camera be required
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // requestPermissions on a fragment that is not attached throws, so the request is
                // skipped then; the answer goes to the fragment's permission callback, and this
                // method does not open the camera after a grant, so dispatchIntentCamera must be
                // called from there.
                if (activity != null && fragment.isAdded()) {
                    fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA);
                }
            } else {
                dispatchIntentCamera();
            }
        } else {
            // android version before M, camera is granted
            dispatchIntentCamera();
        }
    }

    public void takePhotoFromGallery() {
        // Same order of checks as the camera path, without the hardware check.
        Log.i(TAG, "takePhotoFromGallery()");

        // verifying for license function
        Boolean isPRO = func.isPRO();
        if (! isPRO) {
            dialogLicenseRequired(REQUEST_GALLERY);
        } else {
            // verifying for maximum photos allow
            if (photos.size() >= 3) {
                dialog.createDialog(R.string.message_information_16, "", R.layout.dialog_information);
            } else {
                verifyPermissionGallery();
            }
        }
    }

    private void verifyPermissionGallery() {
        // verifying for access to storage
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            int permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
            // should access to storage be required
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // As with the camera, the picker is not opened here after a grant;
                // dispatchIntentGallery must be called once the permission answer arrives.
                if (activity != null && fragment.isAdded()) {
                    fragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION_GALLERY);
                }
            } else {
                dispatchIntentGallery();
            }
        } else {
            // android version before M, storage is granted
            dispatchIntentGallery();
        }
    }

    public void dispatchIntentCamera() {
        Log.i(TAG, "dispatchIntentCamera()");

        if (activity != null) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Without an app that can take pictures the call does nothing and no dialog is shown.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                // The camera app writes the picture into this temporary file;
                // attendImageFromCamera receives no intent and finds the file by the name read
                // from the "file_image" preference.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileManager.createTempJPG()));
                // open camera
                fragment.startActivityForResult(intent, REQUEST_CAMERA);
            }
        }
    }

    public void dispatchIntentGallery() {
        Log.i(TAG, "dispatchIntentGallery()");

        // Unlike the camera path, this also requires the fragment to be attached before the
        // chooser starts.
        if (activity != null && fragment.isAdded()) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            // The chooser lets the user pick which gallery app answers; the picked image's content
            // Uri comes back in the result intent for attendImageFromGallery.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            String titleIntent = func.getstr(R.string.choose_option);
            // open gallery
            fragment.startActivityForResult(Intent.createChooser(intent, titleIntent), REQUEST_GALLERY);
        }
    }

    public void attendImageFromCamera() {
        Log.i(TAG, "attendImageFromCamera()");

        String fileName = func.getSharedPreferences().getString("file_image", null);
        String folderName = "temp";
        File bitmapPhoto = fileManager.getFileJPG(fileName, folderName);

        // Decoding returns null when the file is missing or unreadable, in which case nothing is
        // added.
        Bitmap photo = BitmapFactory.decodeFile(bitmapPhoto.getAbsolutePath());
        if (photo != null) {

            // compress the image into its file
            boolean isSaved = fileManager.compressBitmap(photo, bitmapPhoto);
            // The name is listed only after a successful rewrite, so a failed save leaves the list
            // and the thumbnails unchanged.
            if (isSaved) {
                photos.add(bitmapPhoto.getName());
                loadPhotos();
            }
        }
    }

    public void attendImageFromGallery(Intent intent) {
        Log.i(TAG, "attendImageFromGallery()");

        // getData holds the content Uri chosen in the picker; an IOException while reading it
        // leaves photo null, and the method ends after logging.
        Uri path = intent.getData();
        Bitmap photo = null;
        try {
            photo = MediaStore.Images.Media.getBitmap(context.getContentResolver(), path);
        } catch (IOException ex) {
            // message for developer, error
            Log.i(TAG, "Error: " + ex.getMessage());
        }

        if (photo != null) {

            // new temporary image file
            File bitmapPhoto = fileManager.createTempJPG();

            // compress the image into the temporary file
            boolean isSaved = fileManager.compressBitmap(photo, bitmapPhoto);
            // Unlike the camera path, the picture is written into a new temp file rather than over
            // its source, so the gallery original is not modified.
            if (isSaved) {
                photos.add(bitmapPhoto.getName());
                loadPhotos();
            }
        }
    }

    private void loadPhotos() {
        Log.i(TAG, "loadPhotos()");

        // The three thumbnails in fixed order; each must have been set through setImageViews.
        List<ImageView> imageViews = Arrays.asList(imagePhoto01, imagePhoto02, imagePhoto03);

        for (int i = 0; i < imageViews.size(); i++) {
            // Every view is cleared first and then refilled by position, so after a delete the
            // remaining photos shift left: with [a, c] left, views one and two show a and c and
            // view three is empty.
            imageViews.get(i).setImageResource(0);
            if (photos.size() >= i+1) {
                fileManager.setPicassoImage(photos.get(i), imageViews.get(i), "temp");
            }
        }
    }

    public void savePhotos() {
        // Each temp file is copied to a new image file of the same name; the temp file is deleted
        // only after a successful copy, so a failed copy keeps it in temp.
        for (int i = 0; i < photos.size(); i++) {
            String fileName = photos.get(i);
            File source = fileManager.getFileJPG(fileName, "temp");
            File bitmapPhoto = fileManager.createFileImage(source.getName());
            boolean isSaved = fileManager.copyFile(source, bitmapPhoto);
            if (isSaved) {

                // registry in the gallery the name of photo
                Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                intent.setData(Uri.fromFile(bitmapPhoto));
                context.sendBroadcast(intent);

                Log.i(TAG, bitmapPhoto.getName());
                source.delete();
            }
        }
    }

    public void dialogViewPhoto(int index) {
        // An index past the end is ignored, for example tapping the third thumbnail while only two
        // photos are held.
        if (index < photos.size()) {

            final String fileName = photos.get(index);
            final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_view_photo, true);

            TextView titleDialog = this.dialog.setTitleDialog(R.id.titleDialog);
            titleDialog.setText(fileName);

            final PhotoView photoView = dialog.findViewById(R.id.imagePhoto);
            Button buttonDelete = this.dialog.setButtonDialog(R.id.buttonDelete);
            Button buttonClose = this.dialog.setButtonDialog(R.id.buttonClose);

            dialog.show();

            photoView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // load the image once, just before the view is drawn
                    ViewTreeObserver o = photoView.getViewTreeObserver();
                    // An observer that is no longer alive cannot be used, so the listener is
                    // removed only while it is alive.
                    if (o.isAlive()) {
                        o.removeOnPreDrawListener(this);
                    }
                    fileManager.setPicassoImage(fileName, photoView, "temp");
                    // Returning false cancels the current drawing pass.
                    return false;
                }
            });

            buttonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The name and the file are removed before the thumbnails are refreshed, so
                    // loadPhotos no longer finds the deleted photo.
                    delete(fileName);
                    loadPhotos();
                    dialog.dismiss();
                }
            });

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }
    }

    private void delete(String fileName) {
        // delete fileName from available photos
        int index = photos.indexOf(fileName);
        if (index >= 0) { photos.remove(index); }

        // delete fileName from the directory
        File bitmapPhoto = fileManager.getFileJPG(fileName, "temp");
        if (bitmapPhoto.exists()) { bitmapPhoto.delete(); }
    }

    /**
     * Offers two ways past the license check, the PRO page or a rewarded video that stays disabled
     * until an ad has loaded; requestCode tells the ad listener whether to resume the camera flow
     * or the gallery flow.
     */
    private void dialogLicenseRequired(final int requestCode) {

        final Dialog dialogLicense = dialog.buildDialog(R.layout.dialog_license_require, false);
        dialog.setTextDialog(R.id.textMessage1);
        dialog.setTextDialog(R.id.textMessage2);
        TextView textBenefits = dialogLicense.findViewById(R.id.textBenefits);
        final TextView textWatchVideo = dialog.setTextDialog(R.id.textWatchVideo);

        // initialize video button
        textWatchVideo.setText(R.string.message_progress_07);
        textWatchVideo.setEnabled(false);

        // initialize Mobile Ads and load the video ad
        setRewardedVideo(requestCode, textWatchVideo, textBenefits.getCurrentTextColor());

        // listener for PRO function
        textBenefits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogLicense.dismiss();
                activity.startActivity(new Intent(context, ActivityAboutPRO.class));
                activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });

        // listener for the rewarded video
        textWatchVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If no ad has loaded by now, showRewardedVideo does nothing and the dialog is
                // already gone.
                dialogLicense.dismiss();
                showRewardedVideo();
            }
        });

        // close the dialog
        Button buttonClose = dialog.setButtonDialog(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogLicense.dismiss();
            }
        });

    }

    private void setRewardedVideo(final int requestCode,
                                  final TextView watchVideoText,
                                  final int textColor) {

        // The ad SDK is initialized with the app id each time this dialog opens, and a new
        // listener is set on the rewarded ad instance from MobileAds.
        String appID = func.getstr(R.string.admob_app_id);
        MobileAds.initialize(context, appID);

        // listener from rewarded video
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {

            @Override
            public void onRewardedVideoAdLoaded() {
                Log.i(ADS, "Ad video is loaded...");

                // update the message in the button text
                watchVideoText.setText(R.string.license_promotion_button_2);
                // Gives the video link the same color as the benefits text once the ad can be
                // shown.
                watchVideoText.setTextColor(textColor);
                watchVideoText.setEnabled(true);
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoStarted() {
            }

            @Override
            public void onRewardedVideoAdClosed() {
                // After a reward the flow resumes at the permission step for the remembered
                // request, so the camera or gallery opens as soon as permission is held; otherwise
                // a message says the video was not seen.
                if (isRewarded) {
                    if (requestCode == REQUEST_CAMERA) { verifyPermissionCamera(); }
                    if (requestCode == REQUEST_GALLERY) { verifyPermissionGallery(); }
                } else {
                    dialog.createDialog(R.string.rewarded_not_seen_2, "", R.layout.dialog_information);
                }
                // load a new video
                loadRewardedVideo();
                Log.i(ADS, "Ad video is closed...");
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                // Read in onRewardedVideoAdClosed to decide whether to continue.
                isRewarded = true;
                Log.i(ADS, "*** REWARDED ***");
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                isRewarded = false;
                Log.i(ADS, "User left application!");
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                isRewarded = false;
                Log.i(ADS, "Failed to load video Ad...");
            }

            @Override
            public void onRewardedVideoCompleted() {
            }
        });

        loadRewardedVideo();
    }

    private void loadRewardedVideo() {
        // Requests a new ad with the rewarded video unit id from resources; it runs after setup
        // and again after each close, so a later dialog can show an ad.
        String rewarded_ad_id = func.getstr(R.string.admob_rewarded_video_id_02);
        rewardedVideoAd.loadAd(rewarded_ad_id, new AdRequest.Builder().build());
    }

    private void showRewardedVideo() {
        // Nothing happens when no ad has loaded yet.
        if (rewardedVideoAd.isLoaded()) rewardedVideoAd.show();
    }

}
