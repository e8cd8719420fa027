/*
 * Drives the invitation flow against the server that the Backend helpers reach. A meeting is
 * scheduled through the appointment screen, and the invitation screen that follows loads its text.
 * The tests then check that text, the share intent, the e-mail screen's prefilled fields, address
 * checking, and the sent mail as the server's outbox records it. One test opens the invitation for
 * a meeting number the server does not know and checks that mailing is then blocked.
 */
package cn.alvitec.chineseas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.style.URLSpan;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import cn.alvitec.chineseas.ui.activity.AppointmentActivity;
import cn.alvitec.chineseas.ui.activity.EmailActivity;
import cn.alvitec.chineseas.ui.activity.InviteActivity;
import cn.alvitec.chineseas.ui.activity.MeetingListActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The invitation of a meeting just scheduled: shown, shared, and sent by e-mail. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    /** The invitation screen after scheduling a meeting with the defaults, its text loaded. */
    private static InviteActivity scheduled() throws Exception {
        AppointmentActivity appointment = ScheduleTest.open();
        appointment.findViewById(R.id.tv_right).performClick();
        // Peeks at the started intent rather than taking it, so that Backend.next below can still
        // consume it.
        Backend.await("meeting created", () -> shadowOf(appointment).peekNextStartedActivity() != null);
        InviteActivity invite = Backend.next(appointment, InviteActivity.class);
        EditText content = invite.findViewById(R.id.tv_content);
        // The text arrives after a server reply, so the field is empty at first; waiting for any
        // length avoids reading it too early.
        Backend.await("invitation written", () -> content.length() > 0);
        return invite;
    }

    @Test
    @Config(qualifiers = "zh")
    public void invitationInTheDevicesLanguageIsSharedAndMailed() throws Exception {
        InviteActivity invite = scheduled();
        String id = invite.getIntent().getStringExtra("id");
        EditText content = invite.findViewById(R.id.tv_content);
        // Under the zh qualifier the invitation uses the Chinese label, and its first link is
        // built from the same meeting id.
        assertTrue(content.getText().toString().contains("会议号：" + id));
        URLSpan[] links = content.getText().getSpans(0, content.length(), URLSpan.class);
        assertEquals("https://meeting.example/j/" + id, links[0].getURL());

        invite.findViewById(R.id.tv_share).performClick();
        Intent share = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(content.getText().toString(), share.getStringExtra(Intent.EXTRA_TEXT));

        invite.findViewById(R.id.tv_email).performClick();
        EmailActivity email = Backend.next(invite, EmailActivity.class);
        assertEquals("会议邀请：Alice Admin的会议", ScheduleTest.text(email, R.id.et_topic));
        assertEquals(content.getText().toString(), ScheduleTest.text(email, R.id.et_email_content));
    }

    @Test
    public void anInvitationTheServerRefusesCannotBeMailed() throws Exception {
        // Signs in only to save the user; no meeting with this number is created, so the server's
        // refusal is the reply the screen gets.
        Backend.signedIn("alice@meeting.example", "alice123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteActivity.class)
                .putExtra("id", "8100000000").putExtra("clsName", "MeetingDetailActivity");
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class, intent).setup().get();
        Backend.awaitQuiet();
        assertEquals("meeting not found: 8100000000", ShadowToast.getTextOfLatestToast());
        invite.findViewById(R.id.tv_email).performClick();
        // With the invitation refused, tapping e-mail must start nothing.
        assertNull(shadowOf(invite).getNextStartedActivity());
    }

    @Test
    public void checksTheAddressesSendsAndOpensTheList() throws Exception {
        InviteActivity invite = scheduled();
        String id = invite.getIntent().getStringExtra("id");
        invite.findViewById(R.id.tv_email).performClick();
        EmailActivity email = Backend.next(invite, EmailActivity.class);
        EditText to = email.findViewById(R.id.et_addressee);

        // Neither a bare name nor a list ending in one passes: Next leaves the text as typed, and
        // send only shows the error toast.
        for (String wrong : new String[] {"carol", "carol@mail.example,dave"}) {
            to.setText(wrong);
            to.onEditorAction(EditorInfo.IME_ACTION_NEXT);
            assertEquals(wrong, to.getText().toString());
            email.findViewById(R.id.tv_right).performClick();
            assertEquals(email.getString(R.string.email_error), ShadowToast.getTextOfLatestToast());
        }

        to.setText("carol@mail.example");
        to.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        // A valid address followed by Next gets a trailing comma, which is how the field builds
        // the comma-separated list for the second address appended next.
        assertEquals("carol@mail.example,", to.getText().toString());
        to.append("dave@mail.example");
        email.findViewById(R.id.tv_right).performClick();
        Backend.await("sent", () -> email.getString(R.string.send_success).equals(ShadowToast.getTextOfLatestToast()));
        // Reads server state only once no thread is left in the e-mail screen's inner classes, so
        // its send callback has finished.
        Backend.awaitNoThreadIn(EmailActivity.class);

        JSONArray outbox = Backend.state().getJSONArray("outbox");
        JSONObject mail = outbox.getJSONObject(outbox.length() - 1);
        assertEquals("[\"carol@mail.example\",\"dave@mail.example\"]", mail.getJSONArray("invitee").toString());
        // This test has no locale qualifier, so the mailed subject and body are in English.
        assertEquals("Invitation: Alice Admin's meeting", mail.getString("subject"));
        assertTrue(mail.getString("content").contains("Meeting number: " + id));
        assertEquals(MeetingListActivity.class.getName(),
                shadowOf(email).getNextStartedActivity().getComponent().getClassName());
        assertTrue(email.isFinishing());
        assertTrue(invite.isFinishing());
    }
}
