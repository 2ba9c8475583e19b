/*
 * Shows a form for rating a police officer, in two modes chosen by the COME_FROM intent extra.
 * With "TEXT" it fills the fields from intent extras and locks them for viewing; otherwise the
 * user enters the details, picks a state and a police department from server lists, attaches a
 * cropped photo and submits. Image capture passes through a permission check in BaseActivity, then
 * the camera or gallery, then the cropper, whose result is kept in fields that validation and
 * upload read later. All network calls go through Retrofit, show a shared progress dialog and
 * handle status codes the same way, and their results fill the fields and lists that later clicks
 * depend on.
 */
package com.raldatix.citizen.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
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
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.raldatix.R;
import com.raldatix.comman.Bean.CityBean;
import com.raldatix.comman.Bean.StateBean;
import com.raldatix.comman.adapter.CityAdapter;
import com.raldatix.comman.adapter.PoliceDepartmentAdapter;
import com.raldatix.comman.adapter.StateAdapter;
import com.raldatix.helper.BaseActivity;
import com.raldatix.helper.Constants;
import com.raldatix.helper.ErrorUtils;
import com.raldatix.helper.MyCustomCheckboxTextView;
import com.raldatix.webservice.Api;
import com.raldatix.webservice.ApiFactory;
import com.theartofdev.edmodo.cropper.CropImage;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements both picker listener interfaces so the date and time pickers built in the click
 * listener report their choices back to this activity through onDateSet and onTimeSet.
 */
