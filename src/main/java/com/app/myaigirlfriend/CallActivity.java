/*
 * Runs a simulated phone call screen: it checks the network and the intent extras, loads the photo
 * with Glide, and only when the image is ready shows the views and plays a ringing sound. After a
 * delay it plays one of three outcomes, chosen by the call count, then closes itself after a
 * second delay. The static cancel_call flag is shared between the hang-up button, onResume and the
 * delayed tasks. The four MediaPlayers are made in onCreate and released in onDestroy, so every
 * delayed task checks isDestroyed before touching them.
 */
package com.app.myaigirlfriend;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.ybq.android.spinkit.SpinKitView;

import de.hdodenhof.circleimageview.CircleImageView;

public class CallActivity extends AppCompatActivity {

    /**
     * Created in onCreate before any early finish, stopped together in close_call and released in
     * onDestroy.
     */
    private MediaPlayer start, busy, unavaliable, hello;
    private SpinKitView progress_call;
    /**
     * Static, so it outlives one screen; onResume sets it false, the hang-up button sets it true,
     * and the delayed outcome task returns early while it is true.
     */
    private static boolean cancel_call;
    /**
     * Taken from the extras and read by the delayed task to pick the outcome: 1 plays hello, any
     * other value below 5 plays the unavailable sound, and 5 or more plays busy; for example 3
     * gives the unavailable sound with the busy-number text.
     */
    private static int calls;
    private CircleImageView girlfriend_photo, call_cancel;
    private TextView girlfriend_name, call_info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);

        getWindow().setNavigationBarColor(ContextCompat.getColor(CallActivity.this,R.color.color_black));
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        hide_system_navigations();

        // back navigation is disabled while a call is shown
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {

            }
        });

        girlfriend_name = findViewById(R.id.txt_call_name);
        girlfriend_photo = findViewById(R.id.cimg_call_icon);
        call_cancel = findViewById(R.id.cimg_call_cancel);
        call_info = findViewById(R.id.txt_call_info);
        progress_call = findViewById(R.id.progress_call);

        // The players are created before the checks below can call finish, because onDestroy still
        // runs after an early finish and releases all four.
        start = MediaPlayer.create(CallActivity.this, R.raw.start);
        busy = MediaPlayer.create(CallActivity.this, R.raw.busy);
        unavaliable = MediaPlayer.create(CallActivity.this, R.raw.unavaliable);
        hello = MediaPlayer.create(CallActivity.this, R.raw.hello);

        // All views stay invisible until the photo has loaded; meanwhile only the spinner appears,
        // after its own delay.
        hide_show_navs(false);

        // Compares the whole display height in pixels with a resource value and shrinks both texts
        // on shorter screens.
        int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        if (screenHeight < getResources().getInteger(R.integer.screen_min_height)){
            girlfriend_name.setTextSize(20);
            call_info.setTextSize(18);
        }

        call_cancel.setOnClickListener(view -> {
            // Set before closing so the pending delayed task, if it fires, returns without
            // starting an outcome sound.
            cancel_call = true;
            close_call();
        });

        if (no_internet_connection()){
            finish();
            return;
        }

        Bundle extras = getIntent().getExtras();
        if (extras == null){
            finish();
            return;
        }

        int girlfriend_id = extras.getInt("id");
        // Bundle.getInt gives 0 for a missing key, so the zero checks below treat a missing id or
        // count as invalid input.
        calls = extras.getInt("calls");
        String cover_photo = extras.getString("photo");
        String name = extras.getString("name");

        if (girlfriend_id == 0 || calls == 0 || cover_photo == null || name == null){
            finish();
            return;
        }else {
            if (name.trim().equalsIgnoreCase("")){
                finish();
                return;
            }

            girlfriend_name.setText(name);

            if (!cover_photo.trim().equalsIgnoreCase("") && cover_photo.trim().contains("https://")) {

                Glide.with(getApplicationContext())
                        .load(cover_photo)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // A failed image load closes the screen before any sound has
                                // played; returning false leaves Glide's own error handling in
                                // place.
                                finish();
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                // A screen already gone has released its players.
                                if (isDestroyed()) return false;

                                // Ringing starts and the views appear only once the image is
                                // ready, so a slow load delays the whole call.
                                start.start();
                                call_info.setText(getString(R.string.call_start));

                                hide_show_navs(true);

                                //delay for call
                                new Handler(Looper.getMainLooper()).postDelayed(() -> {

                                    if (cancel_call || isDestroyed()){
                                        return;
                                    }

                                    // Ringing is stopped before the outcome sound so the two never
                                    // overlap.
                                    start.stop();

                                    if (calls == 1){
                                        hello.start();
                                        call_info.setText("");
                                        // Each branch schedules close_call after the
                                        // delay_time_6000 resource, which ends the call once the
                                        // outcome has played.
                                        new Handler(Looper.getMainLooper()).postDelayed(CallActivity.this::close_call,getResources().getInteger(R.integer.delay_time_6000));
                                    }else if(calls < 5){
                                        unavaliable.start();
                                        call_info.setText(getString(R.string.call_number_busy));
                                        new Handler(Looper.getMainLooper()).postDelayed(CallActivity.this::close_call,getResources().getInteger(R.integer.delay_time_6000));
                                    }else {
                                        busy.start();
                                        call_info.setText(getString(R.string.call_girl_busy));
                                        new Handler(Looper.getMainLooper()).postDelayed(CallActivity.this::close_call,getResources().getInteger(R.integer.delay_time_6000));
                                    }

                                }, getResources().getInteger(R.integer.delay_time_8000));

                                // Returning false lets Glide put the drawable into the image view
                                // itself.
                                return false;
                            }
                        })
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .dontAnimate()
                        .dontTransform()
                        .into(girlfriend_photo);


            }else {
                finish();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreate and before the delayed task fires, so a hang-up left over from an
        // earlier call cannot suppress this one.
        cancel_call = false;
    }

    @Override
    public void onDestroy() {
        // After release a player cannot be used again, which is why close_call and the delayed
        // tasks return early once isDestroyed is true.
        start.release();
        busy.release();
        unavaliable.release();
        hello.release();
        super.onDestroy();
    }

    private void hide_system_navigations() {
        // From API 30 the insets controller hides the navigation bar, which returns briefly on a
        // swipe; older versions use the sticky immersive flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(false);
            if (getWindow().getInsetsController() != null) {
                getWindow().getInsetsController().hide(WindowInsets.Type.navigationBars());
                getWindow().getInsetsController().setSystemBarsBehavior(
                        WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        }else {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * Called by the hang-up button and by each delayed close; it stops every player whether or not
     * it has started, then finishes.
     */
    public void close_call(){
        // The close posted for the end of a call can come after a hang-up has closed the screen.
        if (isDestroyed()) return;
        busy.stop();
        start.stop();
        hello.stop();
        unavaliable.stop();
        finish();
    }

    public void hide_show_navs(boolean status){

        // With false, the call views are hidden and the spinner appears after the delay_time_1000
        // resource; with true, everything, spinner included, appears at once.
        if (!status){
            girlfriend_name.setVisibility(View.INVISIBLE);
            girlfriend_photo.setVisibility(View.INVISIBLE);
            call_cancel.setVisibility(View.INVISIBLE);
            call_info.setVisibility(View.INVISIBLE);

            // If the photo loads before this delay ends, this post still fires but only sets the
            // spinner visible again, which matches the true branch.
            new Handler(Looper.getMainLooper()).postDelayed(() -> progress_call.setVisibility(View.VISIBLE), getResources().getInteger(R.integer.delay_time_1000));

        }else {
            girlfriend_name.setVisibility(View.VISIBLE);
            girlfriend_photo.setVisibility(View.VISIBLE);
            call_cancel.setVisibility(View.VISIBLE);
            call_info.setVisibility(View.VISIBLE);
            progress_call.setVisibility(View.VISIBLE);
        }
    }

    private boolean no_internet_connection(){
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Counts as offline when there is no active network or it is neither connected nor
        // connecting.
        if (info == null || !info.isConnectedOrConnecting()){
            return true;
        }else {
            return false;
        }
    }
}
