/*
 * Checks how MainActivity answers each bridge message: @Before relaunches it on emptied storage,
 * each test sends messages as the page would, then reads what followed from Robolectric shadows,
 * such as the script evaluated in the web view, toasts, started intents, notifications, window
 * flags and files under STORAGE. Because send idles the main looper, checks see finished work, and
 * because the ad classes in stubs call their listeners at once, ad tests can assert whole callback
 * sequences.
 */
package com.beldaro.beldaro;

import static com.beldaro.beldaro.LaunchExample.STORAGE;
import static com.beldaro.beldaro.LaunchExample.send;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Set anew before each test; tests that call listen also replace its beldaroWebView.
     */
    MainActivity activity;

    @Before
    public void launch() throws Exception {
        activity = LaunchExample.launch();
    }

    /**
     * Only the latest script, or null before any; use listen when a test needs every script in
     * order.
     */
    String heard() {
        return shadowOf(activity.beldaroWebView).getLastEvaluatedJavascript();
    }

    // 페이지가 듣는 자바스크립트를 모두 기록한다
    List<String> listen() {
        List<String> heard = new ArrayList<>();
        // The replacement's constructor registers its own beldaro bridge, so send still finds one.
        // It records scripts only if MainActivity reads beldaroWebView each time it talks to the
        // page, and it must be called before the messages of interest. The result callback is
        // never called.
        activity.beldaroWebView = new MyWebView(activity, null) {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
                heard.add(script);
            }
        };
        return heard;
    }

    ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void startLoadsTheWebAppMakesTheChannelAndHoldsTheWakeLockWhileResumed() {
        assertEquals("https://webapp.example?AndroidApplication=2", shadowOf(activity.beldaroWebView).getLastLoadedUrl());
        assertTrue(activity.beldaroWebView.getSettings().getJavaScriptEnabled());
        assertEquals(1, notifications().getNotificationChannels().size());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        activity.onPause();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void bridgeCallFromThePageThreadReachesWebMessageOnTheMainThread() throws Exception {
        MyWebView page = (MyWebView) shadowOf(activity.beldaroWebView).getJavascriptInterface("beldaro");
        // The bridge runs on its own thread as a page call would; nothing reaches the page until
        // the main looper idles, so the activity must hand the message to the main thread. 'test'
        // answers with para1 through android.beldaroToast.
        Thread bridge = new Thread(() -> page.sendMessage("test", "hello", null, null, null));
        bridge.start();
        bridge.join();
        assertNull(heard());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.beldaroToast('hello');", heard());
    }

    @Test
    public void toastShowsPara1() {
        send(activity, "toast", "안녕");
        assertEquals("안녕", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fullScreenModeHidesAndShowsTheBars() {
        // Masking with both bits ignores other UI flags: '1' must set both and FLAG_FULLSCREEN,
        // '0' must clear them all.
        int hidden = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        View decor = activity.getWindow().getDecorView();
        send(activity, "changeFullScreenMode", "1");
        assertEquals(hidden, decor.getSystemUiVisibility() & hidden);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        send(activity, "changeFullScreenMode", "0");
        assertEquals(0, decor.getSystemUiVisibility() & hidden);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void bannerViewsFillTheSlotThatTheModeOpensAndCloses() {
        send(activity, "setBannerAdUnitId", "banner-unit");
        // A banner unit id adds a second child to frameLayout.
        assertEquals(2, activity.frameLayout.getChildCount());
        send(activity, "loadAd", "배너");
        // The last argument is 0 on success; the empty-id test below gets 1, the invalid-request
        // code.
        assertEquals("android.adListener('배너','로드 성공',0)", heard());
        send(activity, "changeBannerAdMode", "1");
        // The mode shows up as frameLayout's height: WRAP_CONTENT for '1', 0 for '0'.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, activity.frameLayout.getLayoutParams().height);
        send(activity, "changeBannerAdMode", "0");
        assertEquals(0, activity.frameLayout.getLayoutParams().height);
    }

    @Test
    public void interstitialShowsOnlyWhenLoadedAndReloadsWhenClosed() {
        List<String> heard = listen();
        send(activity, "setInterstitialAdUnitId", "interstitial-unit");
        // A show before any load gives no script, so the list starts with the load; the reload's
        // success is heard before '닫힘', so the activity must start the reload before it reports
        // the close.
        send(activity, "showInterstitialAd");
        send(activity, "loadAd", "전면");
        send(activity, "showInterstitialAd");
        assertEquals(List.of("android.adListener('전면','로드 성공',0)", "android.adListener('전면','열림',0)",
                "android.adListener('전면','로드 성공',0)", "android.adListener('전면','닫힘',0)"), heard);
    }

    @Test
    public void rewardedVideoPaysTheRewardAndReloadsWhenClosed() {
        List<String> heard = listen();
        send(activity, "setRewardedVideoAdUnitId", "video-unit");
        // Again the early show is silent; one show then yields opened, started, completed, reward
        // and, after the reload, closed: seven scripts in all.
        send(activity, "showRewardedVideoAd");
        send(activity, "loadAd", "비디오");
        send(activity, "showRewardedVideoAd");
        assertEquals(List.of("android.adListener('비디오','로드 성공',0)", "android.adListener('비디오','열림',0)",
                "android.adListener('비디오','비디오 시작',0)", "android.adListener('비디오','비디오 완료',0)",
                "android.adListener('비디오','보상 지급',0)", "android.adListener('비디오','로드 성공',0)",
                "android.adListener('비디오','닫힘',0)"), heard);
    }

    @Test
    public void adWithAnEmptyUnitIdFailsToLoad() {
        // An empty unit id makes the load fail with code 1, which reaches the page as the third
        // argument.
        send(activity, "setInterstitialAdUnitId", "");
        send(activity, "loadAd", "전면");
        assertEquals("android.adListener('전면','로드 오류',1)", heard());
    }

    @Test
    public void goLinkOpensTheLink() {
        send(activity, "goLink", "https://example.com/a");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/a", intent.getDataString());
    }

    @Test
    public void downloadImage2SavesAPng() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // downloadImage2 takes bare Base64 with no data: prefix, saves STORAGE/beldaro/test.png
        // and works with no permission granted; the 3x2 bitmap must decode back 3 pixels wide.
        send(activity, "downloadImage2", Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
        Bitmap saved = BitmapFactory.decodeFile(STORAGE.resolve("beldaro/test.png").toString());
        assertEquals(3, saved.getWidth());
    }

    @Test
    public void downloadImageSavesTheFileAndNotifiesWithItsContentUri() throws Exception {
        // Granting first skips the permission request path tested further down.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        send(activity, "downloadImage", "data:image/png;base64,AAEC", "score");
        assertArrayEquals(new byte[]{0, 1, 2}, Files.readAllBytes(STORAGE.resolve("Download/score.png")));
        Notification n = notifications().getNotification("score", 0);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("content://com.beldaro.beldaro.com.beldaro.beldaro.provider/downloads/score.png", open.getDataString());
        assertEquals("image/*", open.getType());
        assertEquals("악보 이미지 다운로드가 완료되었습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadImageNameThatLeavesTheFolderFails() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Download/../x.png would land at STORAGE/x.png, so that file must be absent and the
        // failure toast shown.
        send(activity, "downloadImage", "data:image/png;base64,AAEC", "../x");
        assertEquals("알 수 없는 이유로 인해 이미지 다운로드에 실패하였습니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(STORAGE.toFile(), "x.png").exists());
    }

    @Test
    public void downloadImageWithoutPermissionAsksAndTellsThePageTheAnswer() {
        // Without the grant the message asks for WRITE_EXTERNAL_STORAGE; each answer to request
        // code 1 reaches the page as 1 for granted or 0 for denied.
        send(activity, "downloadImage", "data:image/png;base64,AAEC", "score");
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked);
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("android.requestPermissionListener('WRITE_EXTERNAL_STORAGE',1);", heard());
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("android.requestPermissionListener('WRITE_EXTERNAL_STORAGE',0);", heard());
    }

    @Test
    public void notifyPostsUnderTheGivenIdOrZero() {
        // para4 is the id: "7" posts under 7, while "x" is not a number and falls back to 0,
        // leaving two notifications.
        send(activity, "notify", "제목", "부제", "내용", "7");
        Notification n = notifications().getNotification(7);
        assertEquals("제목", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("부제", n.extras.getString(Notification.EXTRA_SUB_TEXT));
        assertEquals("내용", n.extras.getString(Notification.EXTRA_TEXT));
        send(activity, "notify", "제목", "부제", "내용", "x");
        assertEquals(2, notifications().size());
        assertEquals("제목", notifications().getNotification(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void getDeviceInfoTellsThePageTheDisplayAndBuild() {
        send(activity, "getDeviceInfo");
        String info = heard();
        // The script is the failure message, so a mismatch prints it; density comes first, SDK_INT
        // is followed by the quoted board, and the quoted serial is last.
        assertTrue(info, info.startsWith("android.deviceInfoListener(" + activity.getResources().getDisplayMetrics().density + ","));
        assertTrue(info, info.contains("," + Build.VERSION.SDK_INT + ",'" + Build.BOARD + "'"));
        assertTrue(info, info.endsWith(",'" + Build.SERIAL + "');"));
    }

    @Test
    public void firstBackPressShowsTheExitToast() {
        // true means the activity handled the key itself.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("뒤로가기 버튼을 한번 더 누르시면 잔잔이 종료됩니다.", ShadowToast.getTextOfLatestToast());
    }
}
