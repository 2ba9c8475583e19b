/*
 * Lets a user edit a saved profile. The form is filled from stored preferences, the state list is
 * fetched at start, and picking a state fetches that state's cities. A new photo comes from the
 * camera or gallery and passes through a cropper, and its file is kept in mFile; the stored
 * picture is also downloaded into mFile, so a save can send a file even when no new photo is
 * picked. Saving runs setData, which checks the fields in a fixed order and only then calls
 * updateApi to post a multipart request. Protected hooks at the end let subclasses change the
 * layout, the title/about rule, the extra parts and the screen opened after a first save.
 */
package com.raldatix.bailbondsman.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.FileProvider;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.raldatix.R;
import com.raldatix.comman.Bean.CityBean;
import com.raldatix.comman.Bean.StateBean;
import com.raldatix.comman.adapter.CityAdapter;
import com.raldatix.comman.adapter.StateAdapter;
import com.raldatix.helper.BaseActivity;
import com.raldatix.helper.Constants;
import com.raldatix.helper.ErrorUtils;
import com.raldatix.helper.ExceptionHandler;
import com.raldatix.helper.Logger;
import com.raldatix.helper.MyCustomCheckboxTextView;
import com.raldatix.webservice.Api;
import com.raldatix.webservice.ApiFactory;
import com.theartofdev.edmodo.cropper.CropImage;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen state lives in fields shared by the click handlers, the dialogs and the network
 * callbacks. Each callback runs on the main thread, so these fields are only read and written from
 * that thread.
 */
