/*
 * Shows the conversation between `imei` and `userImei` as rows of bubbles built in code, and sends
 * text and pictures into it. onCreate reads both ids and the name from the intent, builds
 * chatRequest and starts the header tasks. onResume posts refreshRunnable, whose ChatFetchTask
 * carries chatRequest. showMessages appends each batch it is given, moves chatRequest's insert
 * date to the newest message, and posts the next run 2000 ms later while the screen is resumed.
 * onPause and onDestroy remove the pending run, and the handle* methods turn task results into
 * analytics events and toasts.
 */
package com.jaltelin.gay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.dialogs.PhotoDialogFragment;
import app.res.AnimIds;
import app.res.ColorIds;
import app.res.DrawableIds;
import app.res.IdRes;
import app.res.LayoutIds;
import app.res.StringIds;
import app.integrity.AppUtils;
import app.integrity.ThresholdChecks;
import app.model.ChatMessage;
import app.model.FieldUpdate;
import app.model.PhotoUpload;
import app.model.PrivatePhoto;
import app.net.ChatFetchTask;
import app.net.SetChatImageTask;
import app.net.SetChatTask;
import app.net.ThumbnailDownloadTask;
import app.net.UploadImageTask;
import app.net.VoteTask;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * The chat with one user: its messages, polled while the screen is shown, sending text and
 * pictures, and the header with the user's picture and details.
 */
public class PhoneSexActivity extends androidx.appcompat.app.AppCompatActivity {



    /**
     * Own id from the "Phonesex.MESSAGE" extra; it goes into chatRequest and every send and vote
     * task, and is passed on under the same key when the detail screen opens.
     */
    private String imei;
    /**
     * Id of the other user, from the "USERIMEI" extra; openDetail does nothing while it is null or
     * empty.
     */
    private String userImei;
    private String userName;
    /**
     * Request object reused by every poll: it holds both ids and, after the first non-empty batch,
     * the insert date of the newest message shown; it starts with a null date.
     */
    private ChatMessage chatRequest;
    private ScrollView scrollView;
    private LinearLayout messageContainer;
    private int rightBubbleCount;
    /**
     * Count of messages drawn on the left ("BPIC" and any text type other than "A"); Gallery
     * refuses to pick a picture while it is 0, so a picture can be sent only after at least one
     * received message has been shown.
     */
    private int leftBubbleCount;
    private FirebaseAnalytics analytics;
    /**
     * Holds the view found by IdRes.loadingImage, which shows the loading animation from onCreate
     * until the first showMessages call hides it.
     */
    private ImageView profileImage;
    private LinearLayout detailButton;
    /**
     * Local date text of the last date header drawn; it is kept across batches so a new header
     * appears only when a message's date differs from the previous one, and it starts null so the
     * first message always gets one.
     */
    private String lastDateText=null;
    private void showToast(String mex) {
        Toast.makeText(this, mex, Toast.LENGTH_SHORT).show();
    }







    View.OnClickListener detailClickListener = view -> openDetail(view);


    /**
     * Opens the user detail screen in "RANK" mode for userImei, logging a details_show event with
     * the own id and desired sex first.
     */
    private void openDetail(View view) {
        if (userImei!=null&&!userImei.equals(""))
        {   Bundle bundle = new Bundle();

            bundle.putString("on_activity", "chat_show");
            bundle.putString("imei", imei);
            bundle.putInt("desired_sex", AnalyticsApplication.getInstance().getDesiredSex());

            analytics.logEvent("details_show", bundle);

            Intent intent = new Intent(this, UserDetailActivity.class);
            intent.putExtra("USERIMEI", userImei);
            intent.putExtra("MODE", "RANK");
            intent.putExtra("Phonesex.MESSAGE",imei);
            startActivity(intent);
            overridePendingTransition(AnimIds.enter, AnimIds.exit);
        }

    }

