/*
 * Runs a one-screen timing game: a dot rotates toward a randomly placed target, and the player
 * must tap in the short window after it arrives to clear one lock and send it on to the next
 * target. Taps on tiklamaalani drive everything through chains of animation listeners. The boolean
 * fields form a state machine that the touch handler, those listeners, YeniYer and yeniGetir all
 * read and write. Clearing every lock of a level saves the next level with a check value, then
 * slides the board out and back in. An early tap or a missed window ends the round, and the next
 * tap restarts it.
 */
package tr.drarolix.kilitac;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Random;

public class MainActivity extends Activity {

    /**
     * Preference keys for the saved level, its check value and the sound setting.
     */
    String kayitLevel = "Level";
    String kayitSifreliLevel = "Dinamik";
    String sesVarmi = "Ses";

    ImageView nokta;
    ImageView yer;
    /**
     * Current level number, which is also how many locks that level starts with.
     */
    int dusulecek = 1;
    int yeniyer = 0;
    int eskiyer = 0;
    /**
     * Locks left in the running round; after a reset it is kept one above the number shown (see
     * the restart branch).
     */
    int kalankilitsayisi = 0;
    FrameLayout genel;
    /**
     * True while a target has already been placed for the coming tap, so the next tap must not
     * call YeniYer again.
     */
    boolean ilkacilma = true;
    /**
     * Direction flag flipped by YeniYer on every call; true means the last move went in the
     * negative direction.
     */
    boolean yonkontrol = false;
    /**
     * True while a tap counts as a hit: during the overshoot window after the dot arrives, and
     * right after a reset.
     */
    boolean dogrutiklama = false;
    /**
     * True while a round is in play; false after a loss, so the next tap takes the restart branch.
     */
    boolean oldumu = true;
    boolean erkentiklama = false;
    boolean surebitti = false;
    TextView seviye;
    TextView kalankilit;
    /**
     * True during the level-end slide, and makes the touch handler ignore every tap until
     * yeniGetir finishes.
     */
    boolean basarili = false;
    RelativeLayout tiklamaalani;
    ImageView hatali;
    /**
     * Shared by the dot's rotations and the board's shake, so it holds whichever animation was
     * started last.
     */
    RotateAnimation anim;
    boolean ses = true;
    Bitmap source;
    ImageView sesres;
    SharedPreferences prefs;
    MediaPlayer normal, bolumsonu, hata, bitti;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        prefs = getSharedPreferences("tr.example.kilitac", MODE_PRIVATE);
        int level = prefs.getInt(kayitLevel, 1);
        int sifreliint = prefs.getInt(kayitSifreliLevel, 1);
        // Check value paired with the saved level, e.g. level 3 gives 3 * 362 = 1086 and 1086 % 32
        // = 30.
        int karsilastir = level * 362 % 32;
        ses = prefs.getBoolean(sesVarmi, true);

        Typeface type = Typeface.createFromAsset(getAssets(), "fonts/font.otf");
        Typeface typesayi = Typeface.createFromAsset(getAssets(), "fonts/sayi.ttf");


        AdView adView = this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B0840750D35904CDB7E2492DCB84F915")
                .build();
        adView.loadAd(adRequest);

        // A saved level whose check value does not match is dropped in favour of level 1; the
        // toast is skipped when the saved level was already 1.
        if (karsilastir == sifreliint)
            dusulecek = level;
        else {
            dusulecek = 1;
            if (level != 1)
                Toast.makeText(MainActivity.this, "Lütfen kayıtlarla oynamayın. Şimdi baştan başlamalısın!", Toast.LENGTH_LONG).show();
            level = 1;
        }
        // At first launch anim is still null, so the first tap only starts the dot and does not
        // take a lock off this count.
        kalankilitsayisi = dusulecek;

        // Each player is created once, reused, and released in onDestroy. seekTo(0) before start
        // makes a repeat play from the beginning.
        normal = MediaPlayer.create(MainActivity.this, R.raw.flop);
        bolumsonu = MediaPlayer.create(MainActivity.this, R.raw.diling);
        hata = MediaPlayer.create(MainActivity.this, R.raw.dingding);
        bitti = MediaPlayer.create(MainActivity.this, R.raw.buzz);

        nokta = findViewById(R.id.imageView);
        yer = findViewById(R.id.imageView2);
        hatali = findViewById(R.id.imageView4);
        sesres = findViewById(R.id.sesres);
        tiklamaalani = findViewById(R.id.tiklamaalani);
        genel = findViewById(R.id.genel);
        kalankilit = findViewById(R.id.textView);
        kalankilit.setTypeface(typesayi);
        seviye = findViewById(R.id.seviye);
        seviye.setTypeface(type);

