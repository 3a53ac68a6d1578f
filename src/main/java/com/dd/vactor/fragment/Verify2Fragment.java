/*
 * Collects a verification profile made of a cover picture, a voice clip and a written
 * introduction, and submits it through VactorService. On the first view creation it fetches any
 * earlier submission and fills the screen with it, and that submission's server URL is then played
 * instead of the local cache file. The record button is press-and-hold: the touch handler starts
 * MP3Recorder on press and stops it shortly after release, and the chronometer tick also stops it
 * once the timer reaches 20 seconds. Once a clip exists, a click on the same button starts or
 * stops MediaPlayer playback. Submitting checks the three fields, uploads the voice file when
 * there was no earlier submission or its clip was deleted, and then posts everything in
 * commitData. The recordDone, playing, coverUrl and voiceUrl fields are shared between these UI
 * handlers and the network callbacks.
 */
package com.dd.vactor.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.alibaba.fastjson.JSONObject;
import com.czt.mp3recorder.MP3Recorder;
import com.dd.vactor.R;
import com.dd.vactor.bean.Vactor;
import com.dd.vactor.remote.RestRequestCallback;
import com.dd.vactor.remote.RestRequestCallbackWrapper;
import com.dd.vactor.remote.UploadService;
import com.dd.vactor.remote.VactorService;
import com.dd.vactor.util.FileUtil;
import com.dd.vactor.util.ImageUtil;
import com.dd.vactor.util.PhotoUtils;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

public class Verify2Fragment extends UmengBaseFragment {
    public static final String TAG = "Verify2Fragment";
    /**
     * Recording limit in seconds, compared against the chronometer's mm:ss text on every tick.
     */
    private static final int VOICE_MAX_LENGTH = 20;

    @BindView(R.id.auth_cover)
    ImageView coverView;
    @BindView(R.id.voice_timer)
    Chronometer timer;
    @BindView(R.id.auth_desc)
    EditText descText;
    @BindView(R.id.btn_record)
    TextView recordBtn;
    @BindView(R.id.btn_delete)
    TextView deleteBtn;
    @BindView(R.id.submit_btn)
    Button submitBtn;

    /**
     * Fixed file name, so every recording, playback, deletion and upload uses the same path in the
     * disk cache directory.
     */
    private static final String VOICE_FILE_NAME = "voice.mp3";


    /**
     * Inflated once and kept across view recreations; onCreateView detaches it from any earlier
     * parent before returning it.
     */
    private View contentView;

    /**
     * Non-null only between a successful start and the next stopRecording, which uses null to
     * ignore repeated stops.
     */
    private MP3Recorder mRecorder;
    private MediaPlayer mPlayer;
    /**
     * Local clip; it is played when there is no server URL and is uploaded on submit.
     */
    private File recordFile;
    /**
     * Server URL of the clip, taken from the earlier submission or from the upload response, and
     * sent by commitData.
     */
    private String voiceUrl;
    /**
     * Set from the earlier submission or from a finished cover upload; submitting is refused while
     * it is null or empty.
     */
    private String coverUrl;
    /**
     * Stored as a field so commitData can read it after the asynchronous voice upload.
     */
    private String authDesc;
    private boolean recording;
    /**
     * Blocks deletion while true, and decides whether a click on the record button stops playback
     * or starts it.
     */
    private boolean playing;
    /**
     * True once a clip exists, either recorded or loaded from an earlier submission; it switches
     * the record button from press-to-record to click-to-play.
     */
    private boolean recordDone;
    private PhotoUtils coverUploader;

    /**
     * Set only when a clip from an earlier submission is deleted; this, or a null vactor, makes
     * submitting upload the local file again.
     */
    private boolean voiceChanged;
    /**
     * Earlier submission from getVerifyInfo, or null if there is none; its voice URL is played in
     * place of the local file until the clip is deleted.
     */
    private Vactor vactor;

