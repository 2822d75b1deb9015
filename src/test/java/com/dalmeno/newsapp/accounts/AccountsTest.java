/*
 * Drives the account screens end to end under Robolectric against the local test server started by
 * BackendRule. It covers password and SMS login, registration by phone and by mail, password
 * reset, profile editing, the video settings and logout. Helpers open each next screen from the
 * intent the previous one started, type into fields and click by view id, and BackendRule.waitFor
 * idles the main looper until the server's reply has been handled. Assertions check the server's
 * recorded state, the "user_info" and "setting" preferences, DataHub, UserInfo and the local user
 * table read through DBManager.
 */
package com.dalmeno.newsapp.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalmeno.newsapp.BackendRule;
import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.activity.AutoVideoActivity;
import com.dalmeno.newsapp.activity.FindPwdActivity;
import com.dalmeno.newsapp.activity.FinishPersonalInfoActivity;
import com.dalmeno.newsapp.activity.LoginActivity;
import com.dalmeno.newsapp.activity.LoginByPhoneActivity;
import com.dalmeno.newsapp.activity.RegisterActivity;
import com.dalmeno.newsapp.activity.RegisterMailActivity;
import com.dalmeno.newsapp.activity.SelectPicActivity;
import com.dalmeno.newsapp.activity.SettingActivity;
import com.dalmeno.newsapp.activity.VideoNoticeActivity;
import com.dalmeno.newsapp.bean.UserInfo;
import com.dalmeno.newsapp.core.NewsApi;
import com.dalmeno.newsapp.dao.UserEntity;
import com.dalmeno.newsapp.picker.WheelView;
import com.dalmeno.newsapp.standin.NewsServer;
import com.dalmeno.newsapp.util.DataHub;
import com.midelix.ydyl.greendao.gen.DBManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The account screens, opened as the app opens them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    @Rule public BackendRule backend = new BackendRule();

    /**
     * Taken when the test instance is built; Robolectric creates a new application per test, so
     * this always matches the one BackendRule configured.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Without this reset, queryUser would read the database opened on an earlier test's
     * application, and assertions on the first user row would see stale rows.
     */
    @Before
    public void freshDatabase() {
        // DBManager keeps the first Context it was given; each test has a new application.
        ReflectionHelpers.setStaticField(DBManager.class, "mInstance", null);
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so its views are laid
     * out and clicks reach their listeners.
     */
    private static <T extends Activity> T open(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /**
     * Consumes the intent the previous screen started and fails unless it targets the expected
     * class; opening from that exact intent carries its extras, such as the prefilled phone, as in
     * the app.
     */
    private static <T extends Activity> T openNext(Activity from, Class<T> c) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), next.getComponent().getClassName());
        return open(c, next);
    }

    /**
     * The id must belong to a TextView or subclass such as EditText, otherwise the cast throws.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * performClick runs the click listener synchronously; any network reply still needs
     * BackendRule.waitFor to arrive.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Mode 0 is MODE_PRIVATE, the same file the app writes the token and phone to.
     */
    private SharedPreferences userPrefs() {
        return ctx.getSharedPreferences("user_info", 0);
    }

    /**
     * Starts from a bare activity: with nobody logged in, checkLoginStatus must return false and
     * start LoginActivity, which the helper then opens. It returns once LoginActivity finishes, or
     * fails after waitFor's ten seconds.
     */
    private LoginActivity login(String phone, String password) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(NewsApi.getInstance(host).checkLoginStatus(host));
        LoginActivity login = openNext(host, LoginActivity.class);
        type(login, R.id.login_phone_edittext, phone);
        type(login, R.id.login_pwd_edittext, password);
        click(login, R.id.login_login_btn);
        BackendRule.waitFor(login::isFinishing);
        return login;
    }

    @Test
    public void passwordLoginKeepsTheUserAndReportsBack() {
        // Seeded users all share the password 123456, so this logs in the second seeded account.
        LoginActivity login = login("13800000002", "123456");
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        String token = userPrefs().getString("token", "");
        assertNotEquals("", token);
        assertEquals(token, DataHub.Instance().getToken());
        assertEquals("13800000002", userPrefs().getString("phone", ""));
        // Only the token and phone are kept in preferences; the password must never be stored
        // there.
        assertNull(userPrefs().getString("password", null));
        assertEquals("2", UserInfo.getUserInfo().getId());
        // Login also stores the user locally; the first row of the user table must be this
        // account.
        assertEquals("13800000002", DBManager.getInstance(ctx).queryUser().get(0).getUserPhone());
    }

    @Test
    public void emptyOrShortPasswordIsRefusedBeforeAnyCall() {
        // The server's token count before the attempt; an unchanged count at the end proves no
        // login request reached the server.
        int tokens = backend.server().tokens.size();
        LoginActivity login = open(LoginActivity.class, new Intent(ctx, LoginActivity.class));
        type(login, R.id.login_phone_edittext, "13800000002");
        // Phone filled in but password left empty, which the screen rejects with its empty-field
        // message.
        click(login, R.id.login_login_btn);
        assertEquals("账号或密码不能为空", ShadowToast.getTextOfLatestToast());
        // Five characters is below the 6 to 16 range that the message names, so this is refused
        // before any call.
        type(login, R.id.login_pwd_edittext, "12345");
        click(login, R.id.login_login_btn);
        assertEquals("密码长度必须是6-16位", ShadowToast.getTextOfLatestToast());
        // Runs any pending main-thread work so the check that the loading mask stayed hidden is
        // not made too early.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, login.findViewById(R.id.login_mask).getVisibility());
        assertEquals(tokens, backend.server().tokens.size());
        assertFalse(login.isFinishing());
        assertEquals("", DataHub.Instance().getToken());
    }

    @Test
    public void smsLoginCountsDownAndLogsIn() {
        String phone = "13800000003";
        LoginActivity login = open(LoginActivity.class, new Intent(ctx, LoginActivity.class));
        click(login, R.id.login_login_by_account);
        LoginByPhoneActivity sms = openNext(login, LoginByPhoneActivity.class);
        type(sms, R.id.login_by_phone_phone_edittext, phone);
        TextView send = sms.findViewById(R.id.login_by_phone_send_msg_btn);
        send.performClick();
        // The send button is disabled only after the code request has been handled, so waiting on
        // it also waits for the server's reply.
        BackendRule.waitFor(() -> !send.isEnabled());
        assertTrue(send.getText().toString().endsWith("秒后重新获取"));
        // Advances the main looper's fake clock by 61 seconds, past the whole countdown, without
        // real waiting; afterwards the button must be enabled with its original label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(send.isEnabled());
        assertEquals("获取验证码", send.getText().toString());

        // The server remembers the last code it sent to each phone, so the test can type the real
        // one.
        type(sms, R.id.login_by_phone_code_edittext, backend.server().getSmsCode(phone));
        click(sms, R.id.login_by_phone_login_btn);
        BackendRule.waitFor(sms::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(sms).getResultCode());
        assertEquals(DataHub.Instance().getToken(), userPrefs().getString("token", "-"));
        assertEquals("3", DBManager.getInstance(ctx).queryUser().get(0).getUserId());
    }

    @Test
    public void wrongSmsCodeFailsWithTheServersReason() {
        String phone = "13800000003";
        LoginByPhoneActivity sms = open(LoginByPhoneActivity.class, new Intent(ctx, LoginByPhoneActivity.class));
        type(sms, R.id.login_by_phone_phone_edittext, phone);
        click(sms, R.id.login_by_phone_send_msg_btn);
        BackendRule.waitFor(() -> backend.server().getSmsCode(phone) != null);
        // Chooses a six-digit code that cannot equal the one actually sent.
        String wrong = backend.server().getSmsCode(phone).equals("000000") ? "111111" : "000000";
        type(sms, R.id.login_by_phone_code_edittext, wrong);
        click(sms, R.id.login_by_phone_login_btn);
        // The toast carries the server's own "msg" after the screen's failure prefix, as passed
        // through ICInternetEngine's onError.
        BackendRule.waitFor(() -> "登录失败：验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(sms.isFinishing());
        assertEquals("", DataHub.Instance().getToken());
    }

    @Test
    public void unregisteredPhoneRegistersThenCompletesTheProfile() {
        String phone = "13912345678";
        LoginByPhoneActivity sms = open(LoginByPhoneActivity.class, new Intent(ctx, LoginByPhoneActivity.class));
        type(sms, R.id.login_by_phone_phone_edittext, phone);
        click(sms, R.id.login_by_phone_send_msg_btn);
        // For a number the server does not know, sending the code closes the SMS screen and starts
        // registration instead.
        BackendRule.waitFor(sms::isFinishing);
        RegisterActivity register = openNext(sms, RegisterActivity.class);
        // The phone typed on the SMS screen arrives prefilled through the intent extra.
        assertEquals(phone, ((TextView) register.findViewById(R.id.register_phone_edittext)).getText().toString());
        click(register, R.id.register_send_msg_btn);
        BackendRule.waitFor(() -> backend.server().getSmsCode(phone) != null);
        type(register, R.id.register_code_edittext, backend.server().getSmsCode(phone));
        type(register, R.id.register_pwd_edittext, "abcdef");
        click(register, R.id.register_register_btn);
        // Peeks without consuming, so the intent can then be taken with getNextStartedActivity and
        // inspected.
        BackendRule.waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
        Intent profile = shadowOf(register).getNextStartedActivity();
        assertEquals(FinishPersonalInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertTrue(profile.getBooleanExtra("isNewModify", false));
        NewsServer.User user = backend.server().findUserByPhone(phone);
        // The server keeps the password exactly as typed, and the new user's id is also the local
        // table's first row.
        assertEquals("abcdef", user.password);
        assertEquals(user.id, DBManager.getInstance(ctx).queryUser().get(0).getUserId());
        assertEquals(DataHub.Instance().getToken(), userPrefs().getString("token", "-"));
    }

    @Test
    public void mailRegistrationOpensTheProfile() {
        // An empty phone extra opens registration with no number prefilled.
        RegisterActivity register = open(RegisterActivity.class, new Intent(ctx, RegisterActivity.class).putExtra("phone_num", ""));
        click(register, R.id.register_mail_btn);
        RegisterMailActivity mail = openNext(register, RegisterMailActivity.class);
        type(mail, R.id.register_mail_phone_edittext, "reader@example.com");
        type(mail, R.id.register_mail_pwd_edittext, "abcdef");
        click(mail, R.id.register_mail_register_btn);
        // Mail registration needs no code: one click, then the profile screen must be started
        // flagged as a new profile.
        BackendRule.waitFor(() -> shadowOf(mail).peekNextStartedActivity() != null);
        assertTrue(shadowOf(mail).peekNextStartedActivity().getBooleanExtra("isNewModify", false));
        openNext(mail, FinishPersonalInfoActivity.class);
        // The address lands in preferences and in the local table, and a non-empty token shows
        // that registration also logged the user in.
        assertEquals("reader@example.com", userPrefs().getString("email", ""));
        assertEquals("reader@example.com", DBManager.getInstance(ctx).queryUser().get(0).getUserEmail());
        assertNotEquals("", DataHub.Instance().getToken());
    }

    @Test
    public void resetPasswordThenLogInWithTheNewOne() {
        String phone = "13800000004";
        LoginActivity login = open(LoginActivity.class, new Intent(ctx, LoginActivity.class));
        click(login, R.id.login_find_pwd);
        FindPwdActivity find = openNext(login, FindPwdActivity.class);
        type(find, R.id.find_pwd_phone_edittext, phone);
        click(find, R.id.find_pwd_send_msg_btn);
        BackendRule.waitFor(() -> backend.server().getSmsCode(phone) != null);
        type(find, R.id.find_pwd_code_edittext, backend.server().getSmsCode(phone));
        type(find, R.id.find_pwd_pwd_edittext, "654321");
        click(find, R.id.find_pwd_register_btn);
        BackendRule.waitFor(find::isFinishing);
        assertEquals("修改密码成功！", ShadowToast.getTextOfLatestToast());
        // login() first asserts that checkLoginStatus is false, so this also proves the reset
        // itself did not log anyone in before the new password is used.
        assertTrue(login(phone, "654321").isFinishing());
        assertEquals("4", UserInfo.getUserInfo().getId());
    }

    /**
     * Depth-first walk that collects the view itself and every descendant of the given type.
     */
    private static <T extends View> void collect(View v, Class<T> c, List<T> out) {
        if (c.isInstance(v)) out.add(c.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), c, out);
        }
    }

    @Test
    public void profileIsSentAndShownAfterwards() throws Exception {
        login("13800000002", "123456");
        FinishPersonalInfoActivity info = open(FinishPersonalInfoActivity.class, new Intent(ctx, FinishPersonalInfoActivity.class));
        // Waits until the city list has loaded into the private field options1Items; picking
        // before that would find empty wheels. Renaming the field breaks this lookup.
        BackendRule.waitFor(() -> !((List<?>) ReflectionHelpers.getField(info, "options1Items")).isEmpty());

        // the avatar, from the system picker through SelectPicActivity
        click(info, R.id.finish_personal_info_header);
        // The avatar screen starts the system picker; the test answers that request with the file
        // URI of a 40 by 40 PNG it writes to the cache directory.
        SelectPicActivity pick = openNext(info, SelectPicActivity.class);
        File png = new File(ctx.getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(pick).receiveResult(shadowOf(pick).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        // The picker screen's result is handed back to the profile screen by hand, as if it had
        // returned from that screen.
        shadowOf(info).receiveResult(new Intent(ctx, SelectPicActivity.class), Activity.RESULT_OK, shadowOf(pick).getResultIntent());

        type(info, R.id.finish_personal_info_nickname_text, "读者");
        type(info, R.id.finish_personal_info_signature_text, "每天看新闻");
        click(info, R.id.finish_personal_info_sex_text);
        // Selects the second entry of the sex dialog; the server must then record sex as "0" and
        // the reopened screen must show the matching label.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        pickLastCity(info);
        String area = ((TextView) info.findViewById(R.id.finish_personal_info_location_text)).getText().toString();
        assertFalse(area.isEmpty());

        click(info, R.id.finish_personal_info_finish_btn);
        BackendRule.waitFor(info::isFinishing);
        NewsServer.User user = backend.server().findUserByPhone("13800000002");
        assertEquals("读者", user.name);
        assertEquals("0", user.sex);
        assertEquals("每天看新闻", user.intro);
        // The shown location only has to end with the server's area name, so the label may carry
        // text before the city.
        assertTrue(area.endsWith(user.areaName));
        // The avatar was uploaded as a multipart file, and the server stores it under a path
        // starting with "/avatar/".
        assertTrue(user.avatar.startsWith("/avatar/"));
        assertEquals("读者", UserInfo.getUserInfo().getNickname());

        // A second screen opened fresh must show everything that was saved, loaded without any
        // local edits.
        FinishPersonalInfoActivity again = open(FinishPersonalInfoActivity.class, new Intent(ctx, FinishPersonalInfoActivity.class));
        assertEquals("读者", ((TextView) again.findViewById(R.id.finish_personal_info_nickname_text)).getText().toString());
        assertEquals("女", ((TextView) again.findViewById(R.id.finish_personal_info_sex_text)).getText().toString());
        assertEquals(area, ((TextView) again.findViewById(R.id.finish_personal_info_location_text)).getText().toString());
        assertEquals("每天看新闻", ((TextView) again.findViewById(R.id.finish_personal_info_signature_text)).getText().toString());
        click(again, R.id.finish_personal_info_finish_btn);        // saved again without picking: the area stays
        BackendRule.waitFor(again::isFinishing);
        // Saving again without touching the picker must leave the area unchanged in the local
        // table.
        assertEquals(area, DBManager.getInstance(ctx).queryUser().get(0).getUserLocation());
    }

    /**
     * Opens the location dialog, moves its second wheel to the last entry, leaving the first as it
     * is, and presses the confirm button.
     */
    private static void pickLastCity(Activity info) {
        click(info, R.id.finish_personal_info_location_text);
        Dialog picker = ShadowDialog.getLatestDialog();
        List<WheelView> wheels = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), WheelView.class, wheels);
        // Math.max keeps the index at 0 when the wheel is empty, as happens when the city list
        // never loaded.
        wheels.get(1).setCurrentItem(Math.max(0, wheels.get(1).getItemsCount() - 1));
        List<Button> buttons = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), Button.class, buttons);
        // Clicks every button labelled with the confirm text in the dialog's view tree.
        for (Button b : buttons) if (b.getText().toString().equals("确定")) b.performClick();
    }

    @Test
    public void locationPickedWithoutTheCityListLeavesTheProfileOpen() {
        // Nothing listens on port 1 of the loopback address, so the city request fails with the
        // network error and the lists stay empty.
        ctx.getSharedPreferences("setting", 0).edit().putString("server_url", "http://127.0.0.1:1").commit();  // GetCity fails
        FinishPersonalInfoActivity info = open(FinishPersonalInfoActivity.class, new Intent(ctx, FinishPersonalInfoActivity.class));
        pickLastCity(info);
        // Confirming with no city list must neither crash nor fill in a location.
        assertEquals("", ((TextView) info.findViewById(R.id.finish_personal_info_location_text)).getText().toString());
    }

    @Test
    public void settingsKeepTheVideoChoicesAndLogOutUndoesTheLogIn() {
        // Logged in first, so the settings screen shows the logout entry that the end of the test
        // uses.
        login("13800000002", "123456");
        SettingActivity settings = open(SettingActivity.class, new Intent(ctx, SettingActivity.class));
        click(settings, R.id.setting_auto_play);
        AutoVideoActivity auto = openNext(settings, AutoVideoActivity.class);
        click(auto, R.id.video_auto_wifi);
        // Each choice must be written both to the "setting" preferences and to DataHub, and the
        // chosen row's check mark must become visible.
        assertEquals("1", ctx.getSharedPreferences("setting", 0).getString("auto_play", ""));
        assertEquals("1", DataHub.Instance().getAuto_play());
        assertEquals(View.VISIBLE, auto.findViewById(R.id.video_auto_wifi_click).getVisibility());
        click(settings, R.id.setting_play_notice);
        VideoNoticeActivity notice = openNext(settings, VideoNoticeActivity.class);
        click(notice, R.id.video_notice_never);
        assertEquals("1", ctx.getSharedPreferences("setting", 0).getString("play_notice", ""));
        assertEquals("1", DataHub.Instance().getPlay_notice());

        // Logout must undo everything the login stored: the token in preferences and DataHub,
        // UserInfo's id and the local user row. It must also finish the settings screen.
        click(settings, R.id.setting_logout);
        assertTrue(settings.isFinishing());
        assertNull(userPrefs().getString("token", null));
        assertEquals("", DataHub.Instance().getToken());
        assertNull(UserInfo.getUserInfo().getId());
        assertTrue(DBManager.getInstance(ctx).queryUser().isEmpty());
        assertFalse(NewsApi.getInstance(ctx).checkLoginStatus(ctx));
        // A settings screen opened after logout must hide the logout entry.
        assertEquals(View.GONE, open(SettingActivity.class, new Intent(ctx, SettingActivity.class))
                .findViewById(R.id.setting_logout).getVisibility());
    }
}
