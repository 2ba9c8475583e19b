/*
 * Runs the citizen's home screen and the officer rating form (ActivityRatedNewOfficer) in
 * Robolectric against a live test backend. The tests seed broadcasts and ratings through the API,
 * open MenuScreen, and check the videos pager, the ratings list and the top rated list. A rating
 * row opens the form read-only; the new-rating flow fills the form through its date, time, state
 * and department pickers and a photo, then reads the saved rating back from the server. The last
 * test fills every text field at once and checks the form's order of checks: the state before the
 * department picker, then the photo.
 */
package com.raldatix.citizen;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.raldatix.R;
import com.raldatix.TestBackend;
import com.raldatix.citizen.activity.ActivityRatedNewOfficer;
import com.raldatix.citizen.activity.MenuScreen;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.raldatix.TestBackend.get;
import static com.raldatix.citizen.CitizenSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home (videos pager, my ratings, a rating read-only), rating a new officer, top rated police. */
@RunWith(RobolectricTestRunner.class)
public class RateOfficerTest {

    @Test
    public void homeShowsOthersVideoAndMyRatingWhichOpensReadOnly() throws Exception {
        // The video comes from another citizen, so the pager shows others' broadcasts; the title
        // is unique so the first page can be matched to it.
        String other = account("citizen").getString("access_token");
        String title = "Home Video " + unique();
        String id = TestBackend.post("start-broadcast", other, "location", "Main St", "latitude", "34.05", "longitude", "-118.24")
                .getJSONObject("data").getString("id");
        TestBackend.post("end-broadcast", other, "id", id, "title", title, "video_type", "end");
        JSONObject me = login();
        // "precinct_info" "1" is expected to come back as "Los Angeles Police Department" in the
        // intent and the form below.
        TestBackend.post("rating-officer", me.getString("access_token"), "rating", "4", "name", "jane doe", "badge_number", "b77",
                "warning_number", "w1", "precinct_info", "1", "comment", "Polite", "date", "Jan 15,2024", "time", "02:05 PM");

        MenuScreen menu = openMenu();
        RecyclerView ratings = menu.findViewById(R.id.ratingRecycler);
        // Both the ratings list and the pager fill asynchronously, so each is awaited before it is
        // read.
        TestBackend.await(() -> ratings.getAdapter().getItemCount() == 1);
        ViewPager pager = menu.findViewById(R.id.videoViewPager);
        TestBackend.await(() -> pager.getAdapter() != null);
        // The pager makes its pages only when laid out, and page 0 then holds the seeded video.
        layout(pager);
        assertEquals(title, text(pager.getChildAt(0), R.id.videotxt));
        assertEquals("Main St", text(pager.getChildAt(0), R.id.locationTextView));

        View row = layout(ratings).getChildAt(0);
        // The name posted as "jane doe" shows as "Jane Doe", and the badge "b77" as "B77".
        assertEquals("Jane Doe", text(row, R.id.name));
        assertEquals("B77", text(row, R.id.sub_name));
        click(row.findViewById(R.id.linear_layout));
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(ActivityRatedNewOfficer.class.getName(), intent.getComponent().getClassName());
        // A row opens the form with COME_FROM "TEXT", the read-only case, unlike "NEW" used in the
        // last test.
        assertEquals("TEXT", intent.getStringExtra("COME_FROM"));
        assertEquals("Los Angeles Police Department", intent.getStringExtra("police_department"));

        ActivityRatedNewOfficer rating = Robolectric.buildActivity(ActivityRatedNewOfficer.class, intent).setup().get();
        EditText name = rating.findViewById(R.id.etname);
        assertEquals("Jane Doe", name.getText().toString());
        // In read-only mode the name field is disabled and the save button is hidden (checked
        // below), so the stored rating can't be changed from here.
        assertFalse(name.isEnabled());
        assertEquals("Los Angeles Police Department", ((TextView) rating.findViewById(R.id.precient)).getText().toString());
        assertEquals("Jan 15,2024", ((TextView) rating.findViewById(R.id.et_date)).getText().toString());
        assertEquals(4f, ((RatingBar) rating.findViewById(R.id.star_ratingbar)).getRating(), 0f);
        assertEquals(View.GONE, rating.findViewById(R.id.saveRelativeLayout).getVisibility());
    }