    public static Verify2Fragment newInstance() {
        Verify2Fragment fragment = new Verify2Fragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
        recordFile = new File(FileUtil.getDiskCacheDir(getContext()), VOICE_FILE_NAME);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The bindings, listeners and the getVerifyInfo request are set up only on the first call;
        // later calls just return the cached view.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_verify2, container, false);
            ButterKnife.bind(this, contentView);
            initPhotoUploader();
            timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {
                    //如果超过 20 秒，认为录音太长，自动停止录音
                    int min = Integer.parseInt(chronometer.getText().toString().split(":")[0]);
                    int sec = Integer.parseInt(chronometer.getText().toString().split(":")[1]);
                    // Example: the text 00:20 gives 0 * 60 + 20 = 20, which meets the limit, so
                    // recording stops and the clip counts as done.
                    if (min * 60 + sec >= VOICE_MAX_LENGTH) {
                        // stopRecording clears mRecorder, so the delayed stop that follows the
                        // finger's release finds no recorder and does nothing.
                        stopRecording();
                        recording = false;
                        recordDone = true;
                    }
                }
            });
            //尝试获取之前已提交的认证信息
            VactorService.getVerifyInfo(new RestRequestCallbackWrapper(getContext()) {
                @Override
                public void succeedProcess(JSONObject responseBody) {
                    // Reads data.vactor from the response; it is null when nothing was submitted
                    // before, which leads to the else branch.
                    vactor = responseBody.getJSONObject("data").getObject("vactor", Vactor.class);
                    //如果有已提交的认证信息，填充在页面上
                    // (not when the screen was left before the answer came)
                    if (vactor != null && getActivity() != null) {
                        coverUrl = vactor.getCover();
                        voiceUrl = vactor.getVoiceUrl();

                        ImageUtil.loadImageWithRoundedCorners(getActivity(), coverUrl, R.drawable.image_place_hoder_round, coverView, false);
                        DecimalFormat decimalFormat;
                        decimalFormat = (DecimalFormat) DecimalFormat.getInstance();
                        // Pads the stored length in seconds to two digits, e.g. 7 becomes 00:07,
                        // so the submit check can parse it back just as it parses a recorded
                        // length.
                        decimalFormat.applyPattern("00");
                        timer.setText("00:" + decimalFormat.format(vactor.getVoiceLength()));
                        // Marks the clip as present, so clicks on the record button play vactor's
                        // URL and presses no longer record.
                        recordDone = true;
                        recordBtn.setText(getString(R.string.play_voice));
                        deleteBtn.setVisibility(View.VISIBLE);
                        ((TextInputEditText) contentView.findViewById(R.id.auth_desc)).setText(vactor.getIntroduction());
                        //审核状态为 0 时不允许再次修改
                        if (vactor.getVerifyStatus() == 0) {
                            submitBtn.setText(getString(R.string.verify_info_commit));
                            submitBtn.setClickable(false);
                        } else {
                            submitBtn.setText(getString(R.string.update_verify_info));
                            submitBtn.setClickable(true);
                        }
                    } else {
                        // With no earlier data only the label changes; the fields start empty.
                        submitBtn.setText(getString(R.string.submit_verify_info));
                    }
                }
            });
        }


        // A cached view may still be attached to the container from an earlier creation, and
        // Android throws when a view that already has a parent is added again.
        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null) {
            parent.removeView(contentView);
        }
        return contentView;
    }

    /**
     * Final step of submitting: it posts the cover URL, voice URL, length as a decimal string and
     * description, so voiceUrl and authDesc must already be set. Every callback path dismisses the
     * progress dialog opened by onSubmitBtnClick. A success code shows a dialog whose only button
     * finishes the host activity; any other code shows the server's desc text.
     */
    private void commitData(final int voiceLength, final ProgressDialog progressDialog) {
        VactorService.submitVerifyInfo(coverUrl, voiceUrl, Integer.toString(voiceLength), authDesc, new RestRequestCallback() {

            @Override
            public void onFailure(IOException e) {
                progressDialog.dismiss();
                Toast.makeText(getContext(), getString(R.string.submit_verify_info) + getString(R.string.failure), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(JSONObject responseBody) {
                progressDialog.dismiss();
                if (responseBody.getIntValue("code") == RestRequestCallback.SUCCESS) {
                    new AlertDialog.Builder(getActivity()).setTitle("完成").setMessage("数据提交成功！").setCancelable(false).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().finish();
                        }
                    }).show();
                } else {
                    Toast.makeText(getContext(), responseBody.getString("desc"), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Called once from onCreateView. A picked picture with a non-empty path is uploaded, and a
     * success code stores the returned URL in coverUrl and shows it, which is what lets a later
     * submit pass the cover check. Cancelling does nothing.
     */
    private void initPhotoUploader() {
        coverUploader = new PhotoUtils(new PhotoUtils.OnPhotoResultListener() {
            @Override
            public void onPhotoResult(Uri uri) {
                if (uri != null && !TextUtils.isEmpty(uri.getPath())) {
                    UploadService.upload(uri, "image", new RestRequestCallback() {

                        @Override
                        public void onFailure(IOException e) {
                            Toast.makeText(getActivity(), getString(R.string.upload_photo) + getString(R.string.failure), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(JSONObject responseBody) {
                            if (responseBody.getIntValue("code") == RestRequestCallback.SUCCESS) {
                                JSONObject urlObject = responseBody.getJSONObject("data");
                                coverUrl = urlObject.getString("url");
                                ImageUtil.loadImageWithRoundedCorners(getActivity(), coverUrl, R.drawable.image_place_hoder_round, coverView, false);
                                Toast.makeText(getActivity(), getString(R.string.upload_photo) + getString(R.string.success), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), responseBody.getString("desc"), Toast.LENGTH_SHORT).show();
                            }

                        }
                    });

                }
            }

            @Override
            public void onPhotoCancel() {
            }
        });
    }


    @OnClick(R.id.photo_cover)
    void coverBtnClick() {
        // The picture comes back to coverUploader only through onPhotoResult.
        coverUploader.selectPicture(getActivity());
    }


    /**
     * Press and release act only while no clip exists. Returning false leaves the event
     * unconsumed, so the view's own handling still produces the click that onRecordBtnClick
     * receives.
     */
    @OnTouch(R.id.btn_record)
    boolean onRecordBtnTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!recordDone) {
                    // startRecording resets the timer base, so each press counts from 00:00 again.
                    startRecording();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (recordDone == false) {
                    //稍后停止录音
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            stopRecording();
                        }
                    }, 50);

                }
                break;
        }
        recording = !recording;
        return false;
    }

    @OnClick(R.id.btn_record)
    void onRecordBtnClick(View view) {
        // Without a clip, clicks do nothing; recording is driven only by touch.
        if (recordDone) {
            if (playing == true) {
                stopPlaying();
            } else {
                // A clip from an earlier submission plays from its server URL; after deletion that
                // URL is null, so the new local recording plays instead.
                if (vactor != null && vactor.getVoiceUrl() != null) {
                    startPlaying(vactor.getVoiceUrl());
                } else {
                    startPlaying(recordFile.getAbsolutePath());
                }

            }
            // A player is kept only while playing: stopPlaying and a failed start clear it.
            playing = mPlayer != null;
        }
    }

    @OnClick(R.id.btn_delete)
    void onDeleteBtnClick(View view) {
        // Deletion is refused during playback and when there is no clip.
        if (recordDone && !playing) {
            recordFile.delete();
            // Resetting the base shows 00:00 on the stopped timer, so submitting before a new
            // recording fails the voice-length check.
            timer.setBase(SystemClock.elapsedRealtime());
            recordDone = false;
            recordBtn.setText(getString(R.string.start_record));
            // Only a clip from an earlier submission needs voiceChanged; with no vactor the upload
            // happens anyway.
            if (vactor != null) {
                vactor.setVoiceLength(0);
                vactor.setVoiceUrl(null);
                voiceChanged = true;
            }
            deleteBtn.setVisibility(View.INVISIBLE);
        }

    }

    @OnClick(R.id.submit_btn)
    void onSubmitBtnClick(View view) {
        if (coverUrl == null || coverUrl.length() < 1) {
            showSubmitAlert(getString(R.string.data_missing), getString(R.string.set_cover_error));
            return;
        }
        // The voice length is read back from the timer text, e.g. 00:15 gives 15 and a deleted
        // clip's 00:00 gives 0, which is rejected.
        int min = Integer.parseInt(timer.getText().toString().split(":")[0]);
        int sec = Integer.parseInt(timer.getText().toString().split(":")[1]);
        int voiceLength = min * 60 + sec;
        if (voiceLength <= 0) {
            showSubmitAlert(getString(R.string.data_missing), getString(R.string.set_voice_error));
            return;
        }
        authDesc = ((TextInputEditText) contentView.findViewById(R.id.auth_desc)).getText().toString();
        if (authDesc == null || authDesc.length() <= 0) {
            showSubmitAlert(getString(R.string.data_missing), getString(R.string.set_desc_error));
            return;
        }

        //隐藏输入法（键盘）
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getContext().INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        //显示进度
        final ProgressDialog progressDialog = ProgressDialog.show(getContext(), "", getString(R.string.common_submit_data_tips), true);
        // Otherwise the voiceUrl from the earlier submission is sent again without uploading.
        if (vactor == null || voiceChanged) {
            //本地录音文件需要新上传
            Uri uri = Uri.fromFile(recordFile);
            // Upload and commit run in sequence: commitData starts only after the upload returns a
            // URL, and each failure path dismisses the dialog itself.
            UploadService.upload(uri, "image", new RestRequestCallback() {
                @Override
                public void onFailure(IOException e) {
                    progressDialog.dismiss();
                    Toast.makeText(getContext(), getString(R.string.upload_voice) + getString(R.string.failure), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(JSONObject responseBody) {
                    if (responseBody.getIntValue("code") == RestRequestCallback.SUCCESS) {
                        JSONObject urlObject = responseBody.getJSONObject("data");
                        voiceUrl = urlObject.getString("url");
                        // voiceLength was computed before the upload, so the length submitted is
                        // the one the timer showed at click time.
                        commitData(voiceLength, progressDialog);
                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(getContext(), responseBody.getString("desc"), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            commitData(voiceLength, progressDialog);
        }
    }

    /**
     * Writes to recordFile and starts the chronometer from zero, whose tick listener then enforces
     * the limit.
     */
    private void startRecording() {
        mRecorder = new MP3Recorder(recordFile);
        try {
            mRecorder.start();
        } catch (IOException e) {
            // Nothing records: the timer does not start and the clip is not marked done.
            mRecorder = null;
            Toast.makeText(getContext(), getString(R.string.start_record) + getString(R.string.failure), Toast.LENGTH_SHORT).show();
            return;
        }
        timer.setBase(SystemClock.elapsedRealtime());
        timer.start();
        recordBtn.setText(getString(R.string.stop_record));
    }

    /**
     * Reached from the delayed stop after release and from the time limit; it switches the button
     * to play mode and shows the delete button.
     */
    private void stopRecording() {
        if (mRecorder == null) {
            return;
        }
        mRecorder.stop();
        // Clearing the recorder makes a second stop, from the 20-second limit and from the delayed
        // stop on release, do nothing, as does a stop after the recorder failed to start.
        mRecorder = null;
        timer.stop();
        recordDone = true;
        recordBtn.setText(getString(R.string.play_voice));
        deleteBtn.setVisibility(View.VISIBLE);
    }

    /**
     * filePath is either a server URL or the local file path. prepare() is synchronous, so start()
     * runs only once the source is ready.
     */
    private void startPlaying(String filePath) {
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(filePath);
            mPlayer.prepare();
            mPlayer.start();
            // When playback reaches its end, the player is released and the play label comes back.
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlaying();
                    playing = false;
                }
            });
            recordBtn.setText(getString(R.string.stop_voice));
        } catch (IOException e) {
            e.printStackTrace();
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Accepts a null player, so the completion callback, a click and onStop can all call it.
     */
    private void stopPlaying() {
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = null;
        playing = false;
        recordBtn.setText(getString(R.string.play_voice));
    }

    private void showSubmitAlert(String title, String msg) {
        new AlertDialog.Builder(getContext()).setTitle(title).setMessage(msg).setPositiveButton(getContext().getString(R.string.confirm), null).create().show();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only playback is stopped here; the recorder has its own stop paths.
        if (playing) {
            stopPlaying();
        }
    }

    /**
     * Not an override, so results arrive only when the host passes them in. Only request codes 2,
     * 3 and 4 are forwarded to coverUploader, together with 600; other codes are ignored.
     */
    public void onPhotoResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 2:
            case 3:
            case 4:
                coverUploader.onActivityResult(getActivity(), requestCode, resultCode, data, 600);
                break;
            default:
                break;
        }
    }
}