    /**
     * Sends a negative vote for this user: the button is hidden first so it cannot be tapped
     * again, then VoteTask runs with userImei, imei and "False" in that order.
     */
    public void DisLike(View v) {
        ImageButton dislike=(ImageButton)findViewById(IdRes.dislikeButton);
        dislike.setVisibility(View.GONE);
        new VoteTask(this).execute(userImei,imei,"False");



    }

    /**
     * Starts picking a picture to send. Users whose profile picture is required but not valid get
     * a toast and the profile-picture dialog instead; otherwise the attachment limit is checked
     * asynchronously and, when not blocked, the system picker opens with request code 110, which
     * onActivityResult handles.
     */
    public void Gallery(View v) {
        if(!AnalyticsApplication.getInstance().isProfilePictureValid()&&AnalyticsApplication.getInstance().isProfilePictureRequired())
        {    Toast.makeText(this,getString(StringIds.profilePictureRequired), Toast.LENGTH_LONG).show();
            PhotoDialogFragment dialog = new PhotoDialogFragment();
            Bundle args = new Bundle();
            args.putParcelable("userpic",null);
            dialog.setArguments(args);
            dialog.show(getFragmentManager(), "DialogProfilePic");
        }else{
            ThresholdChecks.checkAttachmentLimit(new ThresholdChecks.AttachmentLimitListener() {
                @Override
                public void onResult(boolean is_blocked) {
                    if(!is_blocked) {
                        // Requires at least one received message on screen; see leftBubbleCount.
                        if(leftBubbleCount>0) {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                            // setDataAndType keeps the picker's content URI and adds the image
                            // MIME type; setType alone would clear the data URI.
                            intent.setDataAndType(intent.getData(), "image/jpg");
                            startActivityForResult(intent, 110);
                        }else
                        {Toast.makeText(PhoneSexActivity.this,getString(StringIds.imageNeedsReply), Toast.LENGTH_LONG).show();}
                    }else { Toast.makeText(PhoneSexActivity.this,PhoneSexActivity.this.getString(StringIds.limitReached), Toast.LENGTH_LONG).show();
                        // A blocked attempt is logged as send_chat_image with limit=true.
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("limit",true);
                        analytics.logEvent("send_chat_image", bundle); }
                }
            });

        }
    }