        seviye.setText("Seviye: " + level);
        kalankilit.setText("" + kalankilitsayisi);
        source = BitmapFactory.decodeResource(this.getResources(), R.drawable.yer);

        // Shows the icon that matches the sound setting loaded from preferences.
        if (ses) {
            sesres.setImageResource(R.drawable.ses);
        } else {
            sesres.setImageResource(R.drawable.sesyok);
        }
        // Places the first target; ilkacilma is still true, so the first tap moves toward this
        // target instead of picking another.
        YeniYer();

        sesres.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ses) {
                    sesres.setImageResource(R.drawable.sesyok);
                    prefs.edit().putBoolean(sesVarmi, false).apply();
                    ses = false;
                } else {
                    sesres.setImageResource(R.drawable.ses);
                    prefs.edit().putBoolean(sesVarmi, true).apply();
                    ses = true;
                }
            }
        });

        tiklamaalani.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN is handled; every event is consumed by the final return true.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!basarili) {
                        if (!surebitti) {
                            // Either a round is live or a tap currently counts as a hit; otherwise
                            // the round is lost and this tap restarts it.
                            if (oldumu || dogrutiklama) {
                                // Stops the dot where it is before deciding whether this tap hit
                                // or missed.
                                nokta.clearAnimation();
                                // anim is null only before the very first tap of the activity.
                                if (anim != null) {
                                    // The interrupted animation's listener is dropped, so its end
                                    // callback no longer runs the overshoot or the missed-window
                                    // loss.
                                    anim.setAnimationListener(null);
                                    // A hit: the dot has arrived and the overshoot window is open,
                                    // or the round has just been reset.
                                    if (dogrutiklama || basarili) {
                                        kalankilitsayisi--;
                                        kalankilit.setText("" + kalankilitsayisi);
                                        tiklamaalani.setBackgroundColor(Color.rgb(0, 150, 136));
                                        kalankilit.setTextColor(Color.WHITE);
                                        hatali.setVisibility(View.INVISIBLE);
                                        if (ses) {
                                            normal.seekTo(0);
                                            normal.start();
                                        }
                                        // Every lock of the level is cleared.
                                        if (kalankilitsayisi <= 0) {
                                            //kalan kilit sayısı 0 olduğunda yapılan işlemler (bölüm sonu)
                                            prefs.edit().putInt(kayitLevel, dusulecek + 1).apply();
                                            prefs.edit().putInt(kayitSifreliLevel, (dusulecek + 1) * 362 % 32).apply();
                                            // After these two lines kalankilitsayisi equals the
                                            // new dusulecek; yeniGetir adds one more when the
                                            // slide ends.
                                            kalankilitsayisi = dusulecek + 1;
                                            dusulecek++;
                                            hatali.setVisibility(View.VISIBLE);
                                            if (ses) {
                                                bolumsonu.seekTo(0);
                                                bolumsonu.start();
                                            }
                                            dogrutiklama = false;
                                            oldumu = false;
                                            surebitti = false;
                                            tiklamaalani.setBackgroundColor(Color.rgb(255, 42, 150));
                                            // Blocks all taps until the slide in yeniGetir resets
                                            // the round.
                                            basarili = true;
                                            kalankilit.setText(""+dusulecek);
                                            yeniGetir(genel);

                                            return true;
                                        }
                                    } else {
                                        //oyun bitti
                                        tiklamaalani.setBackgroundColor(Color.rgb(178, 35, 52));
                                        kalankilit.setTextColor(Color.BLACK);
                                        oldumu = false;
                                        hatali.setVisibility(View.VISIBLE);
                                        if (ses) {
                                            hata.seekTo(0);
                                            hata.start();
                                        }
                                        dogrutiklama = false;
                                        // Shakes the whole board in three 25 ms steps (0 to 20, 20
                                        // to -20, -20 to 0), each started from the previous step's
                                        // end callback.
                                        anim = new RotateAnimation(0, 20,
                                                Animation.RELATIVE_TO_SELF, 0.5f,
                                                Animation.RELATIVE_TO_SELF, 0.5f);

                                        anim.setInterpolator(new LinearInterpolator());
                                        anim.setRepeatCount(0);
                                        anim.setDuration(25);
                                        anim.setFillAfter(true);
                                        genel.setAnimation(anim);
                                        genel.startAnimation(anim);

                                        anim.setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                anim = new RotateAnimation(20, -20,
                                                        Animation.RELATIVE_TO_SELF, 0.5f,
                                                        Animation.RELATIVE_TO_SELF, 0.5f);

                                                anim.setInterpolator(new LinearInterpolator());
                                                anim.setRepeatCount(0);
                                                anim.setDuration(25);
                                                anim.setFillAfter(true);
                                                genel.setAnimation(anim);
                                                genel.startAnimation(anim);
                                                anim.setAnimationListener(new Animation.AnimationListener() {
                                                    @Override
                                                    public void onAnimationStart(Animation animation) {

                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animation animation) {
                                                        anim = new RotateAnimation(-20, 0,
                                                                Animation.RELATIVE_TO_SELF, 0.5f,
                                                                Animation.RELATIVE_TO_SELF, 0.5f);

                                                        anim.setInterpolator(new LinearInterpolator());
                                                        anim.setRepeatCount(0);
                                                        anim.setDuration(25);
                                                        anim.setFillAfter(true);
                                                        genel.setAnimation(anim);
                                                        genel.startAnimation(anim);
                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animation animation) {

                                                    }
                                                });
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {

                                            }
                                        });
                                        // No new rotation after a loss. The next tap restarts.
                                        return true;
                                    }
                                }
                                // Starts the next move of the dot; from here on a tap is early
                                // until the dot arrives.
                                dogrutiklama = false;
                                int animationzamani;
                                // Right after a reset or at first launch the target is already
                                // placed, so only later taps pick a new one.
                                if (!ilkacilma) {
                                    YeniYer();
                                }
                                ilkacilma = false;
                                // Duration is the turn in degrees times a per-level factor, e.g. a
                                // 100 degree turn takes 2000 ms at level 1 and 1000 ms from level
                                // 5 on.
                                if (dusulecek == 1)
                                    animationzamani = (int) AciFarkiMutlak(eskiyer, yeniyer) * 20;
                                else if (dusulecek == 2)
                                    animationzamani = (int) AciFarkiMutlak(eskiyer, yeniyer) * 18;
                                else if (dusulecek == 3)
                                    animationzamani = (int) AciFarkiMutlak(eskiyer, yeniyer) * 15;
                                else if (dusulecek == 4)
                                    animationzamani = (int) AciFarkiMutlak(eskiyer, yeniyer) * 12;
                                else
                                    animationzamani = (int) AciFarkiMutlak(eskiyer, yeniyer) * 10;


                                // eskiyer and yeniyer come from YeniYer, so the dot turns from the
                                // old target to the new one.
                                anim = new RotateAnimation(eskiyer, yeniyer,
                                        Animation.RELATIVE_TO_SELF, 0.5f,
                                        Animation.RELATIVE_TO_SELF, 0.5f);

                                anim.setInterpolator(new LinearInterpolator());
                                anim.setRepeatCount(0);
                                anim.setDuration(animationzamani);
                                anim.setFillAfter(true);
                                nokta.setAnimation(anim);
                                nokta.startAnimation(anim);

                                anim.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        // The dot has reached the target; a tap from now until the
                                        // overshoot ends counts as a hit.
                                        dogrutiklama = true;
                                        // Overshoots 5 degrees in the same direction as the move
                                        // that just ended, over 150 ms, which is the tap window.
                                        if (yonkontrol)
                                            anim = new RotateAnimation(yeniyer, yeniyer - 5,
                                                    Animation.RELATIVE_TO_SELF, 0.5f,
                                                    Animation.RELATIVE_TO_SELF, 0.5f);
                                        else
                                            anim = new RotateAnimation(yeniyer, yeniyer + 5,
                                                    Animation.RELATIVE_TO_SELF, 0.5f,
                                                    Animation.RELATIVE_TO_SELF, 0.5f);
                                        anim.setInterpolator(new LinearInterpolator());
                                        anim.setRepeatCount(0);
                                        anim.setDuration(150);
                                        anim.setFillAfter(true);
                                        nokta.setAnimation(anim);
                                        nokta.startAnimation(anim);

                                        anim.setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                // The overshoot ran out with no tap, so the round is
                                                // lost.
                                                if (!basarili) {
                                                    dogrutiklama = false;
                                                    tiklamaalani.setBackgroundColor(Color.rgb(178, 35, 52));
                                                    kalankilit.setTextColor(Color.BLACK);
                                                    oldumu = false;
                                                    surebitti = false;
                                                    if (ses) {
                                                        bitti.seekTo(0);
                                                        bitti.start();
                                                    }
                                                    // Shake on the board: two repeats in reverse mode
                                                    // give three 25 ms swings, and fill-after is off so
                                                    // the board ends unrotated.
                                                    anim = new RotateAnimation(20, -20,
                                                            Animation.RELATIVE_TO_SELF, 0.5f,
                                                            Animation.RELATIVE_TO_SELF, 0.5f);

                                                    anim.setInterpolator(new LinearInterpolator());
                                                    anim.setRepeatCount(2);
                                                    anim.setRepeatMode(Animation.REVERSE);
                                                    anim.setDuration(25);
                                                    anim.setFillAfter(false);
                                                    genel.setAnimation(anim);
                                                    genel.startAnimation(anim);
                                                }
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {

                                            }
                                        });
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                            } else {
                                // oyun bittikten sonraki dokunuş bölümü yeniden başlatır
                                anim = new RotateAnimation(yeniyer, 0,
                                        Animation.RELATIVE_TO_SELF, 0.5f,
                                        Animation.RELATIVE_TO_SELF, 0.5f);

                                anim.setInterpolator(new LinearInterpolator());
                                anim.setRepeatCount(0);
                                anim.setDuration(10);
                                anim.setFillAfter(true);
                                nokta.setAnimation(anim);
                                nokta.startAnimation(anim);
                                yeniyer = 0;
                                eskiyer = 0;
                                // During the level-end slide the background keeps its level-end
                                // colour.
                                if (!basarili) {
                                    tiklamaalani.setBackgroundColor(Color.rgb(0, 150, 136));
                                }
                                kalankilit.setTextColor(Color.WHITE);
                                YeniYer();
                                oldumu = true;
                                ilkacilma = true;
                                dogrutiklama = true;
                                // One above the shown count because the next tap goes through the
                                // hit branch and takes one off before the dot moves, e.g. level 3
                                // stores 4, shows 3, and the first tap leaves 3.
                                kalankilitsayisi = dusulecek + 1;
                                kalankilit.setText("" + (kalankilitsayisi - 1));
                            }
                        }
                    }
                }

                return true;
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the four players created in onCreate.
        normal.release();
        bolumsonu.release();
        hata.release();
        bitti.release();
    }


    /**
     * Picks the next target angle, moves the target marker there, and keeps the previous target in
     * eskiyer for the dot's next rotation.
     */
    public void YeniYer() {
        // Java's % keeps the sign, so a negative angle stays negative, e.g. -400 % 360 = -40.
        eskiyer = yeniyer % 360;
        int min = 30;

        Random r = new Random();
        r.setSeed(new Random().nextInt(123456789));
        // nextInt(149) gives 0 to 148, so each move turns 30 to 178 degrees.
        int RandomNum = r.nextInt(149) + min;

        // Alternates direction on every call, so targets swing back and forth instead of drifting
        // one way.
        if (yonkontrol) {
            yeniyer = eskiyer + RandomNum;
            yonkontrol = false;
            yer.setRotation(yeniyer);
        } else {
            yeniyer = eskiyer - RandomNum;
            yonkontrol = true;
            yer.setRotation(yeniyer);
        }
    }

    /**
     * Smallest angle between two angles in degrees, e.g. 10 and 350 give 180 - |180 - 340| = 20;
     * for the 30 to 178 degree moves of YeniYer it equals the move itself.
     */
    public static double AciFarkiMutlak(double angle1, double angle2) {
        return 180 - Math.abs(180 - Math.abs(angle1 - angle2));
    }

    private void yeniGetir(final View view) {
        // Screen width in pixels; the extra 400 carries the board fully past the right edge.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        final int width = size.x + 400;

        kalankilit.setVisibility(View.INVISIBLE);
        hatali.setVisibility(View.VISIBLE);

        // Slides the board out to the right over 300 ms while the lock count is hidden and hatali
        // is shown.
        TranslateAnimation anim = new TranslateAnimation(0, width, 0, 0);
        anim.setDuration(300);
        anim.setFillAfter(true);
        view.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // width - 400 is the screen width, so the board comes back in from the right edge.
                TranslateAnimation anim = new TranslateAnimation(width-400, 0, 0, 0);
                anim.setDuration(300);
                anim.setFillAfter(true);
                view.startAnimation(anim);
                kalankilit.setVisibility(View.VISIBLE);
                hatali.setVisibility(View.INVISIBLE);

                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Sets up a fresh round of the new level the same way the restart branch
                        // does, and clears basarili so taps are accepted again.
                        yeniyer = 0;
                        eskiyer = 0;
                        tiklamaalani.setBackgroundColor(Color.rgb(0, 150, 136));
                        YeniYer();
                        oldumu = true;
                        ilkacilma = true;
                        dogrutiklama = true;
                        basarili = false;
                        // kalankilitsayisi equals dusulecek here, so it becomes dusulecek + 1 and
                        // both labels show the new level, e.g. 4 after finishing level 3.
                        kalankilitsayisi++;
                        kalankilit.setText("" + (kalankilitsayisi-1));
                        seviye.setText("Seviye: "+(kalankilitsayisi-1));

                        }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

}