    @Test
    public void rateNewOfficerNamesAMissingFieldThenPostsTheFullForm() throws Exception {
        String token = login().getString("access_token");
        MenuScreen menu = openMenu();
        // The home screen's rate-officer text starts the form, which is then built from the intent
        // that was started.
        click(menu.findViewById(R.id.rateOfficerTextView));
        ActivityRatedNewOfficer activity = Robolectric.buildActivity(ActivityRatedNewOfficer.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        settle();
        ((RatingBar) activity.findViewById(R.id.star_ratingbar)).setRating(5);
        ((EditText) activity.findViewById(R.id.etname)).setText("john smith");
        click(activity.findViewById(R.id.saveRelativeLayout));
        assertEquals(activity.getString(R.string.please_enter_badge), ShadowToast.getTextOfLatestToast());

        // Seven digits of the clock keep the badge unique; the server stores it uppercased, as
        // checked at the end.
        String badge = "b" + unique().substring(4, 11);
        ((EditText) activity.findViewById(R.id.et_badge)).setText(badge);
        click(activity.findViewById(R.id.et_date));
        DatePickerDialog date = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("Datepickerdialog");
        date.onDayOfMonthSelected(2024, 0, 15); // the day a tap in the calendar picks
        // The date reaches the field only once OK is pressed, as "Jan 15,2024".
        click(date.getDialog().findViewById(R.id.mdtp_ok));
        click(activity.findViewById(R.id.et_time));
        TimePickerDialog time = (TimePickerDialog) activity.getFragmentManager().findFragmentByTag("Timepickerdialog");
        ((RadialPickerLayout) time.getDialog().findViewById(R.id.mdtp_time_picker)).setTime(new Timepoint(23, 59)); // the clock's taps: a past day takes any time
        click(time.getDialog().findViewById(R.id.mdtp_ok));
        assertEquals("Jan 15,2024", ((TextView) activity.findViewById(R.id.et_date)).getText().toString());
        // The chosen 23:59 is shown on a 12-hour clock as "11:59 PM".
        assertEquals("11:59 PM", ((TextView) activity.findViewById(R.id.et_time)).getText().toString());
        ((EditText) activity.findViewById(R.id.etTicketNo)).setText("w123");
        click(activity.findViewById(R.id.et_state));
        // The department dialog depends on the state, so the state is picked first; Illinois is
        // row 1, and its row 0 is "Chicago Police Department".
        assertEquals("Illinois", pick("STATE", 1));
        click(activity.findViewById(R.id.precient));
        assertEquals("Chicago Police Department", pick("Police Department", 0));
        ((EditText) activity.findViewById(R.id.comment)).setText("Helpful");
        givePhoto(activity, activity.findViewById(R.id.lay_imag));

        click(activity.findViewById(R.id.saveRelativeLayout));
        // A successful save closes the form, so its finishing is the signal that the post has
        // completed.
        TestBackend.await(activity::isFinishing);
        // login made a new citizen, so this rating is that account's only entry and sits at index
        // 0.
        JSONObject saved = get("list-rating-officer", token).getJSONArray("data").getJSONObject(0);
        // The badge and the warning number are both stored uppercased ("w123" becomes "W123"), and
        // the ticket photo as a .jpg file.
        assertEquals(badge.toUpperCase(), saved.getString("badge_number"));
        assertEquals("Chicago Police Department", saved.getString("police_department"));
        assertEquals("W123", saved.getString("warning_number"));
        assertTrue(saved.getString("ticket_image").endsWith(".jpg"));
    }

    @Test
    public void topRatedPoliceShowsTheBestRatedOfficerFirst() throws Exception {
        String token = login().getString("access_token");
        String badge = "T" + unique().substring(4, 11);
        // Four 5-star ratings under one unique badge are meant to put this officer at the top of
        // the list.
        for (int i = 0; i < 4; i++) {
            TestBackend.post("rating-officer", token, "rating", "5", "name", "ann top", "badge_number", badge, "comment", "Best");
        }
        MenuScreen menu = openMenu();
        clickMenu(menu, TOP_RATED);
        settle();
        View row = layout((RecyclerView) menu.findViewById(R.id.myVideo_Recycler)).getChildAt(0);
        assertEquals("Ann Top", text(row, R.id.name));
        assertEquals(badge, text(row, R.id.sub_name));
        // The first row shows the 5-star average.
        assertEquals(5f, ((RatingBar) row.findViewById(R.id.star)).getRating(), 0f);
    }

    /* a department only once a state is chosen; the ticket photo is required even when all else is filled */
    @Test
    public void rateFormWantsAStateBeforeTheDepartmentAndAPhoto() throws Exception {
        login();
        ActivityRatedNewOfficer activity = Robolectric.buildActivity(ActivityRatedNewOfficer.class,
                new Intent().putExtra("COME_FROM", "NEW")).setup().get();
        settle();
        click(activity.findViewById(R.id.precient));
        // With no state chosen, the department tap shows a toast instead of a list.
        assertEquals("Please select state first.", ShadowToast.getTextOfLatestToast());

        ((RatingBar) activity.findViewById(R.id.star_ratingbar)).setRating(2);
        // Each field, pickers included, gets "X1" set directly, so only the photo is left missing
        // when saving.
        for (int field : new int[]{R.id.etname, R.id.et_badge, R.id.et_date, R.id.et_time, R.id.etTicketNo, R.id.et_state,
                R.id.precient, R.id.comment}) {
            ((TextView) activity.findViewById(field)).setText("X1");
        }
        click(activity.findViewById(R.id.saveRelativeLayout));
        assertEquals(activity.getString(R.string.please_select_image), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