    /**
     * Appends one batch of ChatMessage objects below what is already shown, then schedules the
     * next poll. For each message a date header is added when its local date changes, followed by
     * a row holding the bubble, its time and, for read sent messages, a read mark. An empty batch
     * adds nothing and leaves chatRequest unchanged, but the next poll is still scheduled.
     */
    public void showMessages(ArrayList res) {

        // Hides the loading view; after the first answer this has no further effect.
        profileImage.setVisibility(View.GONE);


        if(res.size()>0) {
            // Date and time formats follow the device's locale and 12/24-hour setting, and use the
            // default time zone, so the stored date is shown in local time.
            DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(this);
            DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(this);
            TimeZone targetTimeZone = TimeZone.getDefault();
            dateFormat.setTimeZone(targetTimeZone);
            timeFormat.setTimeZone(targetTimeZone);
            String orario = "";
            for (Object message : res) {
                Date dataOraUTC = ((ChatMessage) message).getInsertDate();
                String datastamp = dateFormat.format(dataOraUTC);
                orario = timeFormat.format(dataOraUTC);

                // Example: three messages on one day then one on the next add two headers; if the
                // next batch starts on that second day, no header is repeated because lastDateText
                // still holds it.
                if (!datastamp.equals(lastDateText)) {
                    lastDateText=datastamp;
                    TextView dateHeader = new TextView(this);
                    dateHeader.setText(datastamp);
                    dateHeader.setBackgroundColor(getResources().getColor(ColorIds.dateBackground));
                    dateHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    dateHeader.setTextColor(getResources().getColor(ColorIds.secondaryText));
                    dateHeader.setGravity(Gravity.CENTER);
                    dateHeader.setPadding(10, 10, 10, 10);
                    messageContainer.addView(dateHeader);
                }

                RelativeLayout messageRowLayout = new RelativeLayout(this);

                // "APIC" and "BPIC" are picture messages whose path field holds Base64 image data,
                // decoded here into a Bitmap; every other type is shown as text.
                if (((ChatMessage) message).getMsgType().equals("APIC") || ((ChatMessage) message).getMsgType().equals("BPIC")) {
                    ImageView bubbleImage = new ImageView(this);
                    String base64ImageString = ((ChatMessage) message).getPath();
                    byte[] decodedBytes = Base64.decode(base64ImageString.getBytes(), Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                    bubbleImage.setImageBitmap(bitmap);


                    // Picture bubbles take the full width minus a 165 px margin on the far side,
                    // which pushes them toward their own edge.
                    RelativeLayout.LayoutParams bubbleImageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // "APIC" pictures are drawn on the right, "BPIC" ones on the left.
                    if (((ChatMessage) message).getMsgType().equals("APIC")) {
                        rightBubbleCount++;
                        bubbleImageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        bubbleImageParams.setMargins(165, 20, 10, 0); // 10px for right margin
                    } else {
                        leftBubbleCount++;
                        bubbleImageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        bubbleImageParams.setMargins(10, 20, 165, 10); // 10px for left margin and 10px for bottom margin
                    }

                    bubbleImage.setPadding(20, 30, 20, 20);
                    bubbleImage.setAdjustViewBounds(true);
                    bubbleImage.setLayoutParams(bubbleImageParams);
                    messageRowLayout.addView(bubbleImage);
                } else {

                    // Create the TextView for the message
                    TextView messageText = new TextView(this);
                    messageText.setText(((ChatMessage) message).getText());
                    messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    messageText.setTextColor(getResources().getColor(ColorIds.messageText));
                    messageText.setPadding(20, 30, 20, 20);
                    messageText.setMinWidth(250);

                    // Create layout params for the text view
                    RelativeLayout.LayoutParams messageTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Only type "A" counts as a sent text; any other text type is drawn as
                    // received on the left and raises leftBubbleCount.
                    if (((ChatMessage) message).getMsgType().equals("A")) {
                        rightBubbleCount++;
                        messageText.setBackground(getResources().getDrawable(DrawableIds.bubbleSent));
                        messageTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        messageTextParams.setMargins(65, 10, 10, 0); // 10px for right margin
                    } else {
                        leftBubbleCount++;
                        messageText.setBackground(getResources().getDrawable(DrawableIds.bubbleReceived));
                        messageTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        messageTextParams.setMargins(10, 10, 65, 10); // 10px for left margin and 10px for bottom margin
                    }

                    messageText.setLayoutParams(messageTextParams);
                    messageRowLayout.addView(messageText);
                }

                // The time label goes on the same side as the bubble: types starting with "A" ("A"
                // and "APIC") are right-aligned, all others left-aligned.
                TextView timeText = new TextView(this);
                timeText.setText(orario);
                timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                timeText.setTextColor(getResources().getColor(ColorIds.secondaryText));

                RelativeLayout.LayoutParams timeTextLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (((ChatMessage) message).getMsgType().startsWith("A"))
                    timeTextLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                else
                    timeTextLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                timeTextLayout.setMargins(10, 0, 55, 0);

                timeText.setLayoutParams(timeTextLayout);
                messageRowLayout.addView(timeText);
                // The read mark is drawn only for the user's own messages (types starting with
                // "A") that report being read, as a 40 by 40 px icon at the right edge.
                if (((ChatMessage) message).isRead()) {
                    if (((ChatMessage) message).getMsgType().startsWith("A")) {
                        ImageView readImage = new ImageView(this);
                        readImage.setImageResource(DrawableIds.readMark);

                        RelativeLayout.LayoutParams readImageLayout = new RelativeLayout.LayoutParams(40, 40);
                        readImageLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        readImageLayout.setMargins(10, 0, 10, 0);
                        readImage.setLayoutParams(readImageLayout);
                        messageRowLayout.addView(readImage);
                    }
                }
                messageContainer.addView(messageRowLayout);
            }
            if (!res.isEmpty()) {
                // The last element of the batch gives the date stored in chatRequest, so the next
                // ChatFetchTask sends it.
                ChatMessage lastMessage = (ChatMessage)res.get(res.size() - 1);
                chatRequest.setInsertDate(lastMessage.getInsertDate());


            }
            // The scroll is posted so it runs after the new rows have been laid out; scrolling at
            // once would stop above them.
            scrollView.post(() -> scrollView.fullScroll(View.FOCUS_DOWN));
        }

        // A fetch that answers after onPause or onDestroy posts no next one; onResume starts
        // polling again. Removing first keeps one chain when an older fetch answers after resume.
        handler.removeCallbacks(refreshRunnable);
        // Example: an answer at time t while resumed posts the next fetch at t + 2000 ms, so the
        // interval runs from each answer, not from each request.
        if (getLifecycle().getCurrentState().isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED))
            handler.postDelayed(refreshRunnable, 2000);


    }

