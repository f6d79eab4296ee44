/*
 * Shows an advert page in a WebView and awards points once the viewer has stayed for a set number
 * of seconds. onCreate reads id, url, title and time from the intent and asks the server for the
 * advert detail. It then starts a countdown whose ticks rewrite the remaining-seconds label and
 * whose end requests the award. Server replies reach the static AdvertisementHandler and are told
 * apart by message what: 2 is the detail reply, where an already-watched advert shows a notice and
 * stops the countdown, and 1 is the award reply, which updates the stored balance, shows a dialog
 * and plays a sound. The handler reaches the activity only through the static INSTANCE, and
 * params() reads the static id, so onCreate sets both before sending any request.
 */
package evrofen.com.redstar.activity;

import android.app.Dialog;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import evrofen.com.redstar.R;
import evrofen.com.redstar.application.MyApplication;
import evrofen.com.redstar.control.GetPoint;
import evrofen.com.redstar.util.DialogUtil;
import evrofen.com.redstar.util.HttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告详情页
 *
 */
public class AdvertDetilsActivity extends SlideFinishActivity {
    private View back, notice;
    private WebView wb;
    private WebSettings websetting;
    private String url;//链接
    private String title;//页面标题
    private Dialog dialog;
    private ImageView backward, forward, refresh;
    /**
     * Silhouettes of the arrow icons in opaque light gray, shown while history allows no move in
     * that direction; built once in onCreate and reused on every history change.
     */
    private Bitmap grayForward, grayBackward;
    private View share;
    private TextView countdown, tv, point, advert_point;
    /**
     * The handler class is static and cannot reach the activity's fields directly, so it reads
     * views, time and showNotice through this reference, which onCreate sets.
     */
    private static AdvertDetilsActivity INSTANCE;//单例：留给Handler使用
    private CountDownTimer cd;
    /**
     * Countdown length in seconds, taken from the intent with 60 as the default.
     */
    private int time;