public class EditProfileBailBondActivity extends BaseActivity implements View.OnClickListener {
    Toolbar mToolbar;
    private Context mcontext = this;
    private ProgressBar progressBar;
    CollapsingToolbarLayout collapsingToolbarLayout;
    private EditText etfirstname, etlast, etehtencity, etgender, etbusinessName, etzip, etphone, etemail, tittleName, aboutName;
    private TextView etcity, etstate;
    private CircleImageView circleImageView;
    /**
     * Trimmed copies of the form fields, written by setData and read by updateApi, so updateApi
     * depends on setData having just run. zipcodestr also starts out with the stored zip code from
     * initView.
     */
    private String comFrom = "", profileStatus = "", firststr = "", laststr = "", enthencitystr = "", genderstr = "", businessstr = "", tittlestr = "",
            aboutstr = "", zipcodestr = "", mobilestr = "", emailstr = "";
    /**
     * Filled by getStateApi, which appends each state it receives. It starts empty, so opening the
     * state dialog before the fetch returns, or after it fails, shows an empty list.
     */
    private ArrayList<StateBean> stateBeansList = new ArrayList<>();
    /**
     * Stays null until getCityApi first succeeds, and each success replaces it with a new list.
     * The city click handler checks for both null and empty before it opens cityDialog.
     */
    private ArrayList<CityBean> cityBeansList;
    /**
     * The names are used by setData's checks and by the visible text, while the ids are what
     * updateApi sends for the state and city parts. Picking a state clears both city values, so
     * the pair never keeps a city from another state.
     */
    private String stateID = "", stateNameStr = "", cityNameStr = "", cityIdStr = "", photoFileName = "";
    private Dialog dialogState, dialogCity;
    /**
     * The image file sent by updateApi. It is set from the downloaded copy of the stored picture
     * or from the crop result, whichever arrives last; if neither is set, no picture part is sent.
     */
    private File mFile;
    /**
     * A stored picture URL at first, then the local path of a crop result. setData only needs it
     * to be non-blank; the value itself is never sent.
     */
    private String profilePicture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera's file name outlives this activity being killed while the camera is in front.
        if (savedInstanceState != null) {
            photoFileName = savedInstanceState.getString("photoFileName", "");
        }
        setContentView(layoutId());
        // Null when the caller put no such extra. editSucccesDialog compares it with
        // "success".equals, so a null value simply takes the result-code path.
        comFrom = getIntent().getStringExtra("come_from_edit");
        setToolBar();
        initView();
        // The state list is fetched once here. Without a connection it stays empty and the
        // snackbar is shown instead.
        if (Constants.isInternetOn(mcontext)) {
            getStateApi();
        } else {
            // The first child of the content frame is the root of the inflated layout, used as the
            // anchor for the snackbar.
            ViewGroup viewGroup = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            showSnackbar(viewGroup, getResources().getString(R.string.no_internet), "Retry");
        }
    }
    /**
     * set toolbar with navigation
     */
    private void setToolBar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.mipmap.backward_arrow);
        }
        collapsingToolbarLayout.setTitle(getResources().getString(R.string.edit_profile));
        // Each of the four margins is computed from 0 through getPixelValue and then applied to
        // the toolbar title.
        int left, top, right, bottom;
        left = Constants.getPixelValue(mcontext, 0);
        top = Constants.getPixelValue(mcontext, 0);
        right = Constants.getPixelValue(mcontext, 0);
        bottom = Constants.getPixelValue(mcontext, 0);
        mToolbar.setTitleMargin(left, top, right, bottom);
        Constants.setToolBarActivity(collapsingToolbarLayout, mcontext);
    }

    /**
     * back on tool bar
     *
     * @param item-menu
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow only finishes the activity, so no result is set; any other item goes to the
        // superclass.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
    /**
     * find view by id
     */
    private void initView() {
        RelativeLayout openImageRelative, saveRelativeLayout;
        openImageRelative = (RelativeLayout) findViewById(R.id.openImageRelative);
        saveRelativeLayout = (RelativeLayout) findViewById(R.id.saveRelativeLayout);
        saveRelativeLayout.setOnClickListener(this);
        circleImageView = (CircleImageView) findViewById(R.id.userImageView);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        TextView ethint;
        ethint = (TextView) findViewById(R.id.txthint);
        etfirstname = (EditText) findViewById(R.id.etfirstname);
        etlast = (EditText) findViewById(R.id.etlast);
        etehtencity = (EditText) findViewById(R.id.et_ethnicity);
        etgender = (EditText) findViewById(R.id.et_gender);
        etbusinessName = (EditText) findViewById(R.id.et_business_name);
        etcity = (TextView) findViewById(R.id.et_business_city);
        etstate = (TextView) findViewById(R.id.et_state);
        etzip = (EditText) findViewById(R.id.et_zip);
        etphone = (EditText) findViewById(R.id.et_phone);
        etemail = (EditText) findViewById(R.id.et_email);
        tittleName = (EditText) findViewById(R.id.tittle_name);
        aboutName = (EditText) findViewById(R.id.about_name);
        // The email field cannot be edited, so the email sent on save is the one loaded from
        // preferences.
        etemail.setEnabled(false);
        saveRelativeLayout.setOnClickListener(this);
        ethint.setOnClickListener(this);
        openImageRelative.setOnClickListener(this);
        etstate.setOnClickListener(this);
        etcity.setOnClickListener(this);
        // Loading the stored names lets setData's state and city checks pass without the dialogs
        // being reopened. The ids are loaded further down for the same reason.
        cityNameStr = appPreference.getString("city");
        stateNameStr = appPreference.getString("state");
        zipcodestr = appPreference.getString("zipcode");
        etfirstname.setText(Constants.ifNullReplace(appPreference.getString("first_name")));
        etlast.setText(Constants.ifNullReplace(appPreference.getString("last_name")));
        etehtencity.setText(Constants.ifNullReplace(appPreference.getString("ethnicity")));
        etgender.setText(Constants.ifNullReplace(appPreference.getString("gender")));
        etbusinessName.setText(Constants.ifNullReplace(appPreference.getString("business_name")));
        etcity.setText(Constants.ifNullReplace(appPreference.getString("city")));
        etstate.setText(Constants.ifNullReplace(appPreference.getString("state")));
        etzip.setText(Constants.ifNullReplace(appPreference.getString("zipcode")));
        etphone.setText(Constants.ifNullReplace(appPreference.getString("phone")));
        etemail.setText(Constants.ifNullReplace(appPreference.getString("email")));
        tittleName.setText(Constants.ifNullReplace(appPreference.getString("title")));
        aboutName.setText(Constants.ifNullReplace(appPreference.getString("about")));
        cityIdStr = appPreference.getString("city_id");
        stateID = appPreference.getString("state_id");
        profilePicture = appPreference.getString("profile_picture");
        try {
            // downloadOnly saves the stored picture to a local cache file and hands it back, so
            // mFile points at the current picture even if the user never picks a new one. With no
            // connection or a blank URL the callback does not set mFile, and updateApi then sends
            // no picture part.
            Glide.with(mcontext).load(profilePicture).downloadOnly(new SimpleTarget<File>() {
                @Override
                public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                    try {
                        Logger.i("RaldaTix", resource + "  ");
                        mFile = resource;
                        setfile(mFile);
                    } catch (Exception e) {
                        ExceptionHandler.printStackTrace(e);
                    }
                }
            });
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
        // The display request shows the placeholder until the picture loads. The progress bar is
        // hidden only in onResourceReady; both listener methods return false, so Glide still sets
        // the image or error result itself.
        if (!Constants.isStringNullOrBlank(profilePicture)) {
            Glide.with(this).load(profilePicture).thumbnail(0.5f)
                    .placeholder(R.mipmap.defult_user)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model,
                                               Target<GlideDrawable> target,
                                               boolean isFromMemoryCache, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    return false;
                }
            }).into(circleImageView);
        }
    }
    /**
     * set data for api and set validation
     */
    private void setData() {
        // The fields are trimmed before the checks, so input made only of spaces counts as blank.
        firststr = etfirstname.getText().toString().trim();
        laststr = etlast.getText().toString().trim();
        enthencitystr = etehtencity.getText().toString().trim();
        genderstr = etgender.getText().toString().trim();
        businessstr = etbusinessName.getText().toString().trim();
        zipcodestr = etzip.getText().toString().trim();
        mobilestr = etphone.getText().toString().trim();
        emailstr = etemail.getText().toString().trim();
        tittlestr = tittleName.getText().toString().trim();
        aboutstr = aboutName.getText().toString().trim();
        // The checks run in order and only the first one that fails shows its toast; updateApi
        // runs only when every check passes. With a blank first name and a short phone, only the
        // first-name toast appears.
        if (Constants.isStringNullOrBlank(profilePicture)) {
            Constants.showToastAlert(getResources().getString(R.string.please_select_image), mcontext);
        } else if (Constants.isStringNullOrBlank(firststr)) {
            Constants.showToastAlert(getResources().getString(R.string.please_enter_first_name), mcontext);
        } else if (Constants.isStringNullOrBlank(laststr)) {
            Constants.showToastAlert(getResources().getString(R.string.please_enter_last_name), mcontext);
        } else if (Constants.isStringNullOrBlank(mobilestr)) {
            Constants.showToastAlert(getResources().getString(R.string.Please_enter_mobile_number), mcontext);
        } else if (mobilestr.length() < 10) {
            Constants.showToastAlert(getResources().getString(R.string.Please_enter_valid_number), mcontext);
        } else if (Constants.isStringNullOrBlank(emailstr)) {
            Constants.showToastAlert(getResources().getString(R.string.please_enter_email_address), mcontext);
        } else if (!Constants.isValidEmail(emailstr)) {
            Constants.showToastAlert(getResources().getString(R.string.enter_valid_email_id), mcontext);
        } else if (hasTitleAbout() && Constants.isStringNullOrBlank(tittlestr)) {
            Constants.showToastAlert(getResources().getString(R.string.please_enter_tittle), mcontext);
        } else if (hasTitleAbout() && Constants.isStringNullOrBlank(aboutstr)) {
            Constants.showToastAlert(getResources().getString(R.string.please_enter_about), mcontext);
        } else if (Constants.isStringNullOrBlank(stateNameStr)) {
            Constants.showToastAlert(getResources().getString(R.string.select_state), mcontext);
        } else if (Constants.isStringNullOrBlank(cityNameStr)) {
            Constants.showToastAlert(getResources().getString(R.string.select_city), mcontext);
        } else if (Constants.isStringNullOrBlank(zipcodestr)) {
            Constants.showToastAlert(getResources().getString(R.string.please_enter_zip_code), mcontext);
        } else if (zipcodestr.length() < 5) {
            Constants.showToastAlert(getResources().getString(R.string.please_enter_valid_zip_code), mcontext);
        } else {
            // The connection is checked again at save time, because the form may have been filled
            // in while offline.
            if (Constants.isInternetOn(mcontext)) {
                updateApi();
            } else {
                ViewGroup viewGroup = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
                showSnackbar(viewGroup, getResources().getString(R.string.no_internet), "Retry");
            }
        }
    }

    @Override
    public void invokedWhenNoOrAllreadyPermissionGranted() {
        // Both permission callbacks open the same picker dialog, so the picker appears whichever
        // callback checkRequiredPermission leads to.
        super.invokedWhenNoOrAllreadyPermissionGranted();
        pickImageDialog();
    }

    @Override
    public void invokedWhenPermissionGranted() {
        super.invokedWhenPermissionGranted();
        pickImageDialog();
    }
    /**
     * photo take on cam and photo
     */
    public void pickImageDialog() {
        // The dialog cannot be cancelled by back or by touching outside, so only one of its three
        // buttons closes it.
        final Dialog slidDialog = new Dialog(mcontext);
        slidDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        slidDialog.setCancelable(false);
        slidDialog.setCanceledOnTouchOutside(false);
        slidDialog.setContentView(R.layout.dialog_edit_pic);
        slidDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        slidDialog.getWindow().getAttributes().windowAnimations = R.style.SmileWindow;
        RelativeLayout takePhotoRelative, photoRelativeLayout;
        takePhotoRelative = (RelativeLayout) slidDialog.findViewById(R.id.takePhotoRelative);
        photoRelativeLayout = (RelativeLayout) slidDialog.findViewById(R.id.photoRelativeLayout);
        TextView btnCancel = (TextView) slidDialog.findViewById(R.id.btn_cancel);
        takePhotoRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera or gallery activity is started before the dialog is dismissed, and
                // its result comes back through onActivityResult.
                pickImageFromCamera();
                slidDialog.dismiss();
            }
        });
        photoRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImageFromGallery();
                slidDialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidDialog.dismiss();
            }
        });
        slidDialog.show();
    }
    /**
     * get photo form gallery
     */
    public void pickImageFromGallery() {
        // Request code 1 marks a gallery result in onActivityResult, where the picked image's Uri
        // is read from the returned intent.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, 1);
    }
    /**
     * take photo from camera
     */
    public void pickImageFromCamera() {
        try {
            // A timestamp gives each capture its own name. The name is stored in the field because
            // the camera does not return it, and onActivityResult rebuilds the same Uri from it.
            photoFileName = System.currentTimeMillis() + ".jpg";
            Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, getPhotoFileUri(photoFileName));
            // Each activity that can take the capture is granted read and write access to the
            // output Uri, so whichever camera app runs can write the file into the app's
            // directory.
            List<ResolveInfo> resInfoList = getPackageManager()
                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, getPhotoFileUri(photoFileName), Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // When no activity can handle the capture intent, nothing starts and the user sees no
            // message.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, 2);
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }
    /**
     * get photo uri
     *
     * @param fileName for photo
     * @return uri
     */
    public Uri getPhotoFileUri(String fileName) {
        // Only continue if the SD Card is mounted
        Uri fileProvider = null;
        // Returns null when external storage is not mounted. Otherwise the Uri points into the
        // app-specific pictures folder under a "RaldaTix" subfolder.
        if (isExternalStorageAvailable()) {
            // Get safe storage directory for photos
            // Use `getExternalFilesDir` on Context to access package-specific directories.
            // This way, we don't need to request external read/write runtime permissions.
            File mediaStorageDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "RaldaTix");
            File fileName1 = new File(mediaStorageDir.getPath() + File.separator + fileName);
            String packageName = getApplicationContext().getPackageName();
            // The authority is the package name plus ".provider"; FileProvider throws
            // IllegalArgumentException when no provider with that authority is registered for the
            // app.
            String fileAuthority = packageName + ".provider";
            // getUriForFile only maps the path, so the Uri can be built before the folder or file
            // exists; the folder is created right after, before the camera writes into it.
            fileProvider = FileProvider.getUriForFile(EditProfileBailBondActivity.this, fileAuthority, fileName1);
            // Create the storage directory if it does not exist
            if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
                Log.e("RaldaTix", "failed to create directory");
            }
        }
        return fileProvider;
    }
    // Returns `true` if external storage for photos is available
    private boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; read-only or removed storage makes getPhotoFileUri return
        // null.
        return state.equals(Environment.MEDIA_MOUNTED);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoFileName", photoFileName);
    }

    /**
     * get photo take on cam and photo
     *
     * @param requestCode for photo
     * @param resultCode  photo result
     * @param data        photo data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 2 is a camera result. The image is at the Uri rebuilt from photoFileName, because
        // the capture intent named the output file and returns no data of its own.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            Uri takenPhotoUri = getPhotoFileUri(photoFileName);
            // Both sources go to the same cropper with a 5 to 5, that is square, ratio; since
            // setFixAspectRatio is false, the user may still change the crop shape.
            CropImage.activity(takenPhotoUri).setFixAspectRatio(false).setAspectRatio(5, 5).start(this);
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            // A gallery result without an intent is ignored, so no cropper opens.
            if (data != null) {
                Uri selectedImage = data.getData();
                CropImage.activity(selectedImage).setFixAspectRatio(false).setAspectRatio(5, 5).start(this);
            }
        }
        // This is a separate if rather than an else-if, because the crop result comes back as a
        // later call with its own request code after the cropper started above finishes.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                // The cropper's result Uri is turned into a File through its path, and that file
                // becomes the upload in updateApi.
                Uri resulturi = result.getUri();
                File file = new File(resulturi.getPath());
                setfile(file);
                // Storing the local path makes setData's picture check pass even if the stored
                // picture was blank.
                profilePicture = resulturi.getPath();
                // The bitmap is wrapped in a circular drawable before it is set on the view,
                // replacing the default handling of the bitmap target.
                Glide.with(mcontext).load(profilePicture).asBitmap().centerCrop().into(new BitmapImageViewTarget(circleImageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        circleImageView.setImageDrawable(circularBitmapDrawable);
                    }
                });
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                Log.e("RaldaTix", "onActivityResult: " + error);
            }
        }
    }
    /**
     * set image file
     *
     * @param file-image
     */
    public void setfile(File file) {
        // Used both by the Glide download callback and by the crop result; whichever calls last
        // decides the file that is uploaded.
        mFile = file;
    }
    /**
     * get image file
     *
     * @return file-image
     */
    public File getFile() {
        return mFile;
    }
    /**
     * update  api
     */
    public void updateApi() {
        Map<String, RequestBody> map = new HashMap<>();
        // The picture part is added only when a file exists, so a save made before the download
        // finishes, with no new photo picked, sends no picture.
        if (getFile() != null) {
            RequestBody body = RequestBody.create(MediaType.parse("*/*"), getFile());
            // The key closes the part name and adds a filename attribute, so when it is written
            // into the part's form-data header the part carries the file's own name, for example
            // profile_picture"; filename="1500.jpg.
            map.put("profile_picture\"; filename=\"" + getFile().getName() + "\"", body);
            Log.e("RaldaTix", "API SIGN UP: image============>>>>>>>>>>>>" + map.toString());
        }
        RequestBody first_name, last_name, ethnicityModel, genderModel, business_nameModel, city, state, zipcode, phone, email, about, title;
        // Every text field goes as its own plain part; empty strings are still sent as empty
        // parts.
        first_name = RequestBody.create(MediaType.parse("multipart/form-data"), firststr);
        last_name = RequestBody.create(MediaType.parse("multipart/form-data"), laststr);
        ethnicityModel = RequestBody.create(MediaType.parse("multipart/form-data"), enthencitystr);
        genderModel = RequestBody.create(MediaType.parse("multipart/form-data"), genderstr);
        business_nameModel = RequestBody.create(MediaType.parse("multipart/form-data"), businessstr);
        // The city and state parts carry the ids picked from the lists, not the names shown on
        // screen.
        city = RequestBody.create(MediaType.parse("multipart/form-data"), cityIdStr);
        state = RequestBody.create(MediaType.parse("multipart/form-data"), stateID);
        zipcode = RequestBody.create(MediaType.parse("multipart/form-data"), zipcodestr);
        phone = RequestBody.create(MediaType.parse("multipart/form-data"), mobilestr);
        email = RequestBody.create(MediaType.parse("multipart/form-data"), emailstr);
        about = RequestBody.create(MediaType.parse("multipart/form-data"), aboutstr);
        title = RequestBody.create(MediaType.parse("multipart/form-data"), tittlestr);
        Api api = ApiFactory.getClient(mcontext).create(Api.class);
        map.put("firstname", first_name);
        map.put("lastname", last_name);
        map.put("ethnicity", ethnicityModel);
        map.put("gender", genderModel);
        map.put("business_name", business_nameModel);
        map.put("city", city);
        map.put("state", state);
        map.put("zipcode", zipcode);
        map.put("phone", phone);
        map.put("email", email);
        map.put("about", about);
        map.put("title", title);
        // Called after the base parts are in the map, so an override can add parts or replace any
        // of them by using the same key.
        putExtraParts(map);
        // The stored access token is passed with the request, and a 401 answer below is treated as
        // an expired session.
        Call<ResponseBody> call = api.updateProfileAPI(appPreference.getString("access_token"), map);
        Log.e("RaldaTix", "API update UP------------------->>>>>:" + map + " " + call.request().url());
        Log.e("RaldaTix", "HEADERS : @@@@@@@@@@@@@@@@@@@" + call.request().headers());
        // The progress dialog stays up until a callback runs; each path through onResponse and
        // onFailure hides it.
        Constants.showProgressDialog(mcontext, "Loading...");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                Constants.hideProgressDialog();
                try {
                    if (response.isSuccessful() && response.code() == 200) {
                        String output = ErrorUtils.getResponseBody(response);
                        JSONObject jsonObj = new JSONObject(output);
                        // optString turns a JSON boolean into text, so both "success": true and
                        // "success": "true" match. Any other value shows nothing.
                        if (jsonObj.optString("success").equalsIgnoreCase("true")) {
                            Log.e("RaldaTix", "onResponse:@@@@@@@@@@@@@" + jsonObj.toString());
                            JSONObject jsonObject = jsonObj.optJSONObject("data");
                            String verified_email = jsonObject.optString("verified_email");
                            profileStatus = jsonObject.optString("profile_status");
                            appPreference.setString("profile_status", profileStatus);
                            appPreference.setString("is_email", verified_email);
                            editSucccesDialog();
                        } else if (jsonObj.optString("success").equalsIgnoreCase("false")) {
                            Constants.showFalseMessage(jsonObj, mcontext);
                        }
                    } else if (response.code() != 400 && response.code() != 500 && response.code() != 403 && response.code() != 404
                            && response.code() != 401) {
                        String jsonErrorElement = ErrorUtils.getResponseBody(response);
                        JSONObject jsonErrorObject = new JSONObject(jsonErrorElement);
                        String successValue = ErrorUtils.checkJosnErrorBody(jsonErrorObject);
                        Constants.showToastAlert(successValue, mcontext);
                    } else {
                        // 401 shows the session-expired alert, and the other four listed codes
                        // show the text that getHtttpCodeError gives for the code.
                        if (response.code() == 401) {
                            Constants.showSessionExpireAlert(mcontext);
                        } else {
                            Constants.showToastAlert(ErrorUtils.getHtttpCodeError(response.code()), mcontext);
                        }
                    }
                } catch (Exception e) {
                    // Any exception while reading the body, including a missing "data" object,
                    // ends here after hiding the dialog, with no message to the user.
                    Constants.hideProgressDialog();
                    ExceptionHandler.printStackTrace(e);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                Constants.hideProgressDialog();
                Constants.showToastAlert(ErrorUtils.getString(R.string.failled), mcontext);
            }
        });
    }
    /**
     * dialog for success
     */
    private void editSucccesDialog() {
        // The dialog cannot be cancelled, so the activity only moves on or finishes through the OK
        // button.
        final Dialog dialog = new Dialog(mcontext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_one_button);
        TextView textviewHeader = (TextView) dialog.findViewById(R.id.tv_header);
        TextView textviewMessages = (TextView) dialog.findViewById(R.id.tv_messages);
        TextView buttonOk = (TextView) dialog.findViewById(R.id.button_ok);
        textviewHeader.setText("SUCCESS");
        textviewMessages.setText("Your profile has been updated successfully!");
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // comFrom is "success" when the screen was opened from that flow, and the user
                // then goes on to the role's menu screen. Otherwise the caller receives result code
                // 202. comFrom may be null, which "success".equals handles.
                if ("success".equals(comFrom)) {
                    Intent intent = new Intent(mcontext, menuScreenClass());
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent();
                    setResult(202, intent);
                    finish();
                }
            }
        });
        dialog.show();
    }

    /*the menu screen after a first save; EditProfileLawyerActivity leads to the lawyer's*/
    protected Class<?> menuScreenClass() {
        return MenuBailBondScreen.class;
    }

    /*what differs in EditProfileCitizenActivity: its layout, no title/about, the ethnicity id parts*/
    protected int layoutId() {
        return R.layout.activity_edit_profile_lawyer;
    }

    /**
     * Returns true here, so setData requires a non-blank title and about text.
     */
    protected boolean hasTitleAbout() {
        return true;
    }

    /**
     * Adds nothing here, so the map holds only the base parts and, when present, the picture.
     */
    protected void putExtraParts(Map<String, RequestBody> map) {
    }

    @Override
    public void onClick(View v) {
        // Each clickable view in the layout is routed by id. The picture row asks for permission
        // first, and the picker opens only through the permission callbacks above.
        switch (v.getId()) {
            case R.id.openImageRelative:
                checkRequiredPermission(Constants.MEDIA_PERMISSION);
                break;
            case R.id.saveRelativeLayout:
                setData();
                break;
            case R.id.et_state:
                stateDialog();
                break;
            case R.id.et_business_city:
                // A city can be picked only after a state is known and its cities were fetched.
                // With the state loaded from preferences but no fetch yet, cityBeansList is null
                // and the no-cities toast is shown.
                if (!Constants.isStringNullOrBlank(stateNameStr)) {
                    if (cityBeansList != null && !cityBeansList.isEmpty()) {
                        cityDialog();
                    } else {
                        Constants.showToastAlert("City are not available.", mcontext);
                    }
                } else {
                    Constants.showToastAlert("Please select state first.", mcontext);
                }
                break;
            default:
                break;
        }
    }
    /**
     * state api get
     */
    public void getStateApi() {
        Api api = ApiFactory.getClient(mcontext).create(Api.class);
        Call<ResponseBody> call = api.getState();
        Log.e("RaldaTix", "HEADERS :@@@@@@@@@@@@@@@@@@@@@@ " + call.request().headers());
        Constants.showProgressDialog(mcontext, "Loading...");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                Constants.hideProgressDialog();
                try {
                    if (response.isSuccessful()) {
                        String output = ErrorUtils.getResponseBody(response);
                        JSONObject object = new JSONObject(output);
                        Log.d("tag", object.toString(1));
                        StateBean bean;
                        // States are appended to the existing list and never cleared, so the list
                        // holds the results of each successful call.
                        if (object.optString("success").equalsIgnoreCase("true")) {
                            Log.e("RaldaTix", "onResponse: API GET State-=" + object.toString());
                            JSONArray jsonArray = object.optJSONArray("data");
                            // A missing or empty "data" array leaves the list as it was, without a
                            // message.
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                                    final String id = jsonObject.optString("id");
                                    final String name = jsonObject.optString("name");
                                    bean = new StateBean();
                                    bean.setId(id);
                                    bean.setName(name);
                                    stateBeansList.add(bean);
                                }
                            }
                        } else if (object.optString("success").equalsIgnoreCase("false")) {
                            Constants.showFalseMessage(object, mcontext);
                        }
                    } else if (response.code() != 400 && response.code() != 500 && response.code() != 403 && response.code() != 404
                            && response.code() != 401) {
                        String responseStr = ErrorUtils.getResponseBody(response);
                        JSONObject jsonErrorObject = new JSONObject(responseStr);
                        String successValue = ErrorUtils.checkJosnErrorBody(jsonErrorObject);
                        Constants.showToastAlert(successValue, mcontext);

                    } else {
                        if (response.code() == 401) {
                            Constants.showSessionExpireAlert(mcontext);
                        } else {
                            Constants.showToastAlert(ErrorUtils.getHtttpCodeError(response.code()), mcontext);
                        }
                    }

                } catch (JSONException e) {
                    Constants.hideProgressDialog();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // A network failure only hides the dialog, with no message, so the state list
                // stays empty.
                Constants.hideProgressDialog();
            }
        });
    }
    /**
     * get city api
     *
     * @param stateId
     */
    public void getCityApi(String stateId) {
        Api api = ApiFactory.getClient(mcontext).create(Api.class);
        Call<ResponseBody> call = api.getCity(stateId);
        Log.e("RaldaTix", "HEADERS @@@@@@@@@@@: " + call.request().headers());
        Constants.showProgressDialog(mcontext, "Loading...");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                Constants.hideProgressDialog();
                try {
                    if (response.isSuccessful()) {
                        String output = ErrorUtils.getResponseBody(response);
                        JSONObject object = new JSONObject(output);
                        Log.d("tag", object.toString(1));
                        CityBean bean;
                        if (object.optString("success").equalsIgnoreCase("true")) {
                            Log.e("RaldaTix", "onResponse: API GET getCityApi-=" + object.toString());
                            // The list is replaced only on a true response; on any other outcome,
                            // the cities of the previously chosen state stay in place.
                            cityBeansList = new ArrayList<>();
                            JSONArray jsonArray = object.optJSONArray("data");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                                    final String id = jsonObject.optString("id");
                                    final String name = jsonObject.optString("name");
                                    bean = new CityBean();
                                    bean.setId(id);
                                    bean.setName(name);
                                    cityBeansList.add(bean);
                                }
                            }
                        } else if (object.optString("success").equalsIgnoreCase("false")) {
                            Constants.showFalseMessage(object, mcontext);
                        }
                    } else if (response.code() != 400 && response.code() != 500 && response.code() != 403 && response.code() != 404
                            && response.code() != 401) {
                        String responseStr = ErrorUtils.getResponseBody(response);
                        JSONObject jsonErrorObject = new JSONObject(responseStr);
                        String successValue = ErrorUtils.checkJosnErrorBody(jsonErrorObject);
                        Constants.showToastAlert(successValue, mcontext);
                    } else {
                        if (response.code() == 401) {
                            Constants.showSessionExpireAlert(mcontext);
                        } else {
                            Constants.showToastAlert(ErrorUtils.getHtttpCodeError(response.code()), mcontext);
                        }
                    }
                } catch (JSONException e) {
                    Constants.hideProgressDialog();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                Constants.hideProgressDialog();
            }
        });
    }
    /**
     * get state dialog list
     */
    private void stateDialog() {
        // A new dialog and adapter are built on each click, so the list shows the current contents
        // of stateBeansList.
        dialogState = new Dialog(mcontext);
        dialogState.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogState.setContentView(R.layout.dialog_state);
        ListView countryListView = (ListView) dialogState.findViewById(R.id.listView);
        TextView dialogHeaderText = (TextView) dialogState.findViewById(R.id.dialogHeaderText);
        dialogState.show();
        dialogHeaderText.setText("STATE");
        StateAdapter stateAdapter = new StateAdapter(mcontext, stateBeansList);
        countryListView.setAdapter(stateAdapter);
        countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((MyCustomCheckboxTextView) view).setChecked(true);
                stateNameStr = stateBeansList.get(position).getName();
                stateID = stateBeansList.get(position).getId();
                // Clearing the city name, id and text forces a new city pick; until then setData
                // stops at the select-city check.
                etcity.setText("");
                cityNameStr = "";
                cityIdStr = "";
                // Called from the click listener on the main thread, runOnUiThread runs the block
                // at once, so the city fetch starts before the state text is set.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (Constants.isInternetOn(mcontext)) {
                            getCityApi(stateID);
                        } else {
                            ViewGroup viewGroup = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
                            showSnackbar(viewGroup, getResources().getString(R.string.no_internet), "Retry");
                        }
                    }
                });
                etstate.setText(stateNameStr);
                // The dialog is closed 300 ms later through a Handler on the main thread, so the
                // checked row stays on screen briefly before it closes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialogState.dismiss();
                    }
                }, 300);
            }
        });
    }
    /**
     * get city dialog list
     */
    private void cityDialog() {
        // The city list reuses the state dialog layout, with only the header text and the adapter
        // changed.
        dialogCity = new Dialog(mcontext);
        dialogCity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogCity.setContentView(R.layout.dialog_state);
        ListView countryListView = (ListView) dialogCity.findViewById(R.id.listView);
        TextView dialogHeaderText = (TextView) dialogCity.findViewById(R.id.dialogHeaderText);
        dialogCity.show();
        dialogHeaderText.setText("CITY");
        CityAdapter cityAdapter = new CityAdapter(mcontext, cityBeansList);
        countryListView.setAdapter(cityAdapter);
        countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((MyCustomCheckboxTextView) view).setChecked(true);
                // The chosen city's name feeds the visible text and setData's check, and its id is
                // what updateApi sends.
                cityNameStr = cityBeansList.get(position).getName();
                cityIdStr = cityBeansList.get(position).getId();
                etcity.setText(cityNameStr);
                // Dismissed with the same 300 ms delay as the state dialog.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialogCity.dismiss();
                    }
                }, 300);
            }
        });
    }
}