    /**
     * Result of the chat-image send: only the exact string "ok" counts as sent, logging
     * send_chat_image with the ids and calling onMessageSent; anything else, null included, logs
     * the event with error=true.
     */
    public void handleSendImageResult(String resultCode) {
        if("ok".equals(resultCode))
        {  Bundle bundle = new Bundle();
            bundle.putString("imei", imei);
            bundle.putString("desired_sex", AnalyticsApplication.getInstance().getDesiredSex().toString());

            analytics.logEvent("send_chat_image", bundle);
            AnalyticsApplication.getInstance().onMessageSent(this);
        }else    {   Bundle bundle = new Bundle();
            bundle.putBoolean("error",true);
            analytics.logEvent("send_chat_image", bundle); }
    }

    /**
     * Result of the text send: -1 means failure and logs send_chat with error=true; any other
     * value counts as success and calls onMessageSent.
     */
    public void handleSendResult(int resultCode) {
        if(resultCode!=-1)
        {  Bundle bundle = new Bundle();
            bundle.putString("imei", imei);
            bundle.putString("desired_sex", AnalyticsApplication.getInstance().getDesiredSex().toString());

            analytics.logEvent("send_chat", bundle);
            AnalyticsApplication.getInstance().onMessageSent(this);
        }else    {
            Bundle bundle = new Bundle();
            bundle.putBoolean("error",true);
            analytics.logEvent("send_chat", bundle); }
    }




    /**
     * Handles the vote answer: a null result is ignored, a value of -1 or an exception in this
     * block shows "Error", and any other value logs a dislike event and closes the chat.
     */
    public void handleDislikeResult(FieldUpdate res) {
        if(res!=null) {
            int resultCode = 0;
            try {
                resultCode = res.value;
                if (resultCode!=-1)
                {   Bundle bundle = new Bundle();
                    bundle.putString("imei", imei);
                    bundle.putString("desired_sex", AnalyticsApplication.getInstance().getDesiredSex().toString());
                    bundle.putString("on_activity", "chat_show");
                    analytics.logEvent("dislike", bundle);
                    finish();
                }
                else{
                    showToast("Error");
                }
            } catch (Exception e) {
                showToast("Error");
            }

        }
    }


