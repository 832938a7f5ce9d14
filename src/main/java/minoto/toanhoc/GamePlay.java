/*
 * Runs a timed four-choice quiz whose questions come from one of five database nodes, picked at
 * random. A child listener streams the node's children into cauHoiArrayList as CauHoi objects, and
 * question i is drawn with a 60-second countdown. Tapping a choice opens a confirmation;
 * confirming stops the clock and, after a delay, checks the choice against getDapan. A correct
 * answer raises i and moves on; a wrong answer or a timeout opens the game-over dialog. When i
 * reaches n, the win dialog stores the player's name and time under "User" and offers a replay or
 * a fresh random set.
 */
package minoto.toanhoc;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

public class GamePlay extends AppCompatActivity {
    /**
     * i is the index of the question on screen and n is the number of questions received so far; a
     * correct answer raises i, so i == n means every loaded question has been answered.
     */
    int i=0,n;
    TextView txtNhap,txtTime,txtSo,txtNoiDung,txtA,txtB,txtC,txtD;
    ImageView imageView;
    MediaPlayer mediaPlayerSai,mediaPlayerDung,mediaPlayerWin;
    CountDownTimer countDownTimer;
    private DatabaseReference mDatabase;
    ChildEventListener mSendEventListner;
    /**
     * The node name the current listener is attached to, kept so that the same child path can be
     * used later to detach it.
     */
    String mData;
    ArrayList<CauHoi> cauHoiArrayList;
    ArrayList<String> stringArrayList;
    ProgressDialog progressDialog;
    private InterstitialAd mInterstitialAd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_play);
        // The completion callback does nothing, and QuangCao issues its load right after without
        // waiting for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        QuangCao();
        Progress();
        // The three sounds are created once, restarted by each answer, timeout or win, and
        // released in onDestroy.
        mediaPlayerSai=MediaPlayer.create(this,R.raw.sai);
        mediaPlayerDung=MediaPlayer.create(this,R.raw.dung);
        mediaPlayerWin = MediaPlayer.create(this, R.raw.thang);
        mDatabase= FirebaseDatabase.getInstance().getReference();
        // AnhXa must run before TraLoi, which sets click listeners on the choice views that AnhXa
        // looks up.
        AnhXa();
        NapCauHoi(RanDomDaTa());
        TraLoi();


    }
    /**
     * Called at start and again by each game-over and win dialog; InterstitialAd.load returns at
     * once and reports later through the callback, which stores the ad or clears it on failure.
     */
    private void QuangCao(){
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this,"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;

                    }
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        mInterstitialAd = null;
                    }
                });
        // Shows the ad loaded by an earlier call, if any
        if (mInterstitialAd != null) {
            mInterstitialAd.show(GamePlay.this);
        }
    }
    /**
     * The list of five node names is rebuilt on each call and one is returned: nextInt(5) yields 0
     * to 4, so each name has a one-in-five chance, and a draw of 2 picks "Data2".
     */
    private String RanDomDaTa(){
        stringArrayList=new ArrayList<>();
        stringArrayList.add("Data");
        stringArrayList.add("Data1");
        stringArrayList.add("Data2");
        stringArrayList.add("Data3");
        stringArrayList.add("Data4");
        Random random=new Random();
        return stringArrayList.get(random.nextInt(5));
    }
    private void Progress(){
        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage("Vui lòng chờ...");
        // Not cancelable, so the screen stays blocked until the first question arrives in
        // onChildAdded or onCancelled reports an error.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
    /**
     * s == 0 starts a fresh 60-second countdown, and any other value only cancels the running one.
     * Cancelling first keeps at most one timer alive.
     */
    private void DemGio(int s) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (s == 0) {
            countDownTimer = new CountDownTimer(60000, 1000) {
                public void onTick(long millisUntilFinished) {
                    // Shows whole seconds left, truncated: 9500 ms remaining shows "9s".
                    txtTime.setText(millisUntilFinished / 1000 + "s");
                    // Below 10000 ms the text turns red, otherwise blue, so the last ten ticks
                    // stand out.
                    if (millisUntilFinished < 10000) {
                        txtTime.setTextColor(Color.RED);

                    } else {
                        txtTime.setTextColor(Color.BLUE);
                    }
                }

                // A timeout takes the same path as a wrong answer: the choices are disabled, the
                // right one is highlighted and the game-over dialog opens.
                public void onFinish() {
                    mediaPlayerSai.start();
                    NoTouch();
                    DapAnDung(i);
                    Dialog();
                    Toast.makeText(GamePlay.this, "Hết giờ", Toast.LENGTH_SHORT).show();
                }
            }.start();
        }
    }
    /**
     * Shown once i reaches n. The replay and next-set buttons stay disabled until the name is
     * saved, so the player can continue only after a record is written to "User".
     */
    private void DiaLogWIN(){
        QuangCao();
        mediaPlayerWin.start();
        AlertDialog.Builder builder=new AlertDialog.Builder(GamePlay.this);
        LayoutInflater inflater=LayoutInflater.from(GamePlay.this);
        final View view=inflater.inflate(R.layout.layout_dialogwin,null);
        builder.setView(view);
        final EditText editTen=view.findViewById(R.id.editTen);
        final Button button=view.findViewById(R.id.bttOK);
        final Button bttChoiLai=view.findViewById(R.id.bttChoiLai);
        final Button bttNext=view.findViewById(R.id.bttManSau);
        final AlertDialog dialog=builder.create();
        // Not cancelable, so the player leaves only through the dialog's buttons.
        dialog.setCancelable(false);
        dialog.show();
        bttChoiLai.setEnabled(false);
        bttNext.setEnabled(false);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input only shows a prompt; any other text, even spaces, is saved.
                if (!editTen.getText().toString().equals("")){
                    String ten=editTen.getText().toString();
                    Calendar calendar = Calendar.getInstance();
                    // The pattern gives day-month-year, then 24-hour time followed by the AM/PM
                    // marker; this string is what the list screen prints beside the name.
                    SimpleDateFormat currentDate = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss a");
                    String date = currentDate.format(calendar.getTime());
                    User user=new User(ten,date);
                    // push() adds a child with a new unique key under "User", so repeated wins add
                    // separate entries instead of overwriting one.
                    mDatabase.child("User").push().setValue(user).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void unused) {
                            // On success the input and OK button are hidden so the same name can't
                            // be sent twice, and the navigation buttons are enabled.
                            button.setVisibility(View.GONE);
                            editTen.setVisibility(View.GONE);
                            Toast.makeText(GamePlay.this, "Đã ghi tên bạn vào danh sách", Toast.LENGTH_SHORT).show();
                            bttChoiLai.setEnabled(true);
                            bttNext.setEnabled(true);

                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // On failure the input stays visible, so the player can press OK
                            // again.
                            Toast.makeText(GamePlay.this, "Lỗi,thử lại", Toast.LENGTH_SHORT).show();
                        }
                    });

                }else {
                    Toast.makeText(GamePlay.this, "HÃY NHẬP TÊN CỦA BẠN", Toast.LENGTH_SHORT).show();
                }

            }
        });
        bttNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts over at index 0 with another random node, which may be the same one as
                // before, after detaching the listener on the old one. n is rebuilt as its
                // children arrive.
                i=0;
                cauHoiArrayList.clear();
                mDatabase.child(mData).removeEventListener(mSendEventListner);
                NapCauHoi(RanDomDaTa());
                dialog.cancel();

            }
        });

        // Replays the loaded set from the first question; the listener and list are kept.
        bttChoiLai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                i=0;
                NapDuLieu();
            }
        });
    }
    /**
     * Opened after a wrong answer or a timeout; YES restarts the current set at index 0, and NO
     * closes the activity.
     */
    private void Dialog() {
        QuangCao();
        NoTouch();
        AlertDialog.Builder builder = new AlertDialog.Builder(GamePlay.this);
        builder.setTitle("GAME OVER");
        builder.setMessage("NEW GAME");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                i = 0;
                NapDuLieu();
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                finish();
            }
        });
        builder.create().show();
    }
    private void NoTouch(){
        txtA.setEnabled(false);
        txtB.setEnabled(false);
        txtC.setEnabled(false);
        txtD.setEnabled(false);
    }
    /**
     * Besides enabling the choices, this resets their backgrounds to the neutral drawable, which
     * clears the selected, right and wrong marks left by the previous question.
     */
    private void OkTouch(){
        txtA.setEnabled(true);
        txtB.setEnabled(true);
        txtC.setEnabled(true);
        txtD.setEnabled(true);
        txtA.setBackgroundResource(R.drawable.botron);
        txtB.setBackgroundResource(R.drawable.botron);
        txtC.setBackgroundResource(R.drawable.botron);
        txtD.setBackgroundResource(R.drawable.botron);
    }
    /**
     * getDapan holds 1 to 4 for A to D; any other value highlights nothing.
     */
    private void DapAnDung(int i){
        switch (cauHoiArrayList.get(i).getDapan()){
            case 1:
                txtA.setBackgroundResource(R.drawable.botrondung);
                break;
            case 2:
                txtB.setBackgroundResource(R.drawable.botrondung);
                break;
            case 3:
                txtC.setBackgroundResource(R.drawable.botrondung);
                break;
            case 4:
                txtD.setBackgroundResource(R.drawable.botrondung);
                break;
        }
    }
    /**
     * Each choice passes its position, 1 to 4 for A to D, which matches the values getDapan
     * returns.
     */
    private void TraLoi(){
        txtA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiaLogXacNhan(v,1);
            }
        });
        txtB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiaLogXacNhan(v,2);
            }
        });
        txtC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiaLogXacNhan(v,3);
            }
        });
        txtD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiaLogXacNhan(v,4);
            }
        });
    }
    /**
     * Choices stay disabled while the confirmation is open; cancel re-enables them and resets
     * their look, and confirm grades the choice passed in vitri against the view vi.
     */
    private void DiaLogXacNhan(final View vi, final int vitri){
        NoTouch();
        AlertDialog.Builder builder=new AlertDialog.Builder(GamePlay.this);
        LayoutInflater inflater=LayoutInflater.from(GamePlay.this);
        View view=inflater.inflate(R.layout.dialog_xacnhan,null);
        builder.setView(view);
        TextView textDapAn=view.findViewById(R.id.textDapAn);
        Button bttXacNhan=view.findViewById(R.id.bttXacNhan);
        Button bttHuy=view.findViewById(R.id.bttHuy);
        final AlertDialog dialog=builder.create();
        dialog.setCancelable(false);
        dialog.show();
        bttHuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OkTouch();
                dialog.cancel();
            }
        });
        switch (vitri){
            case 1:
                textDapAn.setText("Bạn chọn A");

                break;
            case 2:
                textDapAn.setText("Bạn chọn B");
                break;
            case 3:
                textDapAn.setText("Bạn chọn C");
                break;
            case 4:
                textDapAn.setText("Bạn chọn D");
                break;
        }
        bttXacNhan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DemGio(1) cancels the countdown without starting a new one, so time can't run
                // out during the 2-second grading delay.
                DemGio(1);
                switch (vitri){
                    case 1:
                        // The tapped view first gets the selected background; after 2000 ms it is
                        // recolored as right or wrong.
                        vi.setBackgroundResource(R.drawable.botronnhan);
                        dialog.cancel();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Grades against question i as it stands when the delayed task
                                // runs.
                                if (cauHoiArrayList.get(i).getDapan()==1){
                                    mediaPlayerDung.start();
                                    Toast.makeText(GamePlay.this, "ĐÚNG RỒI", Toast.LENGTH_SHORT).show();
                                    vi.setBackgroundResource(R.drawable.botrondung);
                                    // i rises before the second delay. With 5 questions loaded, a
                                    // correct answer at index 4 makes i 5, equal to n, which opens
                                    // the win dialog; otherwise NapDuLieu draws question i.
                                    i++;
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (i==n){
                                                DiaLogWIN();
                                            }else {
                                                NapDuLieu();
                                            }
                                        }
                                    },500);
                                }else {
                                    // The chosen view gets the wrong-answer background, the
                                    // correct choice is highlighted, and then the game-over dialog
                                    // opens.
                                    mediaPlayerSai.start();
                                    vi.setBackgroundResource(R.drawable.botronsai);
                                    DapAnDung(i);
                                    Dialog();
                                }
                            }
                        },2000);
                        break;
                    // Same flow as case 1, for choice B; apart from the answer value, the only
                    // difference is the 1000 ms pause before moving on, against 500 ms for A.
                    case 2:
                        vi.setBackgroundResource(R.drawable.botronnhan);
                        dialog.cancel();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (cauHoiArrayList.get(i).getDapan()==2){
                                    mediaPlayerDung.start();
                                    Toast.makeText(GamePlay.this, "ĐÚNG RỒI", Toast.LENGTH_SHORT).show();
                                    vi.setBackgroundResource(R.drawable.botrondung);
                                    i++;
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (i==n){
                                                DiaLogWIN();
                                            }else {
                                                NapDuLieu();
                                            }
                                        }
                                    },1000);
                                }else {
                                    mediaPlayerSai.start();
                                    vi.setBackgroundResource(R.drawable.botronsai);
                                    DapAnDung(i);
                                    Dialog();
                                }
                            }
                        },2000);
                        break;
                    case 3:
                        vi.setBackgroundResource(R.drawable.botronnhan);
                        dialog.cancel();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (cauHoiArrayList.get(i).getDapan()==3){
                                    mediaPlayerDung.start();
                                    Toast.makeText(GamePlay.this, "ĐÚNG RỒI", Toast.LENGTH_SHORT).show();
                                    vi.setBackgroundResource(R.drawable.botrondung);
                                    i++;
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (i==n){
                                                DiaLogWIN();
                                            }else {
                                                NapDuLieu();
                                            }
                                        }
                                    },1000);
                                }else {
                                    mediaPlayerSai.start();
                                    vi.setBackgroundResource(R.drawable.botronsai);
                                    DapAnDung(i);
                                    Dialog();
                                }
                            }
                        },2000);
                        break;
                    case 4:
                        vi.setBackgroundResource(R.drawable.botronnhan);
                        dialog.cancel();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (cauHoiArrayList.get(i).getDapan()==4){
                                    mediaPlayerDung.start();
                                    Toast.makeText(GamePlay.this, "ĐÚNG RỒI", Toast.LENGTH_SHORT).show();
                                    vi.setBackgroundResource(R.drawable.botrondung);
                                    i++;
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (i==n){
                                                DiaLogWIN();
                                            }else {
                                                NapDuLieu();
                                            }
                                        }
                                    },1000);
                                }else {
                                    mediaPlayerSai.start();
                                    vi.setBackgroundResource(R.drawable.botronsai);
                                    DapAnDung(i);
                                    Dialog();
                                }
                            }
                        },2000);
                        break;
                }
            }
        });
    }
    /**
     * Draws question i from the list, so i must be below its size. Picasso shows the placeholder
     * until the image URL loads, then DemGio(0) restarts the 60-second clock and OkTouch
     * re-enables the choices.
     */
    private void NapDuLieu(){
        txtSo.setText("Câu "+(i+1));
        txtNoiDung.setText(cauHoiArrayList.get(i).getNoiDung());
        txtA.setText("A. "+cauHoiArrayList.get(i).getDapA());
        txtB.setText("B. "+cauHoiArrayList.get(i).getDapB());
        txtC.setText("C. "+cauHoiArrayList.get(i).getDapC());
        txtD.setText("D. "+cauHoiArrayList.get(i).getDapD());
        Picasso.with(GamePlay.this).load(cauHoiArrayList.get(i).getUrlHinhAnh()).placeholder(R.drawable.rainbow).into(imageView);
        DemGio(0);
        OkTouch();
    }
    /**
     * Exit confirmation for the back button; OK cancels the countdown before finishing, and CANCEL
     * only closes the dialog.
     */
    private void show(){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("THÔNG BÁO");
        builder.setMessage("ĐỒNG Ý THOÁT GAME");
        builder.setIcon(R.drawable.rainbow);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (countDownTimer!=null){
                    countDownTimer.cancel();
                }
                dialog.cancel();
                finish();
            }
        });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog=builder.create();
        dialog.setCancelable(true);
        dialog.show();
    }
    @Override
    public void onBackPressed() {
        show();
    }
    /**
     * Starts a fresh list and attaches a child listener to the chosen node; each existing child
     * arrives through onChildAdded.
     */
    private void NapCauHoi(String data){
        cauHoiArrayList=new ArrayList<>();
        mData=data;
        mSendEventListner=mDatabase.child(data).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                CauHoi cauHoi=snapshot.getValue(CauHoi.class);
                cauHoiArrayList.add(cauHoi);
                // n follows the list size as children arrive, so i == n refers to the questions
                // received so far.
                n=cauHoiArrayList.size();
                // Each arrival redraws question i and restarts its clock, so while a set is
                // loading the same question is drawn once per child.
                NapDuLieu();
                // Later arrivals reach this line after the dialog is already dismissed.
                progressDialog.dismiss();
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // On a read error the dialog closes so the screen is no longer blocked, and no
                // question is drawn.
                Toast.makeText(GamePlay.this, "No internet", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        });
    }

    private void AnhXa(){
        txtNhap=findViewById(R.id.nhapdulieu);
        imageView=findViewById(R.id.imgHinh);
        txtTime=findViewById(R.id.time);
        txtSo=findViewById(R.id.cauhoiso);
        txtNoiDung=findViewById(R.id.noidung);
        txtA=findViewById(R.id.dapA);
        txtB=findViewById(R.id.dapB);
        txtC=findViewById(R.id.dapC);
        txtD=findViewById(R.id.dapD);

    }

    /**
     * Cleans up at destroy, not at stop: the question's clock keeps running while the player is
     * away, and the sounds still play after the player comes back.
     */
    @Override
    protected void onDestroy() {
        mediaPlayerDung.release();
        mediaPlayerSai.release();
        mediaPlayerWin.release();
        // Stops the countdown so its onFinish can't fire after the activity is destroyed.
        if (countDownTimer!=null){
            countDownTimer.cancel();
        }
        if (mDatabase!=null){
            // "Màn sau" detached the earlier listeners; this detaches the current one.
            mDatabase.child(mData).removeEventListener(mSendEventListner);
        }
        // Dismissed here in case the activity closes while the loading dialog is still up.
        progressDialog.dismiss();

        super.onDestroy();
    }
}
