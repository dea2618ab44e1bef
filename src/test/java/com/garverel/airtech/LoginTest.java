/*
 * Drives sign-in end to end against the stub server. Without a stored login, MainActivity hands
 * over to LoginActivity. A valid mobile number gets an OTP that the server records as an SMS,
 * OtpActivity checks the typed code and stores login, and FirstTimeActivity saves the section code
 * before home opens. The flow's state is read back from SharedPreferences through preference(),
 * and from the static AppConstants fields that the home screen sets. Further tests cover input
 * checks, offline handling, SMS Retriever broadcasts and the lists each home button opens.
 */
package com.garverel.airtech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import com.garverel.airtech.activities.ApplyActivity;
import com.garverel.airtech.activities.FirstTimeActivity;
import com.garverel.airtech.activities.LoginActivity;
import com.garverel.airtech.activities.MainActivity;
import com.garverel.airtech.activities.OtpActivity;
import com.garverel.airtech.activities.PreventiveArealistActivity;
import com.garverel.airtech.activities.TodayMccActivity;
import com.garverel.airtech.activities.Totalpendinggrievences;
import com.garverel.airtech.database.DatabaseHelper;
import com.garverel.airtech.utils.AppConstants;
import com.garverel.airtech.utils.SharedPreferenceUtils;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestSupport {

    /**
     * Returns "" for a key never stored, so a "" assertion means that step never saved anything.
     */
    private static String preference(String key) {
        return SharedPreferenceUtils.getPreference(RuntimeEnvironment.getApplication(), key, "");
    }

    /**
     * MainActivity is started first because, with no stored login, it is what starts
     * LoginActivity.
     */
    private LoginActivity openLogin() {
        Robolectric.buildActivity(MainActivity.class).setup();
        return startNext(LoginActivity.class);
    }

    private OtpActivity requestOtp(LoginActivity login) throws Exception {
        // A ten-digit number passes the length check; waitForStart is used because OtpActivity
        // only opens once the request to the server has been answered.
        type(login, R.id.mobilenumber, "9876543210");
        click(login, "Get OTP");
        return waitForStart(OtpActivity.class);
    }

    @Test
    public void loginOtpAndFirstTimeLeadHome() throws Exception {
        OtpActivity otp = requestOtp(openLogin());
        assertEquals("9876543210", preference("mobilenumber"));
        // The OTP is kept in preferences, and the same code appears in the SMS the server recorded
        // for that number. The later check compares the typed code against this stored value.
        assertTrue(server.lastSms("9876543210").contains(preference("otp")));

        type(otp, R.id.otp, preference("otp"));
        click(otp, "Verify OTP");
        assertEquals("true", preference("login"));
        FirstTimeActivity firstTime = waitForStart(FirstTimeActivity.class);
        // The work this number already uploaded is stored, so the lists skip it.
        assertEquals("G1003", new DatabaseHelper(otp).getAllNotes().get(0).getNote());

        type(firstTime, R.id.sectioncode, "S101");
        click(firstTime, "Save");
        assertEquals("S101", preference("sectioncode"));
        startNext(MainActivity.class);
        // MainActivity copies the saved section code into the static SECTIONVALUE when it starts.
        assertEquals("S101", AppConstants.SECTIONVALUE);
    }

    @Test
    public void loginChecksNumberAndConnection() {
        LoginActivity login = openLogin();
        // Five digits are refused before any request is made.
        type(login, R.id.mobilenumber, "98765");
        click(login, "Get OTP");
        assertToast("Enter Valid Mobile Number");

        noConnection();
        type(login, R.id.mobilenumber, "9876543210");
        click(login, "Get OTP");
        assertToast("No Internet Connection");
        // No OTP was created while offline, so the preference stays empty.
        assertEquals("", preference("otp"));

        // A network that dropped after it was listed has no info left.
        ShadowToast.reset();
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE))
                .addNetwork(ShadowNetwork.newInstance(5), null);
        click(login, "Get OTP");
        assertToast("No Internet Connection");
    }

    @Test
    public void otpCheckRefusesShortWrongAndOffline() throws Exception {
        OtpActivity otp = requestOtp(openLogin());
        // Two digits are refused as too short before any comparison with the stored code.
        type(otp, R.id.otp, "12");
        click(otp, "Verify OTP");
        assertToast("Enter OTP");

        // Picks a code certain to differ from the stored one: "1111" when the OTP is "0000", and
        // "0000" otherwise.
        String wrong = preference("otp").equals("0000") ? "1111" : "0000";
        type(otp, R.id.otp, wrong);
        click(otp, "Verify OTP");
        assertToast("Invalid OTP");

        noConnection();
        type(otp, R.id.otp, preference("otp"));
        click(otp, "Verify OTP");
        assertToast("No Internet Connection");
        // None of the failed checks stored the login flag.
        assertEquals("", preference("login"));
    }

    /**
     * Builds the broadcast that SMS Retriever sends: a Status carrying the result code, plus the
     * message text.
     */
    private static Intent sms(int status, String message) {
        return new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(status))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message);
    }

    @Test
    public void smsFillsOtpOrTellsTimeout() throws Exception {
        OtpActivity otp = requestOtp(openLogin());
        // Feeds the server's SMS text in as a successful retrieval; idling the main looper lets
        // the receiver run and fill in the OTP field.
        RuntimeEnvironment.getApplication().sendBroadcast(sms(CommonStatusCodes.SUCCESS, server.lastSms("9876543210")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(preference("otp"), ((EditText) otp.findViewById(R.id.otp)).getText().toString());

        // A timeout carries no message; the app is expected to report it with a toast.
        RuntimeEnvironment.getApplication().sendBroadcast(sms(CommonStatusCodes.TIMEOUT, null));
        assertToast("OTP Time out");
    }

    @Test
    public void firstTimeNeedsSectionCode() {
        // Login is stored but no section code, so MainActivity is expected to go on to
        // FirstTimeActivity.
        savePreference("login", "true");
        Robolectric.buildActivity(MainActivity.class).setup();
        FirstTimeActivity firstTime = startNext(FirstTimeActivity.class);
        click(firstTime, "Save");
        assertToast("Enter Section Code");
        // An empty section code keeps the screen open and starts nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void homeOpensEachListWithItsReasonAndState() {
        loggedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("S101", AppConstants.SECTIONVALUE);
        click(main, "All CCP Grievances");
        assertList(Totalpendinggrievences.class, "21", "ccp");
        click(main, "Today's Sewerage Grievances");
        assertList(TodayMccActivity.class, "7", "todaysewerage");

        click(main, "CCP Grievances in Dates");
        // The date-range button needs both dates, so without them it only shows a toast.
        assertToast("Enter Start and End Date");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        type(main, R.id.startdate, "01-Dec-2026");
        type(main, R.id.enddate, "04-Dec-2026");
        click(main, "CCP Grievances in Dates");
        Intent apply = assertList(ApplyActivity.class, "21", "applyccp");
        assertEquals("01-Dec-2026", apply.getStringExtra("startdate"));
        // The end date is also copied into the static ENDDATE field, which later screens can read.
        assertEquals("04-Dec-2026", AppConstants.ENDDATE);

        click(main, "Preventive Maintenance");
        assertEquals(PreventiveArealistActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Pops the oldest start not yet checked, then asserts its target class, its reasonid extra and
     * the static CURRENTSTATE. It returns the intent so callers can check further extras.
     */
    private static Intent assertList(Class<?> list, String reasonid, String state) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(list.getName(), intent.getComponent().getClassName());
        assertEquals(reasonid, intent.getStringExtra("reasonid"));
        assertEquals(state, AppConstants.CURRENTSTATE);
        return intent;
    }
}
