/*
 * Shows the players stored under the database node "User" as a numbered list of names and times. A
 * child listener adds each incoming entry to arrayList, and Nap reprints the whole list into one
 * TextView. A progress dialog covers the screen until the first entry or an error arrives. The
 * listener is detached when the activity stops or is destroyed, and a restart clears the list and
 * attaches a new one.
 */
package minoto.toanhoc;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;

public class DanhSachActivity extends AppCompatActivity {
    /**
     * Holds every user received since the listener was last attached, in arrival order; Nap
     * reprints all of it on each arrival.
     */
    ArrayList<User> arrayList;
    ChildEventListener mEventListner;
    private DatabaseReference mDatabase;
    TextView textView;
    ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_danh_sach);
        textView=findViewById(R.id.textDanhSach);
        mDatabase= FirebaseDatabase.getInstance().getReference();
        arrayList=new ArrayList<>();
        Progress();
        NapDuLieu();



    }
    private void Progress(){
        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage("Vui lòng chờ...");
        // Cancelable, so the user can close it if nothing arrives, for example when "User" has no
        // children and onChildAdded never fires.
        progressDialog.setCancelable(true);
        progressDialog.show();
    }
    /**
     * The entry at index 0 uses setText, which replaces any old text, and later entries append;
     * two users give "1.  <ten>  <day>" and "2.  <ten>  <day>" on separate lines. An empty list
     * leaves the text as it was.
     */
    private void Nap(ArrayList<User> arrayList){
        for (int i=0;i<arrayList.size();i++){
            if (i==0) textView.setText((i+1)+".  "+arrayList.get(i).ten+"  "+arrayList.get(i).day+"\n");
            else textView.append((i+1)+".  "+arrayList.get(i).ten+"  "+arrayList.get(i).day+"\n");
        }
    }
    private void NapDuLieu(){
        mEventListner=mDatabase.child("User").addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                // Each child of "User" is mapped onto a User object and added at the end of the
                // list.
                User user=snapshot.getValue(User.class);
                arrayList.add(user);
                Nap(arrayList);
                // The first arrival closes the dialog; later arrivals dismiss a dialog that is
                // already gone.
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
                // On a read error the toast reports it and the dialog closes, leaving the text
                // unchanged.
                Toast.makeText(DanhSachActivity.this, "Lỗi", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        });
    }
    @Override
    protected void onStop() {
        // Clearing mDatabase lets whichever of onStop or onDestroy runs first detach the listener,
        // and the other skip it. The list stops updating after onStop; onRestart reloads it.
        if (mDatabase!=null){
            mDatabase.child("User").removeEventListener(mEventListner);
            mEventListner=null;
            mDatabase=null;
        }
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mDatabase= FirebaseDatabase.getInstance().getReference();
        // A newly attached listener delivers every existing child again through onChildAdded, so
        // the list is cleared first to keep lines from repeating.
        arrayList.clear();
        NapDuLieu();
    }

    @Override
    protected void onDestroy() {
        if (mDatabase!=null){
            mDatabase.child("User").removeEventListener(mEventListner);
            mEventListner=null;
            mDatabase=null;
        }
        progressDialog.dismiss();
        super.onDestroy();
    }
}