    /**
     * Sends the typed text after the same profile-picture gate as Gallery and an asynchronous
     * message-limit check. Blank or whitespace-only input sends nothing and keeps the field as it
     * is; otherwise the untrimmed text goes to SetChatTask with imei and userImei, and the field
     * is cleared.
     */
    public void Send(View v) {
        if(!AnalyticsApplication.getInstance().isProfilePictureValid()&&AnalyticsApplication.getInstance().isProfilePictureRequired())
        {    Toast.makeText(this,getString(StringIds.profilePictureRequired), Toast.LENGTH_LONG).show();
            PhotoDialogFragment dialog = new PhotoDialogFragment();
            Bundle args = new Bundle();
            args.putParcelable("userpic",null);
            dialog.setArguments(args);
            dialog.show(getFragmentManager(), "DialogProfilePic");
        }else{
            ThresholdChecks.checkMessageLimit(new ThresholdChecks.MessageLimitListener() {
                @Override
                public void onResult(boolean is_blocked) {
                    if(!is_blocked) {
                        EditText inputEditText = (EditText) findViewById(IdRes.messageInput);
                        // Check if the input EditText is empty or has only whitespace in it
                        if (inputEditText.getText().toString().trim().isEmpty())
                            return;

                        new SetChatTask(PhoneSexActivity.this).execute(imei,userImei,inputEditText.getText().toString());

                        // Empty the input EditText
                        inputEditText.setText("");
                    }else { Toast.makeText(PhoneSexActivity.this,PhoneSexActivity.this.getString(StringIds.limitReached), Toast.LENGTH_LONG).show();
                        // A blocked attempt is logged as send_chat with limit=true, and the text
                        // stays in the field.
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("limit",true);
                        analytics.logEvent("send_chat", bundle); }
                }
            });




        }
    }

    /**
     * Puts the given picture into the header: Glide loads res.getImage() when it is set, and the
     * bundled default picture is used when it is null or Glide throws while starting the load.
     * Nothing happens when the layout has no profilePicture view.
     */
    public void showProfileImage(PrivatePhoto  res) {
        ImageView profilepic = (ImageView) findViewById(IdRes.profilePicture);
        if (profilepic != null) {
            if (res.getImage() != null) {
                try {
                    Glide
                            .with(this)
                            .load(res.getImage())
                            .into(profilepic);
                } catch (Exception e) {
                    profilepic.setImageBitmap(BitmapFactory.decodeResource(getResources(), DrawableIds.defaultPicture));
                }
            } else {
                profilepic.setImageBitmap(BitmapFactory.decodeResource(getResources(), DrawableIds.defaultPicture));
            }
        }
    }

    /**
     * Handles the profile-picture upload answer: any text containing "ok" marks the picture valid,
     * which lifts the gate in Send and Gallery, logs update_profile_image and shows "Valid"; any
     * other text marks it invalid and is shown to the user as it is.
     */
    public void handleProfileImageResult(String resultCode) {



            if (resultCode.contains("ok")) {
                AnalyticsApplication.getInstance().setProfilePictureValid(true);
                Bundle bundle = new Bundle();
                bundle.putString("imei", AnalyticsApplication.getInstance().getImei());
                bundle.putString(
                        "desired_sex", AnalyticsApplication.getInstance().getDesiredSex().toString());
                analytics.logEvent("update_profile_image", bundle);
                showToast("Valid");
            } else {
                AnalyticsApplication.getInstance().setProfilePictureValid(false);
                showToast(resultCode);
            }



    }


