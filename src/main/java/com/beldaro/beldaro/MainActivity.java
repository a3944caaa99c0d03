/*
 * Hosts a full-window web view and acts as the native side of a string command channel. A command
 * kind with up to four string parameters enters through sendMessage, is posted to a main-thread
 * Handler, and webMessage dispatches on the kind to show toasts, toggle immersive full screen, set
 * up, load and show banner, interstitial and rewarded video ads, open links, save base64 images,
 * post notifications or report device metrics. Results go back to the page as evaluated JavaScript
 * calls on an android object, such as adListener, deviceInfoListener and
 * requestPermissionListener. Lifecycle callbacks hold a full wake lock while resumed and reapply
 * the full-screen flags when focus returns, using fullScreenModeChangeReason to tell self-caused
 * visibility changes from outside ones.
 */
package com.beldaro.beldaro;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MainActivity extends Activity {
    /**
     * Found in onCreate and used by every evaluateJavascript call, so commands that answer the
     * page need onCreate to have run.
     */
    MyWebView beldaroWebView;
    LinearLayout linearLayout;
    /**
     * Container for the banner AdViews; changeBannerAdMode switches its height between 0 (hidden)
     * and WRAP_CONTENT.
     */
    FrameLayout frameLayout;
    AdView bannerAdView1;
    /**
     * Only this second banner gets a listener and an ad unit id, and it is the view that a loadAd
     * command with the banner label loads.
     */
    AdView bannerAdView2;

    /**
     * Both ad objects stay null until their set...AdUnitId command runs, so loadAd and show
     * commands for that ad type must come after it.
     */
    private InterstitialAd mInterstitialAd;
    private RewardedVideoAd mRewardedVideoAd;

    /**
     * Holds the instance from the most recent onCreate.
     */
    static MainActivity activity;

    /**
     * Non-null only during the 2.5 second window after a first back press; attemptExit reads it to
     * decide between arming and exiting.
     */
    CountDownTimer appFinishTimer = null;
    /**
     * The desired full-screen state, set only by the changeFullScreenMode command and read by
     * changeFullScreenMode().
     */
    boolean isFullScreenMode = false;
    /**
     * Tag saying why the next system UI visibility change happens; the listener in onCreate clears
     * a known tag and reapplies the mode on an empty one.
     */
    String fullScreenModeChangeReason = "";

    /**
     * Mirrors whether the banner container is expanded, so a repeated command with the same value
     * skips the layout change.
     */
    boolean adMode = false;

    String bannerAdId;
    String interstitialAdId;
    /**
     * Unlike the other two ids, this one is not stored on the ad object; every rewarded load
     * passes it in, including the reload after close.
     */
    String rewardedVideoAdId;

    public void showToast(String text) {
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);

        toast.show();
    }

    /**
     * Starts from the current visibility bits so unrelated flags survive, always adds
     * IMMERSIVE_STICKY, then sets or clears HIDE_NAVIGATION and FULLSCREEN together with the
     * window FLAG_FULLSCREEN. Example: from 0 with isFullScreenMode true the result is
     * IMMERSIVE_STICKY|HIDE_NAVIGATION|FULLSCREEN; with it false only IMMERSIVE_STICKY remains.
     */
    public void changeFullScreenMode() {
        int newUiOptions = getWindow().getDecorView().getSystemUiVisibility();
        newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        if(isFullScreenMode) {
            newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else {
            newUiOptions &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            newUiOptions &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Applying the bits fires the visibility listener, which is why callers set
        // fullScreenModeChangeReason first.
        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
    }

    PowerManager mPm;
    /**
     * Created in onCreate, acquired in onResume and released in onPause, so the screen is held on
     * only while the activity is in the foreground.
     */
    PowerManager.WakeLock mWakeLock;

    /**
     * The no-argument Handler binds to the looper of the thread running field initialisation,
     * which is the main thread that constructs the activity, so webMessage runs where views may be
     * touched.
     */
    Handler myHandler = new MyHandler();

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The cast assumes the message came from sendMessage; any other message posted here
            // would throw ClassCastException.
            MyMessage m = (MyMessage)msg.obj;
            webMessage(m.kind, m.para1, m.para2, m.para3, m.para4);
        }
    }

    /**
     * Plain carrier for one command; fields may be null, but several webMessage branches call
     * para1.equals, so those kinds need a non-null para1.
     */
    public class MyMessage {
        String kind;
        String para1;
        String para2;
        String para3;
        String para4;

        MyMessage(String kind, String para1, String para2, String para3, String para4) {
            this.kind = kind;
            this.para1 = para1;
            this.para2 = para2;
            this.para3 = para3;
            this.para4 = para4;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        activity = this;

        linearLayout = findViewById(R.id.linearLayout);
        frameLayout = findViewById(R.id.frameLayout);

        // The ads SDK is initialised before any command can create AdViews or ad objects.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            // This channel id literal is repeated in the notify branch and in
            // createAndSaveFileFromBase64Url; the three must match or notifications on API 26+
            // have no channel.
            String channelId = "잔잔의 잔잔한 알림";
            String channelDescription = "잔잔 기타 코드악보에서 울리는 잔잔한 알림 소리입니다.\n어플 사용중일 때 특수한 상황에서만 발생하는 알람이니, 이 알림을 끄시지 않아도 됩니다 :)";

            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(channelDescription);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 100, 200});
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // A change caused by this code arrives with one of five known tags, which is just cleared.
        // An untagged change, such as the user swiping the bars in, sets the reapply tag and calls
        // changeFullScreenMode; the callback that this causes sees that tag and clears it, which
        // ends the loop. The == tests work because every value ever assigned is a literal from
        // this class, and identical literals are the same interned object.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            public void onSystemUiVisibilityChange(int visibility) {
                if(fullScreenModeChangeReason == "설정") {
                    fullScreenModeChangeReason = "";
                }
                else if(fullScreenModeChangeReason == "재조정") {
                    fullScreenModeChangeReason = "";
                }
                else if(fullScreenModeChangeReason == "복귀했으니 재조정") {
                    fullScreenModeChangeReason = "";
                }
                else if(fullScreenModeChangeReason == "포커스 잃었으니 재조정") {
                    fullScreenModeChangeReason = "";
                }
                else if(fullScreenModeChangeReason == "포커스 얻었으니 재조정") {
                    fullScreenModeChangeReason = "";
                }
                else {
                    fullScreenModeChangeReason = "재조정";
                    changeFullScreenMode();
                }
            }
        });

        mPm = (PowerManager) getSystemService(POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen and keyboard backlight on at full brightness.
        mWakeLock = mPm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "WakeAlways");

        beldaroWebView = findViewById(R.id.beldaroWebView);
        beldaroWebView.loadUrl("https://webapp.example?AndroidApplication=2");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Only gaining focus reapplies; the tag makes the listener absorb the visibility change
        // that this reapply causes.
        if (hasFocus) {
            fullScreenModeChangeReason = "포커스 얻었으니 재조정";
            changeFullScreenMode();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Acquired without a timeout, so the release in onPause is its only counterpart.
        mWakeLock.acquire();

        // Only sets the tag without reapplying, so the first visibility change after returning
        // counts as self-caused and is cleared; the reapply comes from onWindowFocusChanged.
        fullScreenModeChangeReason = "복귀했으니 재조정";
    }
    @Override
    public void onPause() {
        super.onPause();

        // The isHeld guard avoids releasing a lock that is not held, which throws.
        if(mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    /**
     * The first call arms a 2500 ms timer whose interval is longer than its duration, so it only
     * serves to null the field in onFinish; a second call inside that window ends the process.
     * Example: presses at 0 s and 1.8 s exit; presses at 0 s and 3 s just re-arm.
     */
    public void attemptExit() {
        if (appFinishTimer == null) {
            appFinishTimer = new CountDownTimer(2500, Integer.MAX_VALUE) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    appFinishTimer = null;
                }
            }.start();

            showToast("뒤로가기 버튼을 한번 더 누르시면 잔잔이 종료됩니다.");
        }
        else {
            System.exit(0);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down counts, so holding back does not count as the second press;
        // returning true consumes it, so the default finish never runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            attemptExit();

            return true;
        }
        else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Can be called from any thread; the Handler moves the work to the main thread before
     * webMessage runs.
     */
    public void sendMessage(String kind, String para1, String para2, String para3, String para4){
        Message msg = new Message();
        msg.obj = new MyMessage(kind, para1, para2, para3, para4);

        myHandler.sendMessage(msg);
    }

    /**
     * Unknown kinds fall through every branch and do nothing; kind itself must be non-null.
     */
    public void webMessage(String kind, String para1, String para2, String para3, String para4) {
        if(kind.equals("toast")) {
            showToast(para1);
        }
        else if(kind.equals("changeFullScreenMode")) {
            // The tag goes first so that the visibility callback fired by changeFullScreenMode is
            // absorbed; para1 "1" turns full screen on and any other value turns it off.
            fullScreenModeChangeReason = "설정";

            if(para1.equals("1")) {
                isFullScreenMode = true;
            }
            else {
                isFullScreenMode = false;
            }

            changeFullScreenMode();
        }
        else if(kind.equals("setBannerAdUnitId")) {
            // Each call creates and adds two new banner views, so repeated calls stack more views
            // in the container.
            bannerAdId = para1;

            // 배너 애드뷰1
            bannerAdView1 = new AdView(this);
            bannerAdView1.setAdSize(AdSize.SMART_BANNER);

            frameLayout.addView(bannerAdView1);

            // 배너 애드뷰2
            bannerAdView2 = new AdView(this);
            bannerAdView2.setAdSize(AdSize.SMART_BANNER);

            frameLayout.addView(bannerAdView2);
            bannerAdView2.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Banner events go to the page with the label "배너", the same label the loadAd
                    // command expects.
                    sendAdInfoToWebView("배너","로드 성공",0);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    sendAdInfoToWebView("배너","로드 오류",errorCode);
                }

                @Override
                public void onAdOpened() {
                    // Code to be executed when an ad opens an overlay that
                    // covers the screen.
                    sendAdInfoToWebView("배너","열림",0);
                }

                @Override
                public void onAdLeftApplication() {
                    // Code to be executed when the user has left the app.
                    sendAdInfoToWebView("배너","어플 떠남",0);
                }

                @Override
                public void onAdClosed() {
                    // Code to be executed when the user is about to return
                    // to the app after tapping on an ad.
                    sendAdInfoToWebView("배너","닫힘",0);
                }
            });

            // The id is set after the view is added and has its listener, and the view shows
            // nothing until a loadAd command loads it.
            bannerAdView2.setAdUnitId(bannerAdId);
        }
        else if(kind.equals("setInterstitialAdUnitId")) {
            interstitialAdId = para1;

            // 전면 애드뷰
            mInterstitialAd = new InterstitialAd(this);

            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    sendAdInfoToWebView("전면","로드 성공",0);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    sendAdInfoToWebView("전면","로드 오류",errorCode);
                }

                @Override
                public void onAdOpened() {
                    // Code to be executed when an ad opens an overlay that
                    // covers the screen.
                    sendAdInfoToWebView("전면","열림",0);
                }

                @Override
                public void onAdLeftApplication() {
                    // Code to be executed when the user has left the app.
                    sendAdInfoToWebView("전면","어플 떠남",0);
                }

                @Override
                public void onAdClosed() {
                    // Code to be executed when the interstitial ad is closed.
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());

                    sendAdInfoToWebView("전면","닫힘",0);
                }
            });

            mInterstitialAd.setAdUnitId(interstitialAdId);
        }
        else if(kind.equals("setRewardedVideoAdUnitId")) {
            rewardedVideoAdId = para1;

            // 비디오 애드뷰
            mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);

            mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                    sendAdInfoToWebView("비디오","로드 성공",0);
                }

                @Override
                public void onRewardedVideoAdOpened() {
                    // Code to be executed when the ad is displayed.
                    sendAdInfoToWebView("비디오","열림",0);
                }

                @Override
                public void onRewardedVideoStarted() {
                    // Code that will be executed when the video starts playing.
                    sendAdInfoToWebView("비디오","비디오 시작",0);
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    // Code to be executed when the ad is closed.
                    mRewardedVideoAd.loadAd(rewardedVideoAdId,
                            new AdRequest.Builder().build());

                    sendAdInfoToWebView("비디오","닫힘",0);
                }

                @Override
                public void onRewarded(RewardItem reward) {
                    // Code to be executed when the user has watched a video and been rewarded for watching.
                    sendAdInfoToWebView("비디오","보상 지급",0);
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {
                    // Code to be executed when the user has left the app.
                    sendAdInfoToWebView("비디오","어플 떠남",0);
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int errorCode) {
                    // Code to be executed when an ad request fails.
                    sendAdInfoToWebView("비디오","로드 오류",errorCode);
                }

                @Override
                public void onRewardedVideoCompleted() {
                    // Code to be executed when the user has completed video.
                    sendAdInfoToWebView("비디오","비디오 완료",0);
                }
            });
        }
        else if(kind.equals("loadAd")) {
            // Dispatches on the same three labels that sendAdInfoToWebView reports; any other
            // label does nothing.
            if(para1.equals("배너")) {
                bannerAdView2.loadAd(new AdRequest.Builder().build());
            }
            else if(para1.equals("전면")) {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
            else if(para1.equals("비디오")) {
                mRewardedVideoAd.loadAd(rewardedVideoAdId,
                        new AdRequest.Builder().build());
            }
        }
        else if(kind.equals("changeBannerAdMode")) {
            // "1" expands the container to WRAP_CONTENT and any other value collapses it to height
            // 0; the cast needs the container's parent to be a LinearLayout.
            if(para1.equals("1")) {
                if(!adMode) {
                    adMode = true;

                    // 광고 나오는 뷰 설정
                    LinearLayout.LayoutParams frameLayoutParams = (LinearLayout.LayoutParams)frameLayout.getLayoutParams();
                    frameLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    frameLayout.setLayoutParams(frameLayoutParams);
                }
            }
            else {
                if(adMode) {
                    adMode = false;

                    // 광고 나오는 뷰 설정
                    LinearLayout.LayoutParams frameLayoutParams = (LinearLayout.LayoutParams)frameLayout.getLayoutParams();
                    frameLayoutParams.height = 0;
                    frameLayout.setLayoutParams(frameLayoutParams);
                }
            }
        }
        else if(kind.equals("showInterstitialAd")) {
            // Shows only if loaded and otherwise does nothing; the page learns readiness from the
            // load-success event.
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        }
        else if(kind.equals("showRewardedVideoAd")) {
            if (mRewardedVideoAd.isLoaded()) {
                mRewardedVideoAd.show();
            }
        }
        else if(kind.equals("goLink")) {
            // Opens para1 in whatever app handles ACTION_VIEW for it; when none exists, the
            // exception message is shown as a toast.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(para1));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                showToast(e.getMessage());
            }
        }
        else if(kind.equals("downloadImage2")) {
            try {
                // Here para1 is raw base64 with no data-URL prefix. A decode error throws
                // IllegalArgumentException, and an undecodable image leaves bitmap null, so
                // compress throws; both reach the outer catch and show a toast.
                byte[] encodeByte = Base64.decode(para1, Base64.DEFAULT);

                Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);

                String extStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
                String folder_name = "/" + "beldaro" + "/";
                String file_name = "test" + ".png";
                // Fixed folder and file name under the external storage root, so each call
                // overwrites the same test.png.
                String string_path = extStorage + folder_name;

                //그림파일로 만들기
                try {
                    File file_path;
                    file_path = new File(string_path);

                    if(!file_path.isDirectory()) {
                        file_path.mkdirs();
                    }

                    FileOutputStream out = new FileOutputStream(string_path + file_name);

                    try {
                        // Quality 100 is ignored for lossless PNG; the finally closes the stream
                        // even if compress throws.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    } finally {
                        out.close();
                    }

                } catch(FileNotFoundException exception) {
                    Log.e("FileNotFoundException", exception.getMessage());
                    showToast(exception.getMessage());

                } catch(IOException exception) {
                    Log.e("IOException", exception.getMessage());
                    showToast(exception.getMessage());
                }


            }
            catch(Exception e) {
                showToast(e.getMessage());
            }
        }
        else if(kind.equals("downloadImage")) {
            // On API 23+ without the permission it only asks, with request code 1, and saves
            // nothing; the page hears the answer through onRequestPermissionsResult and must send
            // the command again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    createAndSaveFileFromBase64Url(para1, para2);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
            }
            else {
                createAndSaveFileFromBase64Url(para1, para2);
            }
        }
        else if(kind.equals("notify")) {
            try {
                // para1 is the title, para2 the subtext and para3 the body; any failure while
                // building or posting is swallowed.
                Notification.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String channelId = "잔잔의 잔잔한 알림";

                    builder = new Notification.Builder(this, channelId);
                }
                else {
                    builder = new Notification.Builder(this);
                }

                Notification n = builder
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(para1)
                        .setSubText(para2)
                        .setContentText(para3)
                        .setAutoCancel(true)
                        .build();

                // para4 picks the notification id, and the same id replaces an earlier
                // notification. Example: "7" gives id 7, while "abc" or null fails to parse and
                // leaves 0.
                int id = 0;

                try {
                    id = Integer.parseInt(para4);
                }
                catch(Exception e) {

                }

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(id, n);
            }
            catch(Exception e) {

            }
        }
        else if(kind.equals("getDeviceInfo")) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();

            // Builds one JavaScript call: numeric display metrics and SDK_INT first, unquoted,
            // then the Build strings in single quotes, in a fixed order that the page's
            // deviceInfoListener must expect.
            String params = "android.deviceInfoListener(" + metrics.density + "," + metrics.densityDpi;
            params += "," + metrics.widthPixels + "," + metrics.heightPixels + "," + metrics.scaledDensity;
            params += "," + metrics.xdpi + "," + metrics.ydpi;
            params += "," + Build.VERSION.SDK_INT;
            params += ",'" + Build.BOARD + "'";
            params += ",'" + Build.BOOTLOADER  + "'";
            params += ",'" + Build.BRAND + "'";
            params += ",'" + Build.DEVICE + "'";
            params += ",'" + Build.DISPLAY + "'";
            params += ",'" + Build.FINGERPRINT + "'";
            params += ",'" + Build.HARDWARE + "'";
            params += ",'" + Build.HOST + "'";
            params += ",'" + Build.ID + "'";
            params += ",'" + Build.MANUFACTURER + "'";
            params += ",'" + Build.MODEL + "'";
            params += ",'" + Build.PRODUCT + "'";
            params += ",'" + Build.TAGS + "'";
            params += ",'" + Build.TIME + "'";
            params += ",'" + Build.TYPE + "'";
            params += ",'" + Build.UNKNOWN + "'";
            params += ",'" + Build.USER + "'";
            params += ",'" + Build.CPU_ABI + "'";
            params += ",'" + Build.CPU_ABI2 + "'";
            params += ",'" + Build.RADIO + "'";
            params += ",'" + Build.SERIAL + "'";
            params += ");";

            beldaroWebView.evaluateJavascript(params, null);
        }
        else if(kind.equals("test")) {
            // Echoes para1 back to the page's beldaroToast inside single quotes.
            String params = "android.beldaroToast('" + para1 + "');";
            beldaroWebView.evaluateJavascript(params, null);
        }
    }

    /**
     * Takes a data URL and a base name. For "data:image/png;base64,AAAA" with "song", filetype is
     * "png" (between the first "/" and the first ";"), type is "image" (between the first ":" and
     * the first "/"), the payload is "AAAA", and the file is Downloads/song.png. A URL without
     * these separators makes substring throw and falls to the generic failure toast.
     */
    public void createAndSaveFileFromBase64Url(String url, String fileName) {
        try {
            File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            String filetype = url.substring(url.indexOf("/") + 1, url.indexOf(";"));
            final String filename = fileName + "." + filetype;
            File file = new File(path, filename);

            // Rejects names that resolve outside Downloads, for example "../x". The IOException is
            // thrown outside the inner try, so the outer catch shows the generic message, not the
            // IO one.
            if (!file.getCanonicalPath().startsWith(path.getCanonicalPath() + File.separator)) {
                throw new IOException("Invalid file name: " + filename);
            }

            if (!path.exists()) {
                path.mkdirs();
            }

            // createNewFile runs only when the file is missing; the FileOutputStream below
            // truncates an existing file either way.
            if (!file.exists()) {
                file.createNewFile();
            }

            String base64EncodedString = url.substring(url.indexOf(",") + 1);

            try {
                // A bad payload throws IllegalArgumentException, which the inner IOException catch
                // does not take, so it reaches the outer catch.
                byte[] decodedBytes = Base64.decode(base64EncodedString, Base64.DEFAULT);

                OutputStream os = new FileOutputStream(file);

                try {
                    os.write(decodedBytes);
                } finally {
                    os.close();
                }

                // The scan is asynchronous and its callback only logs; the notification and toast
                // below do not wait for it.
                MediaScannerConnection.scanFile(this,
                        new String[] { file.toString() }, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                Log.i("ExternalStorage", "Scanned " + path + ":");
                                Log.i("ExternalStorage", "-> uri=" + uri);
                            }
                        });
                
                final String type = url.substring(url.indexOf(":") + 1, url.indexOf("/"));
                final Intent intent = new Intent();
                
                intent.setAction(Intent.ACTION_VIEW);
                // The authority is built from the package name and must match a FileProvider
                // registered for this package, or getUriForFile throws.
                Uri data = FileProvider.getUriForFile(this, getApplicationContext().getPackageName()+".com.beldaro.beldaro.provider", file);
                intent.setDataAndType(data, type + "/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                PendingIntent pendingIntent = PendingIntent.getActivity(this,0, intent, 0);

                Notification.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String channelId = "잔잔의 잔잔한 알림";

                    builder = new Notification.Builder(this, channelId);
                }
                else {
                    builder = new Notification.Builder(this);
                }

                Notification n = builder.setSmallIcon(R.mipmap.ic_launcher)
                        .setContentText("이미지 다운로드가 완료되었습니다.")
                        .setContentTitle(filename)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .build();

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // The tag is the base name with id 0, so each distinct name gets its own
                // notification and saving the same name again replaces it.
                notificationManager.notify(fileName, 0, n);

                showToast("악보 이미지 다운로드가 완료되었습니다.");
            }
            catch (IOException e) {
                showToast("파일 입출력 에러로 인해 이미지 다운로드에 실패하였습니다.");
            }
        }
        catch(Exception e) {
            showToast("알 수 없는 이유로 인해 이미지 다운로드에 실패하였습니다.");
        }
    }

    /**
     * Reports only when the first permission is WRITE_EXTERNAL_STORAGE, sending 1 if granted and 0
     * otherwise, for example requestPermissionListener('WRITE_EXTERNAL_STORAGE',1); the request
     * code is not checked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(permissions.length > 0 && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                int hasPermission = 0;

                if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    hasPermission = 1;
                }

                String params = "android.requestPermissionListener('WRITE_EXTERNAL_STORAGE'," + hasPermission + ");";

                beldaroWebView.evaluateJavascript(params, null);
            }
        }
    }

    /**
     * Formats one event call. Example: ("전면","로드 오류",3) becomes android.adListener('전면','로드
     * 오류',3), with error code 0 for events that are not errors.
     */
    public void sendAdInfoToWebView(String kind, String state, int errorCode) {
        String params = "android.adListener('" + kind + "','" + state + "'," + errorCode + ")";

        beldaroWebView.evaluateJavascript(params, null);
    }
}
