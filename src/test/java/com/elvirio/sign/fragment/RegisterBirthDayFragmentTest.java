/*
 * Checks, under Robolectric, that the birthday step of registration stores the birthday as
 * MM-dd-yyyy and shows the matching age in whole years. Each case adds a new fragment to a new
 * activity, passing a DistBasicInfo in the bundle under "basicInfo". It then reads back the stored
 * birthday and the age text view. Expected ages are recomputed with java.time, so the assertions
 * stay right as today's date moves.
 */
package com.elvirio.sign.fragment;

import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.elvirio.sign.R;
import com.elvirio.sign.entity.DistBasicInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;

/** The birthday step: the age it shows and the MM-dd-yyyy birthday it hands on. */
@RunWith(RobolectricTestRunner.class)
public class RegisterBirthDayFragmentTest {

    /**
     * Month and day are two digits, so "03-15-1990" parses with March as 03; only age uses this
     * pattern.
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MM-dd-yyyy");

    @Test
    public void theStepShowsTheAgeAndKeepsTheMonth() {
        // Coming back to the step with March 15 1990 keeps March as 03.
        RegisterBirthDayFragment step = show("03-15-1990");
        assertEquals("03-15-1990", step.getBasicInfo().getBirthday());
        assertEquals(age("03-15-1990"), ageText(step));

        // A January date is written as 01 and gets its age.
        ((DatePicker) step.getView().findViewById(com.elvirio.library.R.id.view_date_choose_picker)).updateDate(2000, Calendar.JANUARY, 9);
        // updateDate takes a zero-based month, so Calendar.JANUARY must come out as "01" once the
        // picker's change reaches the stored info.
        assertEquals("01-09-2000", step.getBasicInfo().getBirthday());
        assertEquals(age("01-09-2000"), ageText(step));

        // With none stored the step starts on today's date 30 years back.
        Calendar start = Calendar.getInstance();
        // Changing only YEAR keeps today's month and day; a today of the 10th of June in year Y
        // gives 06-10-(Y-30).
        start.set(Calendar.YEAR, start.get(Calendar.YEAR) - 30);
        // MONTH is zero-based, hence the +1; month and day are zero-padded to two digits, the year
        // is not padded.
        String expected = String.format("%02d-%02d-%d", start.get(Calendar.MONTH) + 1, start.get(Calendar.DAY_OF_MONTH), start.get(Calendar.YEAR));
        // A null birthday in the bundle takes the path where nothing is stored yet.
        step = show(null);
        assertEquals(expected, step.getBasicInfo().getBirthday());
        assertEquals(age(expected), ageText(step));
    }

    private static RegisterBirthDayFragment show(String birthday) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DistBasicInfo info = new DistBasicInfo();
        info.setBirthday(birthday);
        Bundle arguments = new Bundle();
        arguments.putParcelable("basicInfo", info);
        RegisterBirthDayFragment step = new RegisterBirthDayFragment();
        step.setArguments(arguments);
        // commitNow runs the transaction at once, so getView is not null when the caller reads it
        // right after.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, step).commitNow();
        return step;
    }

    private static String ageText(RegisterBirthDayFragment step) {
        return ((TextView) step.getView().findViewById(R.id.activity_register_age_tv)).getText().toString();
    }

    private static String age(String birthday) {
        // getYears counts only full years: a birthday later in the year than today gives one less
        // than the plain year difference.
        return String.valueOf(Period.between(LocalDate.parse(birthday, DAY), LocalDate.now()).getYears());
    }
}
