/*
 * Runs the invite-friends screen, which shows a share image and a download link and lets the user
 * send either that link as text or the app's own installed package file through a share chooser.
 * On each start it loads the link and the image URL, either from Firebase locations under a base
 * path kept in SharedPreferences or from SplashActivity.mixList, depending on the
 * "firebaseUseOrNot" preference. When the source marks the link with "showOrNot" equal to "false",
 * the raw link is first turned into a short dynamic link. The link lands in the static urlLink, is
 * shown in sharelinkText and makes the share button clickable. The loading dialog bar and the
 * 20-second countDownTimer are shared by all loaders, and whichever callback finishes first
 * cancels them.
 */
package hero.solutiontozero.calenderzero.NavigiationDrawer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import hero.solutiontozero.calenderzero.Network.NetworkError;
import hero.solutiontozero.calenderzero.R;
import hero.solutiontozero.calenderzero.SplashActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Invite extends AppCompatActivity {
    private ImageView shareImage;
    /**
     * Static, so it outlives this activity and is shared by every instance in the process; only a
     * successful ShortLink sets it to false, after which onStart skips the link fetch for the rest
     * of the process.
     */
    private static boolean firstTimeFlag = true;
    private ProgressDialog bar;
    private CountDownTimer countDownTimer;
    private final NetworkError internetCheck = new NetworkError();
    /**
     * Static cache of the link to share, so a reopened screen can show it at once; the empty
     * string means no link yet and drives the spinner choice in onCreate.
     */
    private static String urlLink = "";
    private ProgressBar linkBar;
    private Button copyButton;
    private TextView sharelinkText;
    private ProgressDialog progressDialog;
    /**
     * True sends the link as text and false sends the package file; the two radio buttons set it
     * and the share button reads it on each click.
     */
    private boolean whichFileShare = true;
    private TextView shareButtonText;
    private RelativeLayout shareButton;
    // The Firebase listeners of the configuration, the link and the share image: each start
    // replaces the earlier one, and onDestroy removes them, so a closed screen is neither kept nor
    // updated.
    private Firebase configRef;
    private ValueEventListener configListener;
    private Firebase linkRef;
    private ValueEventListener linkListener;
    private Firebase imageRef;
    private ValueEventListener imageListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Invite Friends");
        setSupportActionBar(toolbar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //noinspection ConstantConditions
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // A 50-dp-high banner ad is created in code, added to banner_container and loaded with no
        // listener, so a failed ad leaves the container empty.
        AdView adView = new AdView(this, "YOUR_FACEBOOK_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();

        linkBar = findViewById(R.id.linkProgressBar);
        shareButtonText = findViewById(R.id.shareButtonText);
        RadioButton shareLink = findViewById(R.id.shareLink);
        RadioButton shareApk = findViewById(R.id.shareApk);
        shareImage = findViewById(R.id.shareImage);
        sharelinkText = findViewById(R.id.sharelinkText);
        copyButton = findViewById(R.id.taptoCopy);
        shareButton = findViewById(R.id.shareButton);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click makes a fresh dialog; sendInvitation cancels it after opening the
                // chooser, and shareApkFile cancels it after the copy finishes.
                progressDialog = new ProgressDialog(Invite.this);
                progressDialog.setMessage("Please Wait...");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                if (whichFileShare) {
                    sendInvitation();
                } else {
                    shareApkFile();
                }
            }
        });
        // After setOnClickListener, which makes the view clickable again: a link enables it.
        shareButton.setClickable(false);
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyShareLink();
            }
        });
        // This loading dialog closes when the share image loads or fails, when the 20-second timer
        // ends, or in onPause and onStop.
        bar = new ProgressDialog(Invite.this);
        bar.setMessage("Please Wait...");
        bar.setCanceledOnTouchOutside(false);
        bar.show();
        // An empty cached link shows the spinner. A link kept from an earlier open hides it and
        // enables the share button immediately.
        if (urlLink.equalsIgnoreCase("")) {
            linkBar.setVisibility(View.VISIBLE);
        } else {
            linkBar.setVisibility(View.GONE);
            shareButton.setClickable(true);
        }
        sharelinkText.setText(urlLink);
        // Checked to match the initial true of whichFileShare; the views start in link mode, so no
        // listener call is needed here.
        shareLink.setChecked(true);
        shareLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                whichFileShare = true;
                sharelinkText.setVisibility(View.VISIBLE);
                copyButton.setVisibility(View.VISIBLE);
                shareButtonText.setText("share invite link");
            }
        });
        shareApk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                whichFileShare = false;
                sharelinkText.setVisibility(View.GONE);
                copyButton.setVisibility(View.GONE);
                shareButtonText.setText("share Apk");
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        //check internet connection available Or Not
        internetCheck.checkInternet(Invite.this);
        // 20000 ms in total with 1000 ms ticks that do nothing, so only onFinish matters; any
        // loader callback that cancels the timer first stops the slow-connection toast.
        countDownTimer = new CountDownTimer(20000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                //DO NOTHING
            }

            @Override
            public void onFinish() {
                bar.cancel();
                Toast toast = Toast.makeText(Invite.this, "Your internet connection is very slow please check it and try again", Toast.LENGTH_LONG);
                toast.show();
            }
        };
        countDownTimer.start();

        // Links taken directly (showOrNot not "false") never clear firstTimeFlag, so that case is
        // fetched again on every start.
        if (firstTimeFlag) {
            try {
                SharedPreferences data = getSharedPreferences("CalenderZeroAllValues", Context.MODE_PRIVATE);
                // A missing key gives "true", so the Firebase path is the default; any other
                // stored value, case aside, selects the mixList path.
                String firebaseUseOrNot = data.getString("firebaseUseOrNot", "true");
                if (firebaseUseOrNot != null) {
                    if (firebaseUseOrNot.equalsIgnoreCase("true")) {
                        downloadFromOtherWebSite();
                    } else {
                        mysqlDownloadFromOtherWebSite();
                    }

                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        offlineDataShow();
    }


    @Override
    protected void onResume() {
        super.onResume();
        //Loading Activity Animation
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //when Activity is loading or not connection with internet of a Dailog Box it will be cancel;
        internetCheck.cancelDailogBox();
        if (bar != null) {
            if (bar.isShowing()) {
                bar.cancel();
            }
        }
    }

    @Override
    protected void onStop() {
        //Check Internet connection and unregister it Abd if Dailog is Open it will be Cancel
        internetCheck.ondestory(Invite.this);
        try {
            super.onStop();
        } catch (IllegalArgumentException e) {
            super.onStop();
        }

        try {
            // BadTokenException is caught because cancelling a dialog whose window token is gone
            // can throw here.
            if (bar != null) {
                bar.cancel();
            }
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks cover listeners never added, as on the mixList path, which registers
        // none of the three.
        if (configListener != null) {
            configRef.removeEventListener(configListener);
        }
        if (linkListener != null) {
            linkRef.removeEventListener(linkListener);
        }
        if (imageListener != null) {
            imageRef.removeEventListener(imageListener);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        //Close Activity Animation
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed so it closes with the same slide-down
        // animation as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the cached share image at once, then asks the chosen source for a newer URL; the
     * refresh writes the cache and loads the image a second time.
     */
    private void offlineDataShow() {
        SharedPreferences data = getSharedPreferences("CalenderZeroAllValues", Context.MODE_PRIVATE);
        // Null when no image was ever cached; the Glide load is then skipped and the loading
        // dialog waits on the refresh or the timer.
        String imageUrl = data.getString("ImageUrlShare", null);
        if (imageUrl != null) {
            try {
                // onLoadFailed returns true, which tells Glide the failure is handled and keeps it
                // from giving the failure to the target; onResourceReady returns false, so Glide
                // still puts the drawable into shareImage.
                Glide.with(Invite.this).load(imageUrl).apply(new RequestOptions().error(R.drawable.banner_hoirzontal_image).placeholder(R.drawable.banner_hoirzontal_image)).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        bar.cancel();
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        try {
                            if (bar != null) {
                                bar.cancel();
                            }
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }
                        } catch (WindowManager.BadTokenException e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                }).into(shareImage);
            } catch (IllegalArgumentException | NullPointerException e) {
                e.printStackTrace();
            }
        }
        try {
            // The same preference and default as in onStart pick the image source, so link and
            // image always come from the same kind of source.
            String firebaseUseOrNot = data.getString("firebaseUseOrNot", "true");
            if (firebaseUseOrNot != null) {
                if (firebaseUseOrNot.equalsIgnoreCase("true")) {
                    getImageUrl();
                } else {
                    mysqlGetImageUrl();
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


    /**
     * Copies the installed package from sourceDir to ExtractedApk/Calender Zero.apk under the
     * external cache folder and offers it through a chooser; an existing copy is reused and
     * overwritten by the output stream.
     */
    private void shareApkFile() {
        String apkFileLocation = getApplicationContext().getApplicationInfo().sourceDir;
        final Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("application/vnd.android.package-archive");
        File sourceLocation = new File(apkFileLocation);
        try {
            File tempFile = new File(getExternalCacheDir() + "/ExtractedApk");
            //If directory is not present create it
            if (!tempFile.isDirectory()) {
                // When the folder is missing and cannot be made, the method returns without
                // sharing anything.
                if (!tempFile.mkdirs())
                    return;
            }
            tempFile = new File(tempFile.getPath() + "/Calender Zero.apk");
            //If Temp file is not present create a temporary file
            if (!tempFile.exists()) {
                // createNewFile returns false only if the file appeared after the exists check;
                // the method then returns without sharing.
                if (!tempFile.createNewFile()) {

                    return;
                }
            }
            //Copy file to new location
            // Both streams close when the copy ends, also when it fails.
            try (InputStream in = new FileInputStream(sourceLocation);
                 OutputStream out = new FileOutputStream(tempFile)) {
                // Copies in 1024-byte blocks; read returns -1 at the end, and with a non-empty
                // buffer it never returns 0 before that, so the loop ends only at end of file.
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            // A content URI from the app's FileProvider: a file URI passed to another app throws on
            // Android 7 and later.
            i.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(Invite.this, getPackageName() + ".fileprovider", tempFile));
            // Lets the receiving app read the content URI, which it could not open without this
            // grant.
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(i, "Share app via"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies whatever sharelinkText shows, so before a link arrives it copies the empty text, and
     * the toast appears either way.
     */
    private void copyShareLink() {
        String copyLinkText = sharelinkText.getText().toString();
        // Before Honeycomb only the text-based ClipboardManager exists; later versions take a
        // ClipData labelled "share Link".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            //noinspection deprecation
            clipboard.setText(copyLinkText);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("share Link", copyLinkText);
            //noinspection ConstantConditions
            clipboard.setPrimaryClip(clip);
        }
        Toast toast = Toast.makeText(Invite.this, "Link is copy", Toast.LENGTH_LONG);
        toast.show();

    }

    /**
     * Sends a fixed sentence, a newline and the current urlLink as both plain and HTML text, so
     * the receiving app can use either extra.
     */
    private void sendInvitation() {
        String subject = "Install Amazing Calender Zero App";
        // The share button becomes clickable only after urlLink is set, so this normally includes
        // a link; a cached static value from an earlier open also counts.
        String body = "Install this Amazing App to Watch Movies & WebSeries and Much More \n" + urlLink;

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, subject);
        share.putExtra(Intent.EXTRA_TEXT, body);
        share.putExtra(Intent.EXTRA_HTML_TEXT, body);
        startActivity(Intent.createChooser(share, "Share With"));
        if (progressDialog != null)
            progressDialog.cancel();


    }

    /**
     * Reads the base path stored as "mixData" and listens on its calenderzeroappDownloadLink
     * child; if the base is still "false" it fetches the config instead, which stores the base for
     * the next start.
     */
    private void downloadFromOtherWebSite() {
        //All Data Downloading From FireBase
        try {
            Firebase.setAndroidContext(this);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        String urlPath = "false";
        try {
            SharedPreferences data = getSharedPreferences("CalenderZeroAllValues", Context.MODE_PRIVATE);
            // Preference lookups cannot be null here, but the catch keeps a failed lookup at the
            // "false" default.
            urlPath = data.getString("mixData", "false");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if (urlPath != null) {
            if (!urlPath.equalsIgnoreCase("false")) {
                // The stored base is joined with no separator added, so it must already end with
                // the path separator for this to name a child location.
                Firebase ref = new Firebase(urlPath + "calenderzeroappDownloadLink");// Here is your firebase location
                // Keeps this location synced in the local cache, so later reads can be served from
                // that cache without waiting for the network.
                ref.keepSynced(true);
                if (linkListener != null) {
                    linkRef.removeEventListener(linkListener);
                }
                linkRef = ref;
                // The listener stays active until onDestroy or the next call, so each server
                // change runs onDataChange again and may build a new short link.
                linkListener = ref.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        try {
                            // A missing "showOrNot" or "link" child gives a null value and a
                            // NullPointerException, which is caught, leaving the spinner on and
                            // the button unclickable.
                            String showOrNot = dataSnapshot.child("showOrNot").getValue().toString();
                            String link = dataSnapshot.child("link").getValue().toString();

                            if (showOrNot.equalsIgnoreCase("false")) {
                                // The raw link is URL-encoded into the "link" parameter, so its own
                                // query stays in it, together with the package name and a minimum
                                // app version of 1.
                                String urlShortLink = "https://share-link.example/?link=" + Uri.encode(link) + "&apn=hero.solutiontozero.calenderzero&amv=1";
                                ShortLink(urlShortLink);
                            } else {
                                // Any value other than "false" means the raw link is used as it
                                // is, so the spinner hides and the timer stops without a network
                                // round trip.
                                urlLink = link;
                                linkBar.setVisibility(View.GONE);
                                sharelinkText.setText(urlLink);
                                if (countDownTimer != null) {
                                    countDownTimer.cancel();
                                }
                                shareButton.setClickable(true);
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancelled(FirebaseError firebaseError) {
                        //not implemented..
                    }
                });
            } else {
                GetWebSeriesPath();
            }
        }
    }

    /**
     * Same choice as the Firebase path but read from SplashActivity.mixList; a null list or value
     * throws NullPointerException, which is caught, and nothing changes on screen.
     */
    private void mysqlDownloadFromOtherWebSite() {
        try {
            String SharelinkShareOrNot = SplashActivity.mixList.getAppDownloadLinkShowOrNot();
            String SharelinkLink = SplashActivity.mixList.getAppDownloadLinklink();
            if (SharelinkShareOrNot.equalsIgnoreCase("false")) {
                String urlShortLink = "https://share-link.example/?link=" + Uri.encode(SharelinkLink) + "&apn=hero.solutiontozero.calenderzero&amv=1";
                ShortLink(urlShortLink);
            } else {
                urlLink = SharelinkLink;
                linkBar.setVisibility(View.GONE);
                sharelinkText.setText(urlLink);
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                shareButton.setClickable(true);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks Firebase Dynamic Links to build a short link from the long one; the callback is tied to
     * this activity, so the Tasks API drops it when the activity stops and it never touches a
     * stopped screen.
     */
    private void ShortLink(String urlShortLink) {
        FirebaseDynamicLinks.getInstance().createDynamicLink().setLongLink(Uri.parse(urlShortLink)).setDomainUriPrefix("share-link.example").buildShortDynamicLink().addOnCompleteListener(Invite.this, new OnCompleteListener<ShortDynamicLink>() {
            @Override
            public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                if (task.isSuccessful()) {
                    Uri shortLink = null;
                    // Short link created
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        //noinspection ConstantConditions
                        shortLink = task.getResult().getShortLink();
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        //noinspection ConstantConditions
                        task.getResult().getPreviewLink();
                    }
                    // Cleared only on success, so a failed attempt is retried on the next onStart.
                    firstTimeFlag = false;
                    if (shortLink != null) {
                        urlLink = shortLink.toString();
                    }
                    // Only the link views and the timer are updated; the loading dialog is left to
                    // the image callbacks or the timer.
                    linkBar.setVisibility(View.GONE);
                    sharelinkText.setText(urlLink);
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    shareButton.setClickable(true);
                } else {
                    // On failure the user gets only a toast; the spinner stays visible and the
                    // share button stays unclickable until a later attempt succeeds.
                    Toast toast = Toast.makeText(Invite.this, "Something Wrong Please try Again", Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        });
    }

    /**
     * Reads the root configuration named by R.string.firebase_url and saves seven of its values,
     * "mixData" among them, to the shared preferences; the screen is not updated, and the new base
     * is used only by later calls that read "mixData".
     */
    private void GetWebSeriesPath() {
        //All Data Downloading From FireBase
        try {
            Firebase.setAndroidContext(this);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        Firebase ref = new Firebase(getString(R.string.firebase_url));// Here is your firebase location
        ref.keepSynced(true);
        if (configListener != null) {
            configRef.removeEventListener(configListener);
        }
        configRef = ref;
        configListener = ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    //Fetching JSON Data From Values and Put in String Variables
                    String webSeries = dataSnapshot.child("webSeries").getValue().toString();
                    String movie = dataSnapshot.child("movie").getValue().toString();
                    String all = dataSnapshot.child("all").getValue().toString();
                    String recent = dataSnapshot.child("recent").getValue().toString();
                    String mixData = dataSnapshot.child("mixData").getValue().toString();
                    String userDetail = dataSnapshot.child("userDetail").getValue().toString();
                    String driveImageShowOrNot = dataSnapshot.child("driveImageShowOrNot").getValue().toString();

                    //Save Online Data in Offline Shared Preferences
                    SharedPreferences data = getSharedPreferences("CalenderZeroAllValues", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = data.edit();
                    editor.putString("driveImageShowOrNot", driveImageShowOrNot);
                    editor.putString("webSeriesPath", webSeries);
                    editor.putString("all", all);
                    editor.putString("recent", recent);
                    editor.putString("movie", movie);
                    editor.putString("userDetail", userDetail);
                    editor.putString("mixData", mixData);
                    editor.apply();

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                //not implemented..
            }
        });
    }

    /**
     * Listens on the calenderzeroshareImage child of the stored base, saves the image URL and text
     * to the cache and loads the image; with no base yet it does nothing, and the dialog closes
     * only through the cached image or the timer.
     */
    private void getImageUrl() {
        //All Data Downloading From FireBase
        try {
            Firebase.setAndroidContext(this);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        String urlPath = "false";
        try {
            SharedPreferences data = getSharedPreferences("CalenderZeroAllValues", Context.MODE_PRIVATE);
            urlPath = data.getString("mixData", "false");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if (urlPath != null) {
            if (!urlPath.equalsIgnoreCase("false")) {
                Firebase ref = new Firebase(urlPath + "calenderzeroshareImage");// Here is your firebase location
                ref.keepSynced(true);
                if (imageListener != null) {
                    imageRef.removeEventListener(imageListener);
                }
                imageRef = ref;
                imageListener = ref.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        try {
                            // Both children are read before saving, so a missing one throws and
                            // leaves the earlier cached pair unchanged.
                            String imageUrl = dataSnapshot.child("imageUrl").getValue().toString();
                            String shareText = dataSnapshot.child("shareText").getValue().toString();
                            //Save Online Data in Offline Shared Preferences
                            SharedPreferences data = getSharedPreferences("CalenderZeroAllValues", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = data.edit();
                            editor.putString("ImageUrlShare", imageUrl);
                            editor.putString("inviteText", shareText);
                            editor.apply();

                            try {
                                // Loaded again on every change of this location; as in
                                // offlineDataShow, the first finished load closes the dialog and
                                // stops the timer.
                                Glide.with(Invite.this).load(imageUrl).apply(new RequestOptions().error(R.drawable.banner_hoirzontal_image).placeholder(R.drawable.banner_hoirzontal_image)).listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        bar.cancel();
                                        if (countDownTimer != null) {
                                            countDownTimer.cancel();
                                        }
                                        return true;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        try {
                                            bar.cancel();
                                            if (countDownTimer != null) {
                                                countDownTimer.cancel();
                                            }
                                        } catch (WindowManager.BadTokenException e) {
                                            e.printStackTrace();
                                        }
                                        return false;
                                    }
                                }).into(shareImage);
                            } catch (IllegalArgumentException | NullPointerException e) {
                                e.printStackTrace();
                            }

                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancelled(FirebaseError firebaseError) {
                        //not implemented..
                    }
                });

            }
        }
    }

    /**
     * Does the same as getImageUrl from SplashActivity.mixList, once per call with no listener; a
     * null list or value is caught, and the cached image from offlineDataShow stays on screen.
     */
    private void mysqlGetImageUrl() {
        try {
            String imageUrl = SplashActivity.mixList.getShareImageImageUrl();
            String shareText = SplashActivity.mixList.getShareImageShareText();
            // Writes the values before loading, so a null URL can be stored; the inner catch then
            // keeps the Glide failure from reaching the outer handler.
            SharedPreferences data = getSharedPreferences("CalenderZeroAllValues", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = data.edit();
            editor.putString("ImageUrlShare", imageUrl);
            editor.putString("inviteText", shareText);
            editor.apply();
            try {
                Glide.with(Invite.this).load(imageUrl).apply(new RequestOptions().error(R.drawable.banner_hoirzontal_image).placeholder(R.drawable.banner_hoirzontal_image)).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        bar.cancel();
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        try {
                            bar.cancel();
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }
                        } catch (WindowManager.BadTokenException e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                }).into(shareImage);
            } catch (IllegalArgumentException | NullPointerException e) {
                e.printStackTrace();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
