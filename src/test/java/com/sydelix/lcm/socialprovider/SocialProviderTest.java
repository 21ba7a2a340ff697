/*
 * Tests the LINE and cellphone SocialProvider flows, with the test class itself as the
 * OnGetSocialAccount listener. onSuccess keeps the account JSON, and onError keeps the code and
 * message as one string. The first test checks that a LINE login started after an earlier activity
 * was destroyed goes through the new activity. The second drives the LINE login screen to a
 * result, once with a channel and once with an empty one. It then works the cellphone dialog
 * through a bad number, a code request, a refused repeat and the login.
 */
package com.sydelix.lcm.socialprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.linecorp.linesdk.auth.LineLoginActivity;
import com.sydelix.g33002001.android.R;
import com.sydelix.lcm.StandIn;
import com.sydelix.lcm.socialprovider.cellphone.cellphone.AreaBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The LINE and cellphone providers; the providers' resource helper keeps its first Activity. */
@RunWith(RobolectricTestRunner.class)
public class SocialProviderTest implements SocialProvider.OnGetSocialAccount {
    private JSONObject account;
    /**
     * Stored as code, a space, then message, for example "702 login failed", so one assertEquals
     * checks both.
     */
    private String error;

    @Override
    public void onSuccess(JSONObject socialJson) {
        account = socialJson;
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        error = errorCode + " " + errorMsg;
    }

    /** The game's activity, keeping what it starts for a result: that result comes back to it. */
    public static class Game extends Activity {
        /**
         * Null until startActivityForResult runs on this instance; the first test asserts on it to
         * see which Game started the login.
         */
        Intent asked;

        @Override
        public void startActivityForResult(Intent intent, int requestCode) {
            asked = intent;
            // The super call still lets Robolectric record the start, as the second test reads it
            // through shadowOf.
            super.startActivityForResult(intent, requestCode);
        }
    }

    @Test
    public void lineLoginStartsFromTheActivityMadeAgain() {
        ActivityController<Game> gone = Robolectric.buildActivity(Game.class).setup();
        SocialProvider.getInstance(gone.get(), "line").getSocialAccount(gone.get(), "1600000001", this);
        // Destroying the first Game leaves only the provider's reference to it; the Game built
        // next must be the one that starts the login.
        gone.pause().stop().destroy();
        Game game = Robolectric.buildActivity(Game.class).setup().get();
        SocialProvider.getInstance(game, "line").getSocialAccount(game, "1600000001", this);
        assertNotNull(game.asked);
    }

    @Test
    public void lineLogsInAndCellphoneDialogHandsBackNumberAndCode() throws Exception {
        StandIn.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // LINE: its login screen answers through onActivityResult; without a channel it fails
        SocialProvider line = SocialProvider.getInstance(activity, "line");
        // The first channel logs in and the empty one fails. Both results return through
        // onActivityResult with the request code the provider used.
        for (String channel : new String[] {"1600000001", ""}) {
            line.getSocialAccount(activity, channel, this);
            ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
            // Creating LineLoginActivity from the started intent lets it set its result, which is
            // then handed to the provider as the game's onActivityResult would.
            ShadowActivity screen = shadowOf(Robolectric.buildActivity(LineLoginActivity.class, login.intent).create().get());
            line.onActivityResult(activity, login.requestCode, screen.getResultCode(), screen.getResultIntent());
        }
        // account is set by the first pass and error by the second, so both are asserted after the
        // loop.
        assertTrue(account.getString("userId").startsWith("U"));
        assertEquals("702 login failed", error);

        // cellphone: the shipped AP region leaves the first area out
        account = null;
        SocialProvider.getInstance(activity, "cellphone").getSocialAccount(activity, "", this);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner area = dialog.findViewById(R.id.dena_store_cn_auth_mobile_id_area_sp);
        EditText mobile = dialog.findViewById(R.id.dena_store_cn_auth_mobile_id_mobile_et);
        TextView getCode = dialog.findViewById(R.id.dena_store_cn_auth_mobile_id_verification_obtain_tv);
        // The selected area starts as the one with code 852, which the login result below begins
        // with.
        assertEquals(852, ((AreaBean) area.getSelectedItem()).getCode());
        // A number this short is refused with a toast, so no code is requested.
        mobile.setText("12");
        getCode.performClick();
        assertEquals("Please enter a valid phone number.", ShadowToast.getTextOfLatestToast());
        mobile.setText("5550100");
        getCode.performClick();
        // Once the code is sent, the button text counts down from "Resend (" and the button is
        // disabled.
        StandIn.waitFor(() -> "A verification code was sent.".equals(ShadowToast.getTextOfLatestToast())
                && getCode.getText().toString().startsWith("Resend ("));
        assertFalse(getCode.isEnabled());
        // a second code within a minute is refused and the countdown ends
        getCode.performClick();
        // The wait ends only once the countdown has finished, with the button enabled and reading
        // "Get code" again.
        StandIn.waitFor(() -> getCode.isEnabled() && "Get code".contentEquals(getCode.getText()));
        assertEquals("Please wait a minute before asking for another code.", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.dena_store_cn_auth_mobile_id_verification_et)).setText("123456");
        dialog.findViewById(R.id.dena_store_cn_auth_mobile_id_login_tv).performClick();
        // The userId is the area code followed by the number: 852 and 5550100 give 8525550100.
        assertEquals("8525550100", account.getString("userId"));
        assertEquals("123456", account.getString("phone_verify_code"));
        // Logging in also closes the dialog.
        assertFalse(dialog.isShowing());
    }
}