public class ActivityRatedNewOfficer extends BaseActivity implements TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener {
    RelativeLayout saveRelativeLayout;
    RelativeLayout imageLayout;
    private EditText etname, etBadge, etTicketNo, comment;
    /**
     * Character limit applied to the badge and ticket-number fields; a longer paste is cut to the
     * first 10 characters by the LengthFilter.
     */
    int maxLength = 10;
    private TextView   etDate, etTime, precient, etcity, etstate;
    private Context mcontext = ActivityRatedNewOfficer.this;
    private ImageView imageView;
    /**
     * photoFileName links a camera launch to its result, because onActivityResult rebuilds the
     * same Uri from it. photoPath stays empty until a crop succeeds, and getData treats empty as
     * "no image chosen". comeFrom holds the mode extra read first in onCreate.
     */
    private String photoFileName = "", photoPath = "", comeFrom = "";
    /**
     * Start as empty strings so that, outside "TEXT" mode, initView writes blanks into every
     * field; getParm overwrites them with extras in "TEXT" mode, and getData refills them from the
     * views before validating.
     */
    private String strname = "", strbadge = "", strdate = "", strtime = "", strticket = "", strprecient = "", strcomment = "", ticketImage = "";
    /**
     * Cropped image file set by onActivityResult through setfile and read by rateOfficerApi
     * through getFile; while it is null, no image part is added to the upload.
     */
    private File mFile;
    private RatingBar ratingBar;
    private Dialog dialogState, dialogCity, dialogPoliceDepartment;
    /**
     * stateID is sent to the department lookup, so it must be set by a state choice (or by extras)
     * before the department list can load. The department id and name stay null until a department
     * is picked in policeDialog.
     */
    private String stateID = "", stateNameStr = "", cityNameStr = "", cityIdStr = "", departmentidStr, departmentnameStr;
    /**
     * Raw department objects from the last successful department lookup, in the order the server
     * sent them; policeDialog's adapter and its click handler both index into this same list, so
     * positions line up.
     */
    private ArrayList<JSONObject> arrayList = new ArrayList<>();

  
    /**
     * In "TEXT" mode this is parsed from the rating extra, and getData later overwrites it from
     * the rating bar; a value of 0 means no stars and blocks submission.
     */
    private float rating = 0;
    /**
     * Filled by getStateApi; while it is empty, tapping the state field requests the list again
     * instead of opening the dialog.
     */
    private ArrayList<StateBean> stateBeansList = new ArrayList<>();
    /**
     * Stays null until getCityApi gets a successful reply, which replaces it with a new list each
     * time.
     */
    private ArrayList<CityBean> cityBeansList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_new_officer);
        // Read before the setup calls below, because setToolBar, getParm and initView all branch
        // on this mode string.
        comeFrom = getIntent().getStringExtra("COME_FROM");
        setToolBar();
        // Must run before initView, which copies the str fields filled here into the views.
        getParm();
        initView();
        // The state list is fetched once at start so the state dialog can open on the first tap;
        // when offline, only the snackbar is shown and the list stays empty until the state field
        // is tapped again.
        if (Constants.isInternetOn(mcontext)) {
            getStateApi();
        } else {
            // The first child of the content frame is the root of this activity's layout, used as
            // the anchor view for the snackbar.
            ViewGroup view = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
            showSnackbar(view, getResources().getString(R.string.no_internet), "Retry");
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag;
        // The toolbar's up arrow closes the screen instead of navigating to a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            flag = true;
        } else
            flag = super.onOptionsItemSelected(item);
        return flag;
    }

    /**
     * Copies a saved rating's values from intent extras, only in the read-only "TEXT" mode; in the
     * other mode every field keeps its empty default.
     */
    private void getParm() {
        if (comeFrom.equals("TEXT")) {
            ticketImage = getIntent().getStringExtra("ticket_image");
            strname = getIntent().getStringExtra("name");
            strbadge = getIntent().getStringExtra("badge_number");
            strdate = getIntent().getStringExtra("date");
            strtime = getIntent().getStringExtra("time");
            strticket = getIntent().getStringExtra("warning_number");
            strprecient = getIntent().getStringExtra("police_department");
            strcomment = getIntent().getStringExtra("comment");
            // The rating extra arrives as text and is parsed to a float, so "3.5" becomes 3.5f for
            // the rating bar.
            rating = Float.parseFloat(getIntent().getStringExtra("rating"));
            cityIdStr = getIntent().getStringExtra("city");
            stateID = getIntent().getStringExtra("state");
            cityNameStr = getIntent().getStringExtra("cityName");
            stateNameStr = getIntent().getStringExtra("stateName");
        }
    }

    private void initView() {

        TextView rateofficerTextView = (TextView) findViewById(R.id.rate_officerTextView);
        saveRelativeLayout = (RelativeLayout) findViewById(R.id.saveRelativeLayout);
        ratingBar = (RatingBar) findViewById(R.id.star_ratingbar);
        imageLayout = (RelativeLayout) findViewById(R.id.lay_imag);
        etname = (EditText) findViewById(R.id.etname);
        etBadge = (EditText) findViewById(R.id.et_badge);
        // The LengthFilter caps the badge number at maxLength characters, and the AllCaps filter
        // turns typed letters to upper case as they are entered.
        etBadge.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength), new InputFilter.AllCaps()});

        etDate = (TextView) findViewById(R.id.et_date);
        etTime = (TextView) findViewById(R.id.et_time);
        etTicketNo = (EditText) findViewById(R.id.etTicketNo);
        etTicketNo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength), new InputFilter.AllCaps()});

        precient = (TextView) findViewById(R.id.precient);
        comment = (EditText) findViewById(R.id.comment);
        imageView = (ImageView) findViewById(R.id.pickimage);
        etcity = (TextView) findViewById(R.id.et_business_city);
        etstate = (TextView) findViewById(R.id.et_state);
        // The city field has a listener, but the switch in the listener has no case for its id, so
        // a tap on it does nothing.
        etcity.setOnClickListener(listener);
        etstate.setOnClickListener(listener);

        imageLayout.setOnClickListener(listener);
        etDate.setOnClickListener(listener);
        etTime.setOnClickListener(listener);
        saveRelativeLayout.setOnClickListener(listener);
        precient.setOnClickListener(listener);
        // In "TEXT" mode every input is disabled, the save button is hidden and the rating bar
        // only displays, so the screen only shows a saved rating; the other branch turns all of
        // these back on.
        if (comeFrom.equals("TEXT")) {
            rateofficerTextView.setText("Officer Rating");
            saveRelativeLayout.setVisibility(View.GONE);
            ratingBar.setIsIndicator(true);
            imageLayout.setEnabled(false);
            etname.setEnabled(false);
            etBadge.setEnabled(false);
            etDate.setEnabled(false);
            etTime.setEnabled(false);
            etTicketNo.setEnabled(false);
            etcity.setEnabled(false);
            etstate.setEnabled(false);
            precient.setEnabled(false);
            comment.setEnabled(false);
            imageView.setEnabled(false);
        } else {
            rateofficerTextView.setText("Rate Officer");
            saveRelativeLayout.setVisibility(View.VISIBLE);
            ratingBar.setIsIndicator(false);
            imageLayout.setEnabled(true);
            etname.setEnabled(true);
            etBadge.setEnabled(true);
            etDate.setEnabled(true);
            etTime.setEnabled(true);
            etTicketNo.setEnabled(true);
            etcity.setEnabled(true);
            etstate.setEnabled(true);
            precient.setEnabled(true);
            comment.setEnabled(true);
            imageView.setEnabled(true);
        }


        // Fills the views from the str fields; for a new rating these are the empty defaults, so
        // the form starts blank apart from a zero rating.
        etname.setText(Constants.wordFirstCap(strname));
        etBadge.setText(strbadge.toUpperCase());
        etDate.setText(strdate);
        etTime.setText(strtime);
        // ifNullReplace guards the ticket number before toUpperCase.
        etTicketNo.setText(Constants.ifNullReplace(strticket).toUpperCase());
        precient.setText(strprecient);
        comment.setText(strcomment);
        ratingBar.setRating(rating);
        etcity.setText(cityNameStr);
        etstate.setText(stateNameStr);
        // The saved ticket image is loaded from its stored location only when one was passed in,
        // with the default user icon shown until it loads.
        if (!Constants.isStringNullOrBlank(ticketImage)) {
            Glide.with(mcontext)
                    .load(ticketImage)
                    .crossFade()
                    .thumbnail(0.5f)
                    .placeholder(R.mipmap.defult_user)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        }
    }

    private void setToolBar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);

        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.mipmap.backward_arrow);
        }
        // The collapsing title, not the toolbar, carries the heading, and it follows the same mode
        // split as initView.
        if (comeFrom.equals("TEXT"))
            collapsingToolbarLayout.setTitle(getResources().getString(R.string.my_rating));
        else
            collapsingToolbarLayout.setTitle(getResources().getString(R.string.rate_a_new_off));
        // All four margins are 0 dp converted to pixels, which removes the toolbar's default title
        // inset.
        int left = Constants.getPixelValue(mcontext, 0);
        int top = Constants.getPixelValue(mcontext, 0);
        int right = Constants.getPixelValue(mcontext, 0);
        int bottom = Constants.getPixelValue(mcontext, 0);
        mToolbar.setTitleMargin(left, top, right, bottom);


        Constants.setToolBarActivity(collapsingToolbarLayout, mcontext);
    }

    /**
     * Both permission callbacks from BaseActivity end in the same chooser, so the image dialog
     * opens whether permission was just granted or was already held.
     */
    @Override
    public void invokedWhenNoOrAllreadyPermissionGranted() {
        super.invokedWhenNoOrAllreadyPermissionGranted();
        pickImageDialog();
    }

    @Override
    public void invokedWhenPermissionGranted() {
        super.invokedWhenPermissionGranted();
        pickImageDialog();
    }

    /**
     * Bottom-sheet style chooser that cannot be dismissed by back or an outside touch; each button
     * either starts the camera or gallery flow or just closes the dialog.
     */
    public void pickImageDialog() {

        final Dialog slidDialog = new Dialog(mcontext);
        slidDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        slidDialog.setCancelable(false);
        slidDialog.setCanceledOnTouchOutside(false);
        slidDialog.setContentView(R.layout.dialog_edit_pic);
        slidDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        slidDialog.getWindow().getAttributes().windowAnimations = R.style.SmileWindow;

        RelativeLayout takePhotoRelative = (RelativeLayout) slidDialog.findViewById(R.id.takePhotoRelative);
        RelativeLayout photoRelativeLayout = (RelativeLayout) slidDialog.findViewById(R.id.photoRelativeLayout);
        TextView btnCancel = (TextView) slidDialog.findViewById(R.id.btn_cancel);

        takePhotoRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

    public void pickImageFromGallery() {

        // Request code 1 marks a gallery pick in onActivityResult.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Start the Intent
        startActivityForResult(galleryIntent, 1);
    }

    public void pickImageFromCamera() {
        try {
            // A new name from the current millisecond count per capture, so a count of 1000 gives
            // "1000.jpg"; it is stored in a field because onActivityResult must rebuild the same
            // Uri.
            photoFileName = System.currentTimeMillis() + ".jpg";

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera app writes the full-size image into this FileProvider Uri, so the result
            // intent does not need to carry the picture.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, getPhotoFileUri(photoFileName));
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            // Each app that can handle the capture intent is granted read and write access to the
            // Uri, since a FileProvider Uri is otherwise closed to other packages.
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, getPhotoFileUri(photoFileName), Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // The capture is started with request code 2 only when some app can handle it;
            // otherwise nothing happens and no error is shown.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, 2);
            }
        } catch (Exception e) {
            // Any failure while building the Uri or querying apps is only logged, so the user sees
            // no feedback.
            Log.e("RaldaTix", e.getMessage());
        }
    }

    /**
     * Returns a content Uri for fileName under the app's own Pictures/RaldaTix directory, or null
     * when external storage is not mounted. The same name always yields the same Uri.
     */
    public Uri getPhotoFileUri(String fileName) {
        // Only continue if the SD Card is mounted

        Uri uriForFile = null;
        if (isExternalStorageAvailable()) {
            // Get safe storage directory for photos
            // Use `getExternalFilesDir` on Context to access package-specific directories.
            // This way, we don't need to request external read/write runtime permissions.
            File mediaStorageDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "RaldaTix");
            // The file sits in an app-specific external folder, so each name maps to one fixed
            // path under Pictures/RaldaTix.
            File file = new File(mediaStorageDir.getPath() + File.separator + fileName);
            // The authority is the package name plus ".provider", which must match a FileProvider
            // declared for this app. The Uri can be built before the file or its folder exists.
            uriForFile = FileProvider.getUriForFile(mcontext, mcontext.getApplicationContext().getPackageName() + ".provider", file);
            // Create the storage directory if it does not exist
            if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
                Log.e("RaldaTix", "failed to create directory");
            }

        }
        return uriForFile;
    }

    // Returns true if external storage for photos is available
    private boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After a camera capture the photo is read back from the Uri rebuilt from photoFileName
        // rather than from data, which can be null when EXTRA_OUTPUT was set; it is then handed to
        // the cropper.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            Uri takenPhotoUri = getPhotoFileUri(photoFileName);
            CropImage.activity(takenPhotoUri)
                    .setFixAspectRatio(false)
                    .setAspectRatio(5, 5)
                    .start(ActivityRatedNewOfficer.this);

        } else if ((requestCode == 1) && (resultCode == RESULT_OK)) {
            // A gallery pick carries the chosen image's Uri in data, which goes to the cropper
            // with the same settings as the camera route.
            if (data != null) {
                Uri selectedImage = data.getData();

                CropImage.activity(selectedImage)
                        .setFixAspectRatio(false)
                        .setAspectRatio(5, 5)
                        .start(ActivityRatedNewOfficer.this);
            }
        }

        // A separate if rather than an else-if, because the cropper's result arrives under its own
        // request code after one of the two branches above has launched it.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                // The cropped file is stored both as a File for the upload and as a path string
                // for validation and preview, so a successful crop is what lets getData pass its
                // image check.
                Uri resultUri = result.getUri();
                File file = new File(resultUri.getPath());
                ActivityRatedNewOfficer.this.setfile(file);
                photoPath = resultUri.getPath();
                Glide.with(this)
                        .load(photoPath)
                        .thumbnail(0.5f)
                        .placeholder(R.mipmap.defult_user)
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(imageView);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // A crop error is only logged; the previous image and path, if any, are kept.
                Exception error = result.getError();
                Log.e("RaldaTix", "errore============>>>>>>>>>>>>" + error.toString());
            }
        }
    }

    public void setfile(File file) {
        this.mFile = file;
    }

    public File getFile() {
        return mFile;
    }

    /**
     * Shared by every clickable view registered in initView and dispatched by view id; ids without
     * a case, such as the city field, fall through and do nothing.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.lay_imag:

                    // Starts the permission check in BaseActivity; the chooser opens from its
                    // callbacks, not from here.
                    checkRequiredPermission(Constants.MEDIA_PERMISSION);
                    break;
                case R.id.et_date:
                    Calendar now = Calendar.getInstance();
                    // Opens on today's date, and setMaxDate with the current time blocks future
                    // dates.
                    DatePickerDialog dpd = DatePickerDialog.newInstance(ActivityRatedNewOfficer.this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                    dpd.setMaxDate(Calendar.getInstance());
                    dpd.show(ActivityRatedNewOfficer.this.getFragmentManager(), "Datepickerdialog");
                    break;
                case R.id.et_time:
                    Calendar timeNow = Calendar.getInstance();
                    // Opens on the current time in 12-hour mode.
                    TimePickerDialog tpd = TimePickerDialog.newInstance(ActivityRatedNewOfficer.this, timeNow.get(Calendar.HOUR_OF_DAY), timeNow.get(Calendar.MINUTE), timeNow.get(Calendar.SECOND), false);
                    // The time is capped at the current hour and minute unless an earlier date was
                    // chosen.
                    String today = new SimpleDateFormat("MMM dd,yyyy", Locale.US).format(timeNow.getTime());
                    // The date field's text uses the same "MMM dd,yyyy" pattern that onDateSet
                    // writes, so this string match detects whether today is chosen; a blank date
                    // counts as today.
                    if (Constants.isStringNullOrBlank(etDate.getText().toString()) || etDate.getText().toString().equals(today))
                        tpd.setMaxTime(timeNow.get(Calendar.HOUR_OF_DAY), timeNow.get(Calendar.MINUTE), 0);
                    tpd.show(ActivityRatedNewOfficer.this.getFragmentManager(), "Timepickerdialog");
                    break;
                case R.id.saveRelativeLayout:
                    getData();
                    break;
                case R.id.precient:
                    // A department list needs a state id, so the lookup runs only after a state
                    // has been chosen; each tap fetches the list again for the current stateID.
                    if (!Constants.isStringNullOrBlank(stateNameStr)) {
                        if (arrayList != null) {
                            getPoliceDepartmentApi(stateID);
                        }
                    } else {
                        Constants.showToastAlert("Please select state first.", mcontext);
                    }
                    break;
                    case R.id.et_state:
                        // If the startup fetch failed or returned nothing, this tap only
                        // refetches; the dialog opens on a later tap once the list has items.
                        if (stateBeansList.isEmpty()) {
                               getStateApi();
                        } else {
                               if (!stateBeansList.isEmpty())
                                   stateDialog();
                           }
                    break;
            }
        }

    };

    /**
     * Refreshes the str fields from the views, then checks them in a fixed order: rating, name,
     * badge, date, time, ticket, state, department, comment, image. Only the first failure shows a
     * toast and nothing is sent.
     */
    public void getData() {
        strname = etname.getText().toString();
        strbadge = etBadge.getText().toString();
        strdate = etDate.getText().toString();
        strtime = etTime.getText().toString();
        strticket = etTicketNo.getText().toString();
        cityNameStr = etcity.getText().toString().trim();
        stateNameStr = etstate.getText().toString().trim();
        strprecient = precient.getText().toString();
        strcomment = comment.getText().toString();
        rating = ratingBar.getRating();
        // The rating bar reports 0 when no star is set, which counts as missing.
        if (rating == 0) {
            Constants.showToastAlert(getResources().getString(R.string.please_enter_rating), mcontext);
        } else if (Constants.isStringNullOrBlank(strname)) {
            Constants.showToastAlert(getResources().getString(R.string.please_enter_name), mcontext);
        } else if (Constants.isStringNullOrBlank(strbadge)) {
            Constants.showToastAlert(getResources().getString(R.string.please_enter_badge), mcontext);
        } else if (Constants.isStringNullOrBlank(strdate)) {
            Constants.showToastAlert(getResources().getString(R.string.please_enter_date), mcontext);
        } else if (Constants.isStringNullOrBlank(strtime)) {
            Constants.showToastAlert(getResources().getString(R.string.please_enter_time), mcontext);
        } else if (Constants.isStringNullOrBlank(strticket)) {
            Constants.showToastAlert(getResources().getString(R.string.please_enter_ticket), mcontext);
        } else if (Constants.isStringNullOrBlank(stateNameStr)) {
            Constants.showToastAlert(getResources().getString(R.string.select_state), mcontext);
        } else if (Constants.isStringNullOrBlank(strprecient)) {
            Constants.showToastAlert(getResources().getString(R.string.please_enter_precinct), mcontext);
        } else if (Constants.isStringNullOrBlank(strcomment)) {
            Constants.showToastAlert(getResources().getString(R.string.please_enter_comment), mcontext);
        } else if (photoPath.equals("")) {
            Constants.showToastAlert(getResources().getString(R.string.please_select_image), mcontext);
        } else {
            if (Constants.isInternetOn(mcontext)) {
                // The chosen department's id, not the department text shown in the field, is
                // passed in the precinct slot, and it is uploaded as precinct_info.
                rateOfficerApi(strname, strbadge, strdate, strtime, strticket, departmentidStr, strcomment, rating);
            } else {
                ViewGroup view = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
                showSnackbar(view, getResources().getString(R.string.no_internet), "Retry");
            }
        }

    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // The picker's month is zero-based, so it is increased by one: month index 2 with day 5
        // becomes "-3-5". getDateInFormat then re-renders the string from the yyyy-MM-dd pattern
        // into the "MMM dd,yyyy" pattern that the time picker's today check compares against.
        String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
        etDate.setText(Constants.getDateInFormat("yyyy-MM-dd", "MMM dd,yyyy", date));
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        // Parts are joined without zero padding, so hour 9, minute 5, second 0 give "9:5:0";
        // getDateInFormat re-renders it from the HH:mm:ss pattern into the 12-hour hh:mm aa
        // pattern shown in the field.
        String time = hourOfDay + ":" + minute + ":" + second;
        etTime.setText(Constants.getDateInFormat("HH:mm:ss", "hh:mm aa", time));
    }


    /**
     * Builds a fresh state list dialog on each call from stateBeansList; positions in the click
     * handler index that same list, since the adapter was built from it.
     */
    private void stateDialog() {
        dialogState = new Dialog(mcontext);
        dialogState.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogState.setContentView(R.layout.dialog_state);
        final ListView countryListView = (ListView) dialogState.findViewById(R.id.listView);
        final TextView dialogHeaderText = (TextView) dialogState.findViewById(R.id.dialogHeaderText);
        dialogState.show();
        dialogHeaderText.setText("STATE");
        StateAdapter countryListViewAdapter = new StateAdapter(mcontext, stateBeansList);
        countryListView.setAdapter(countryListViewAdapter);
        countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((MyCustomCheckboxTextView) view).setChecked(true);
                // Choosing a state clears the city and the department, because the earlier ones
                // belong to the old state.
                stateNameStr = stateBeansList.get(position).getName();
                stateID = stateBeansList.get(position).getId();
                etcity.setText("");
                cityNameStr = "";
                cityIdStr = "";
                precient.setText("");
                departmentidStr = "";
                etstate.setText(stateNameStr);
                // Waits 300 ms before closing so the checked mark on the tapped row is visible
                // first.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialogState.dismiss();
                    }
                }, 300);
            }
        });
    }

    /**
     * Same pattern as stateDialog, but over cityBeansList, which stays null until getCityApi has
     * succeeded.
     */
    private void cityDialog() {
        try {
            dialogCity = new Dialog(mcontext);
            dialogCity.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogCity.setContentView(R.layout.dialog_state);
            final ListView countryListView = (ListView) dialogCity.findViewById(R.id.listView);
            final TextView dialogHeaderText = (TextView) dialogCity.findViewById(R.id.dialogHeaderText);
            dialogCity.show();
            dialogHeaderText.setText("CITY");
            CityAdapter cityAdapter = new CityAdapter(mcontext, cityBeansList);
            countryListView.setAdapter(cityAdapter);
            countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ((MyCustomCheckboxTextView) view).setChecked(true);
                    cityNameStr = cityBeansList.get(position).getName();
                    cityIdStr = cityBeansList.get(position).getId();
                    etcity.setText(cityNameStr);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialogCity.dismiss();
                        }
                    }, 300);
                }
            });
        }catch (Exception e){
            Log.e("RaldaTix",e.getMessage());
        }
    }

    /**
     * Sends the rating as a multipart request. Each text value becomes its own form-data part, and
     * the cropped file, when present, becomes a file part.
     */
    public void rateOfficerApi(String strname, String strbadge, String strdate, String strtime, String strticket,
                               String strprecient, String strcomment, float rating) {
        Map<String, RequestBody> map = new HashMap<>();
        if (getFile() != null) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("*/*"), getFile());
            // The map key is placed inside name="..." in the part header, so the embedded quote
            // and filename attribute make this part a file named ticket_image that carries the
            // file's own name.
            map.put("ticket_image\"; filename=\"" + getFile().getName() + "\"", requestBody);
            Log.e("RaldaTix", "API rate officer: image============>>>>>>>>>>>>" + map.toString());
        }

        RequestBody bodyname = RequestBody.create(MediaType.parse("multipart/form-data"), strname);
        RequestBody bodybadge = RequestBody.create(MediaType.parse("multipart/form-data"), strbadge);
        RequestBody bodydate = RequestBody.create(MediaType.parse("multipart/form-data"), strdate);
        RequestBody bodytime = RequestBody.create(MediaType.parse("multipart/form-data"), strtime);
        RequestBody bodyticket = RequestBody.create(MediaType.parse("multipart/form-data"), strticket);
        RequestBody bodyprecient = RequestBody.create(MediaType.parse("multipart/form-data"), strprecient);
        RequestBody bodycomment = RequestBody.create(MediaType.parse("multipart/form-data"), strcomment);
        // The float is turned into text by concatenation, so 4 stars are sent as "4.0" and three
        // and a half as "3.5".
        RequestBody bodyrating = RequestBody.create(MediaType.parse("multipart/form-data"), "" + rating);


        Api api = ApiFactory.getClient(mcontext).create(Api.class);
        map.put("rating", bodyrating);
        map.put("name", bodyname);
        map.put("badge_number", bodybadge);
        map.put("warning_number", bodyticket);
        map.put("precinct_info", bodyprecient);
        map.put("comment", bodycomment);
        map.put("date", bodydate);
        map.put("time", bodytime);

        // The stored access token is sent with the request; a 401 reply is handled below as an
        // expired session.
        Call<ResponseBody> call = api.rateOfficerAPI(appPreference.getString("access_token"), map);

        Log.e("RaldaTix", "API rate officer------------------->>>>>:" + map + " " + call.request().url());
        Log.e("RaldaTix", ": " + call.request().headers());
        Constants.showProgressDialog(mcontext, "Loading...");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

                Constants.hideProgressDialog();
                try {

                    // Only a 200 with success "true" closes the screen; success "false" shows the
                    // first message from an error array, or from a single error object when the
                    // server sends one.
                    if (response.isSuccessful() && response.code() == 200) {
                        String output = ErrorUtils.getResponseBody(response);
                        JSONObject object = new JSONObject(output);
                        Log.d("tag", object.toString());
                        if (object.optString("success").equalsIgnoreCase("true")) {
                            Log.e("RaldaTix", "API SIGN UP=============>>>>>" + object.toString());
                            finish();

                        } else if (object.optString("success").equalsIgnoreCase("false")) {
                            JSONArray jsonArray = object.optJSONArray("error");
                            if (jsonArray == null)
                                Constants.showToastAlert(object.getJSONObject("error").getString("message"), mcontext);
                            else
                                Constants.showToastAlert(jsonArray.getJSONObject(0).getString("message"), mcontext);
                        }
                    } else if (response.code() != 400 && response.code() != 500 && response.code() != 403 && response.code() != 404
                            && response.code() != 401) {
                        String responseStr = ErrorUtils.getResponseBody(response);
                        JSONObject jsonObject = new JSONObject(responseStr);
                        Constants.showToastAlert(ErrorUtils.checkJosnErrorBody(jsonObject), mcontext);
                    } else if (response.code() == 401) {
                        Constants.showSessionExpireAlert(mcontext);
                    } else {
                        Constants.showToastAlert(ErrorUtils.getHtttpCodeError(response.code()), mcontext);
                    }
                } catch (Exception e) {
                    // Parsing failures, such as a body that is not JSON, hide the dialog and are
                    // only logged.
                    Constants.hideProgressDialog();
                    Log.e("RaldaTix", e.getMessage());
                }

            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // Network failures only hide the progress dialog; the form stays as it was and no
                // message is shown.
                Constants.hideProgressDialog();
            }
        });
    }



    /**
     * get police department api
     */


    public void getPoliceDepartmentApi(String stateID) {

        Api api = ApiFactory.getClient(mcontext).create(Api.class);
        // The state id is sent without the access token, unlike the submit call.
        Call<ResponseBody> call = api.getpolice_department(stateID);
        Constants.showProgressDialog(mcontext, "Loading...");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

                Constants.hideProgressDialog();
                try {

                    if (response.isSuccessful() && response.code() == 200) {
                        String output = ErrorUtils.getResponseBody(response);
                        JSONObject object = new JSONObject(output);
                        Log.d("tag", object.toString());
                        if (object.optString("success").equalsIgnoreCase("true")) {
                            Log.e("RaldaTix", "onResponse: API GET getpolice_department-=" + object.toString());
                            // The old list is cleared only on a success reply. The dialog opens
                            // only when the new list has items, so an empty reply leaves no
                            // departments to choose from and no dialog.
                            arrayList.clear();
                            JSONArray jsonArray = object.optJSONArray("data");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                                    arrayList.add(jsonObject);
                                }
                                policeDialog();
                            }
                        } else if (object.optString("success").equalsIgnoreCase("false")) {
                            Constants.showFalseMessage(object, mcontext);
                        }
                    } else if (response.code() != 400 && response.code() != 500 && response.code() != 403 && response.code() != 404
                            && response.code() != 401) {
                        String responseStr = ErrorUtils.getResponseBody(response);
                        JSONObject jsonObject = new JSONObject(responseStr);
                        Constants.showToastAlert(ErrorUtils.checkJosnErrorBody(jsonObject), mcontext);
                    } else if (response.code() == 401) {
                        Constants.showSessionExpireAlert(mcontext);
                    } else {
                        Constants.showToastAlert(ErrorUtils.getHtttpCodeError(response.code()), mcontext);
                    }
                } catch (Exception e) {
                    Constants.hideProgressDialog();
                    Log.e("RaldaTix", e.getMessage());
                }

            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                Constants.hideProgressDialog();
            }
        });
    }

    /**
     * Each call builds a new dialog over arrayList, reusing the state dialog's layout.
     */
    private void policeDialog() {
        try {
            dialogPoliceDepartment = new Dialog(mcontext);
            dialogPoliceDepartment.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogPoliceDepartment.setContentView(R.layout.dialog_state);
            ListView countryListView = (ListView) dialogPoliceDepartment.findViewById(R.id.listView);
            final TextView dialogHeaderText = (TextView) dialogPoliceDepartment.findViewById(R.id.dialogHeaderText);
            dialogPoliceDepartment.show();
            dialogHeaderText.setText("Police Department");
            PoliceDepartmentAdapter policeDepartmentAdapter = new PoliceDepartmentAdapter(mcontext, arrayList);
            countryListView.setAdapter(policeDepartmentAdapter);
            countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ((MyCustomCheckboxTextView) view).setChecked(true);
                    // Stores both the id, which is uploaded, and the name, which is what the user
                    // sees in the precinct field.
                    departmentidStr = arrayList.get(position).optString("id");
                    departmentnameStr = arrayList.get(position).optString("police_department");
                    precient.setText(departmentnameStr);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialogPoliceDepartment.dismiss();
                        }
                    }, 300);
                }
            });
        }catch (Exception e){
            Log.e("RaldaTix",e.getMessage());
        }
    }

    /**
     * closed get police department api
     */



    /**
     * get State api
     */
    public void getStateApi() {

        Api api = ApiFactory.getClient(mcontext).create(Api.class);
        // Takes no arguments and sends no token; it only fills stateBeansList and does not open
        // the dialog itself.
        Call<ResponseBody> call = api.getState();
        Log.e("RaldaTix", " : " + call.request().headers());
        Constants.showProgressDialog(mcontext, "Loading...");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

                Constants.hideProgressDialog();
                try {

                    if (response.isSuccessful() && response.code() == 200) {
                        String output = ErrorUtils.getResponseBody(response);
                        JSONObject object = new JSONObject(output);
                        Log.d("tag", object.toString());
                        if (object.optString("success").equalsIgnoreCase("true")) {
                            Log.e("RaldaTix", "onResponse: API GET State-=" + object.toString());
                            JSONArray jsonArray = object.optJSONArray("data");
                            // The old list is replaced only when the reply has at least one state,
                            // so an empty data array keeps any states loaded before.
                            if (jsonArray != null && jsonArray.length() > 0) {
                                stateBeansList.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                                    // optString yields an empty string for a missing key, so an
                                    // entry without an id or name still gets a bean, with blank
                                    // fields.
                                    String id = jsonObject.optString("id");
                                    String name = jsonObject.optString("name");
                                    StateBean stateBean = new StateBean();
                                    stateBean.setId(id);
                                    stateBean.setName(name);
                                    stateBeansList.add(stateBean);
                                }

                            }
                        } else if (object.optString("success").equalsIgnoreCase("false")) {
                            JSONArray jsonArray = object.optJSONArray("error");
                            if (jsonArray == null)
                                Constants.showToastAlert(object.getJSONObject("error").getString("message"), mcontext);
                            else
                                Constants.showToastAlert(jsonArray.getJSONObject(0).getString("message"), mcontext);
                        }
                    } else if (response.code() != 400 && response.code() != 500 && response.code() != 403 && response.code() != 404
                            && response.code() != 401) {
                        String responseStr = ErrorUtils.getResponseBody(response);
                        JSONObject jsonObject = new JSONObject(responseStr);
                        Constants.showToastAlert(ErrorUtils.checkJosnErrorBody(jsonObject), mcontext);
                    } else if (response.code() == 401) {
                        Constants.showSessionExpireAlert(mcontext);
                    } else {
                        Constants.showToastAlert(ErrorUtils.getHtttpCodeError(response.code()), mcontext);
                    }
                } catch (Exception e) {
                    Constants.hideProgressDialog();
                    Log.e("RaldaTix", e.getMessage());
                }

            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                Constants.hideProgressDialog();
            }
        });
    }



    /**
     * get City api
     */
    public void getCityApi(String cityId) {

        Api api = ApiFactory.getClient(mcontext).create(Api.class);
        // Sends the given id to the city lookup; the reply replaces cityBeansList but no dialog is
        // opened here.
        Call<ResponseBody> call = api.getCity(cityId);
        Log.e("RaldaTix", " : " + call.request().headers());
        Constants.showProgressDialog(mcontext, "Loading...");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

                Constants.hideProgressDialog();
                try {

                    if (response.isSuccessful() && response.code() == 200) {
                        String output = ErrorUtils.getResponseBody(response);
                        JSONObject object = new JSONObject(output);
                        Log.d("tag", object.toString());
                        if (object.optString("success").equalsIgnoreCase("true")) {
                            Log.e("RaldaTix", "onResponse: API GET getCityApi-=" + object.toString());
                            // A new list replaces the old one on every success reply, even when
                            // data is empty, so an empty reply leaves an empty city list.
                            cityBeansList = new ArrayList<>();
                            JSONArray jsonArray = object.optJSONArray("data");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                                    String id = jsonObject.optString("id");
                                    String name = jsonObject.optString("name");
                                    CityBean cityBean = new CityBean();
                                    cityBean.setId(id);
                                    cityBean.setName(name);
                                    cityBeansList.add(cityBean);
                                }

                            }
                        } else if (object.optString("success").equalsIgnoreCase("false")) {
                            JSONArray jsonArray = object.optJSONArray("error");
                            if (jsonArray == null)
                                Constants.showToastAlert(object.getJSONObject("error").getString("message"), mcontext);
                            else
                                Constants.showToastAlert(jsonArray.getJSONObject(0).getString("message"), mcontext);
                        }
                    } else if (response.code() != 400 && response.code() != 500 && response.code() != 403 && response.code() != 404
                            && response.code() != 401) {
                        String responseStr = ErrorUtils.getResponseBody(response);
                        JSONObject jsonObject = new JSONObject(responseStr);
                        Constants.showToastAlert(ErrorUtils.checkJosnErrorBody(jsonObject), mcontext);
                    } else if (response.code() == 401) {
                        Constants.showSessionExpireAlert(mcontext);
                    } else {
                        Constants.showToastAlert(ErrorUtils.getHtttpCodeError(response.code()), mcontext);
                    }
                } catch (Exception e) {
                    Constants.hideProgressDialog();
                    Log.e("RaldaTix", e.getMessage());
                }

            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                Constants.hideProgressDialog();
            }
        });
    }

}