    /**
     * Request 110 is the chat picture picked in Gallery; request 100 uploads a new profile
     * picture. Results other than RESULT_OK, such as a cancelled picker, are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 110) {
                // A picker that returns no URI sends nothing.
                if(data == null || data.getData() == null) {
                    return;
                }
                try {
                // The picked picture is compressed by AppUtils, Base64-encoded and sent as the
                // chat image with both ids; any failure while reading or encoding logs
                // send_chat_image with error=true.
                byte[] image = AppUtils.loadCompressedImage(data.getData(),getContentResolver());
                String encodedImage = Base64.encodeToString(image, Base64.DEFAULT);
                new SetChatImageTask(PhoneSexActivity.this).execute(imei,userImei,encodedImage);
                } catch (Exception e) {

                    Bundle bundle = new Bundle();
                    bundle.putBoolean("error",true);
                    analytics.logEvent("send_chat_image", bundle); showToast("Error");
                }

            }


        }
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                Uri imageUri = data.getData();

                try {
                    // The profile picture is uploaded under the name from
                    // AnalyticsApplication.getImei rather than the imei extra.
                    byte[] image = AppUtils.loadCompressedImage(imageUri,getContentResolver());
                    PhotoUpload upload = new PhotoUpload();
                    upload.setImageName(AnalyticsApplication.getInstance().getImei());
                    upload.setImageData(image);

                    try {
                        new UploadImageTask(this).execute(upload);

                    } catch (Exception e) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("error",true);
                        analytics.logEvent("update_profile_image", bundle); showToast("Error");
                    }
                } catch (Exception e) {
                    showToast("Error");
                }






            }
        }
    }
    /**
     * Created on the main thread while the activity is constructed, so refreshRunnable runs on the
     * main thread, where ChatFetchTask is started.
     */
    final Handler handler = new Handler();
    /**
     * Created by the first scheduleRefresh call and reused afterwards; removeCallbacks with this
     * same instance is what cancels a pending poll.
     */
    private Runnable refreshRunnable;

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the views are inflated
        // with it.
        setTheme(AppUtils.getThemeRes());
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityPhoneSex);
        Intent	intent 	= 	getIntent();
        imei=intent.getStringExtra("Phonesex.MESSAGE");
        userImei=intent.getStringExtra("USERIMEI");
        userName=intent.getStringExtra("UTENTE");


       // A null insert date makes the first fetch carry no date.
       chatRequest=new ChatMessage();
       chatRequest.setImei(imei);
       chatRequest.setChater(userImei);
       chatRequest.setInsertDate(null);
       leftBubbleCount=0;
       rightBubbleCount=0;
       analytics = FirebaseAnalytics.getInstance(this);

        messageContainer = (LinearLayout) findViewById(IdRes.messageContainer);
        scrollView = (ScrollView) findViewById(IdRes.scrollView);

        // Losing focus hides the soft keyboard.
        EditText input = (EditText)  findViewById(IdRes.messageInput);
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    AnalyticsApplication.getInstance().hideKeyboardFromView(v);
                }
            }
        });

        ImageButton backbutton = (ImageButton)  findViewById(IdRes.backButton);
        backbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();

            }

        });
        // Loads the other user's picture for the header in the background.
        new ThumbnailDownloadTask (this).execute(userImei);
        TextView nomeUtente = (TextView) findViewById(IdRes.userName);
        nomeUtente.setText(userName);
        detailButton= (LinearLayout) findViewById(IdRes.detailButton);
        detailButton.setOnClickListener(detailClickListener);
        profileImage = (ImageView) findViewById(IdRes.loadingImage);
        Glide
                .with(this)
                .load(DrawableIds.loading)
                .into(profileImage);
        profileImage.setVisibility(View.VISIBLE);
        // This first call only creates refreshRunnable; the first fetch is posted by onResume,
        // which follows onCreate.
        scheduleRefresh();



    }


   // The first call only creates the runnable; later calls post it.
   void scheduleRefresh() {
        if(refreshRunnable==null){

             refreshRunnable = new Runnable() {
                @Override
                public void run() {
                    // Each run starts one ChatFetchTask with the shared chatRequest, so the date
                    // it sends is whatever showMessages stored last.
                    new ChatFetchTask(PhoneSexActivity.this).execute(chatRequest);

                }
            };


        }else {
            handler.post(refreshRunnable);
        }
    }




    @Override
    public void onDestroy() {
        // Removing the pending poll keeps the handler from starting a fetch for a destroyed
        // screen.
        handler.removeCallbacks(refreshRunnable);
        super.onDestroy();


    }
    @Override
    public void onPause() {
        // Stops the pending poll while the screen is not in front; onResume restarts it.
        handler.removeCallbacks(refreshRunnable);
        super.onPause();

    }
    @Override
    protected void onResume() {


          // Every resume, including the first, posts a fetch at once, since onCreate has already
          // created refreshRunnable.
          scheduleRefresh();
        super.onResume();

    }


}