    private Thread timeThread = new Thread() {
        @Override
        public void run() {
            Message msg = new Message();
            msg.what = 3;
            for (int i = 0; i < time; i++) {
                try {
                    sleep(1000);
                    msg.arg1 = i;
                    handler.sendMessage(msg);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Prepared once in onCreate and started by the award branch of the handler each time points
     * are granted.
     */
    private static MediaPlayer player;

    private AdvertisementHandler handler = new AdvertisementHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, before any request is sent that names this activity or whose reply the
        // handler routes back to it.
        INSTANCE = this;

        player = new MediaPlayer();
        try {
            // The sound is packed inside the app's assets, so it is read through a descriptor plus
            // its start offset and length rather than a file path.
            AssetFileDescriptor sound = getAssets().openFd("sounds/receive_gold.mp3");
            player.setDataSource(sound.getFileDescriptor(), sound.getStartOffset(), sound.getLength());
            sound.close();
            // Prepared synchronously here so a later start() can play at once; if opening or
            // preparing throws, the error is only printed and the player stays unprepared.
            player.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }

        setContentView(R.layout.advert_detils);
        id = getIntent().getStringExtra("id");
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        time = getIntent().getIntExtra("time", 60);

        // Requests the advert detail; the reply arrives as message what 2, whose watched flag
        // decides whether the countdown keeps running.
        HttpUtils.getResultToHandler(this, "advert", "detail", params(), handler, 2);

        // Decoded before setViews, which puts these gray bitmaps on the arrows straight away.
        grayForward = getAlphaBitmap(
                BitmapFactory.decodeResource(getResources(), R.drawable.turn_right),
                0xFFCCCCCC);
        grayBackward = getAlphaBitmap(
                BitmapFactory.decodeResource(getResources(), R.drawable.turn_left),
                0xFFCCCCCC);
        // setViews finds the views that setListeners attaches handlers to, so this order must
        // hold.
        setViews();
        setListeners();

        // Runs time seconds with a one-second tick; with time 60, a tick with 59,400 ms left shows
        // 59 because the division truncates.
        cd = new CountDownTimer(time * 1000, 1000l) {
            @Override
            public void onTick(long l) {
                count((int) (l / 1000));
            }

            @Override
            public void onFinish() {
                countdown.setVisibility(View.INVISIBLE);
                // Time is up: the label is hidden and the award is requested, its reply handled as
                // message what 1.
                HttpUtils.getResultToHandler(AdvertDetilsActivity.INSTANCE, "advert", "award", params(), handler, 1);
            }
        };
        cd.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onFinish from asking for an award after the page has been left.
        cd.cancel();
    }

    /**
     * Static because the static params() reads it; it holds the id of the advert last opened.
     */
    private static String id;

    //初始化界面内容
    private void setViews() {
        back = findViewById(R.id.advert_detils_back);
        notice = findViewById(R.id.ad_notice);
        countdown = (TextView) findViewById(R.id.ad_countdown);

        // Shows the full starting count before the first tick arrives.
        count(time);

        point = (TextView) findViewById(R.id.discount_detils_price2);
        // Shows the balance already held in the shared user bean; the award reply later overwrites
        // it.
        point.setText(MyApplication.bean.point);
        wb = (WebView) findViewById(R.id.advert_detils_wb);
        forward = (ImageView) findViewById(R.id.advert_detils_right);
        forward.setImageBitmap(grayForward);
        backward = (ImageView) findViewById(R.id.advert_detils_left);
        backward.setImageBitmap(grayBackward);
        refresh = (ImageView) findViewById(R.id.advert_detils_turn);

        wb.loadUrl(url);
        websetting = wb.getSettings();
        websetting.setJavaScriptEnabled(true);
        websetting.setDomStorageEnabled(true);
        websetting.setUseWideViewPort(true);
        websetting.setLoadWithOverviewMode(true);
        wb.setVerticalScrollBarEnabled(false);
        wb.setHorizontalScrollBarEnabled(false);

        WebViewClient client = new WebViewClient() {
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                // Each page that enters the history, or is gone back or forward to, refreshes the
                // arrows: full colour when history allows that direction, gray otherwise.
                if (wb.canGoBack())
                    backward.setImageResource(R.drawable.turn_left);
                else
                    backward.setImageBitmap(grayBackward);
                if (wb.canGoForward())
                    forward.setImageResource(R.drawable.turn_right);
                else
                    forward.setImageBitmap(grayForward);
                super.doUpdateVisitedHistory(view, url, isReload);
            }
        };


        // The loading dialog stays up until the chrome client reports progress 100.
        dialog = DialogUtil.createLoadingDialog(this, "正在努力加载");
        dialog.show();
        wb.setWebViewClient(client);
    }

    private void setListeners() {
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        wb.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (100 == newProgress) {
                    // Each load, including ones started by refresh, closes the dialog only on
                    // reaching full progress.
                    dialog.dismiss();
                }
            }

        });
        forward.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (wb.canGoForward())
                    wb.goForward();


            }
        });
        backward.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (wb.canGoBack())
                    wb.goBack();
            }
        });
        refresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Besides reloading the page, refresh passes the balance view to GetPoint, then
                // shows the loading dialog again until the reload reaches 100.
                GetPoint.get(AdvertDetilsActivity.this, point);

                wb.reload();
                dialog.show();
            }
        });

    }

    /**
     * Used when the server says this advert was already watched: the notice is shown, the label is
     * hidden and the timer is cancelled, so onFinish never asks for an award.
     */
    private void showNotice() {
        notice.setVisibility(View.VISIBLE);
        countdown.setVisibility(View.INVISIBLE);

        cd.cancel();
        // The notice stays fully visible for 1.5 s, then fades over 0.5 s; the listener hides it
        // at the end because an AlphaAnimation alone does not keep the faded state.
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(500);
        fadeOut.setStartOffset(1500);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                notice.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        notice.startAnimation(fadeOut);
    }

    /**
     * Colours the digits from index 3, just past the three-character prefix; with time 60 the text
     * has 11 characters, so the span runs from 3 to 6 and covers "60" plus the space after it.
     */
    private void count(int time) {
        SpannableStringBuilder builder = new SpannableStringBuilder("剩余 " + time + " 秒获得积分");
        builder.setSpan(new ForegroundColorSpan(0xffe52e5e), 3, builder.length() - 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        countdown.setText(builder);
    }

    private static class AdvertisementHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // Message what 0 sends the same award request that the countdown's end sends.
                HttpUtils.getResultToHandler(AdvertDetilsActivity.INSTANCE, "advert", "award", params(), this, 1);
            } else if (msg.what == 1) {
                try {

                    JSONObject jo = new JSONObject(msg.obj.toString());

                    // The status is compared case-insensitively, so "OK" and "ok" are both
                    // accepted.
                    if (jo.getString("status").toLowerCase().equals("ok")) {

                        JSONObject jresult = jo.getJSONObject("data");

                        String changePoint = jresult.getString("change_point");
                        // A change_point of "0" means no points were granted, so nothing is
                        // updated and no dialog or sound is given.
                        if (!changePoint.equals("0")) {

                            String point = jresult.getString("point");
                            // The new total is written to the shared bean, shown on screen and
                            // saved, so other screens see the same balance.
                            MyApplication.bean.point = point;
                            INSTANCE.point.setText(MyApplication.bean.point);
                            MyApplication.saveUser();
                            // Shows the granted amount with a plus sign, for example "+10".
                            Dialog notice = DialogUtil.addPoint(INSTANCE, "观看广告", "+" + changePoint, 5000l);
                            notice.show();
                            player.start();
                        }


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 2) {
                try {
                    JSONObject jo = new JSONObject(msg.obj.toString());
                    if (jo.getString("status").toLowerCase().equals("ok")) {
                        JSONObject data = jo.getJSONObject("data");
                        // A watched value of "1" marks the advert as already seen, which ends the
                        // countdown early through showNotice.
                        if (data.getString("watched").equals("1")) {
                            INSTANCE.showNotice();
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (msg.what == 3) {
                // arg1 counts elapsed seconds from 0, so with time 60 and arg1 0 the label shows
                // 59; once the result reaches 0 the label is hidden.
                int time = INSTANCE.time - msg.arg1 - 1;
                if (time > 0)
                    INSTANCE.count(time);
                else {
                    INSTANCE.countdown.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Every request sends the current city, the advert id and the user's token; the list is built
     * anew on each call.
     */
    private static List<NameValuePair> params() {
        List<NameValuePair> list = new ArrayList<NameValuePair>();

        list.add(new BasicNameValuePair("city_id", MyApplication.cityId));
        list.add(new BasicNameValuePair("id", id));
        list.add(new BasicNameValuePair("token", MyApplication.bean.token));
        return list;
    }

    /**
     * Draws only the alpha channel of the source in mColor, giving a same-sized silhouette: opaque
     * pixels take the colour and transparent ones stay clear.
     */
    public static Bitmap getAlphaBitmap(Bitmap mBitmap, int mColor) {
        //创建和原图同样大小的图片
        Bitmap mAlphaBitmap = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        //创建画布
        Canvas mCanvas = new Canvas(mAlphaBitmap);
        //创建画笔
        Paint mPaint = new Paint();
        mPaint.setColor(mColor);
        //获取Alpha图片
        Bitmap alphaBitmap = mBitmap.extractAlpha();
        //绘制Alpha图片
        mCanvas.drawBitmap(alphaBitmap, 0, 0, mPaint);
        return mAlphaBitmap;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The Umeng analytics calls in onResume and onPause are paired so the time spent on this
        // page is recorded.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
