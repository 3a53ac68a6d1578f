/*
 * Shows the signed-in user's profile and lets them edit it in place: a header with avatar and
 * cover, an album grid, editable rows (nickname, intro, sex, birthday, a derived constellation,
 * tags, voice tag) and a voice-recording row. onCreate reads the User and Vactor from
 * UserInfoManager and builds everything only when the user is non-null. Two server calls fill
 * tagList, voiceTagList and imgUrls later. The row dialogs and photo callbacks read and change
 * that shared state. Each confirmed edit changes the in-memory User or Vactor and sends the field
 * to UserService or VactorService. Image picking goes through two PhotoUtils instances, and
 * imgType records which one started the pick so that onActivityResult can pass the result to it.
 */
package com.dd.vactor.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.czt.mp3recorder.MP3Recorder;
import com.dd.vactor.R;
import com.dd.vactor.adapter.AlbumGridViewAdapter;
import com.dd.vactor.app.UserInfoManager;
import com.dd.vactor.bean.AlbumPicture;
import com.dd.vactor.bean.User;
import com.dd.vactor.bean.UserTag;
import com.dd.vactor.bean.Vactor;
import com.dd.vactor.component.NoScrollGridView;
import com.dd.vactor.component.ProfileItemFactory;
import com.dd.vactor.event.Event;
import com.dd.vactor.remote.RestRequestCallback;
import com.dd.vactor.remote.RestRequestCallbackWrapper;
import com.dd.vactor.remote.UploadService;
import com.dd.vactor.remote.UserService;
import com.dd.vactor.remote.VactorService;
import com.dd.vactor.util.FileUtil;
import com.dd.vactor.util.ImageUtil;
import com.dd.vactor.util.InputUtil;
import com.dd.vactor.util.PhotoUtils;
import com.dd.vactor.util.StringUtil;
import com.dd.vactor.util.UserUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Most fields are shared between onCreate, the many anonymous listeners and the photo callbacks.
 * They are read when a dialog opens or a response arrives, not when the listener is created.
 */
public class VactorProfileActivity extends UmengBaseActivity {
  private static final String TAG = VactorProfileActivity.class.getName();

  private ImageView avatarView;
  private CollapsingToolbarLayout collapsingToolbarLayout;
  /**
   * Both uploaders are built in initPhotoUtils. The avatar one replaces user.getAvatar(), and the
   * album one appends a new AlbumPicture to imgUrls.
   */
  private PhotoUtils avatarUploader;
  private PhotoUtils albumUploader;
  /**
   * Holds the most recent picked image; it is set just before each upload call in either uploader.
   */
  private Uri selectUri;
  private User user;
  private Vactor vactor;
  /**
   * Backs the album grid. The getUserCard response and each successful album upload append to it
   * and then call adapter.notifyDataSetChanged().
   */
  private List<AlbumPicture> imgUrls = new ArrayList<>();
  /**
   * Both lists stay empty until the getTags response arrives, and they are replaced whole there.
   * The tag dialogs build one box per entry, so a dialog opened before that response, or after a
   * failed request, shows no boxes.
   */
  private List<UserTag> tagList = new ArrayList<>();
  private List<UserTag> voiceTagList = new ArrayList<>();
  /**
   * Kept as fields so the getTags callback can write the current tag and voice-tag text into these
   * rows; both are assigned further down in onCreate.
   */
  private View tagView;
  private View voiceTagView;
  /**
   * Set by the avatar and album click handlers before the picker opens, and read in
   * onActivityResult. Any value other than 1 sends the result to the album uploader.
   */
  private int imgType; // 1-head, 2-cell

  private NoScrollGridView gridView;
  private AlbumGridViewAdapter adapter;

  public Toolbar mToolbarTb;

  /**
   * Builds the whole screen in one pass. It fires the tag and album requests, then adds the rows
   * in display order: the nickname, intro, sex, birthday and constellation rows go into info_base,
   * and the tag, voice-tag and recording rows go into info_more.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_vactor_profile);

    // From API 23 the light-status-bar flag gives dark status icons over the transparent bar. API
    // 21–22 get only the fullscreen layout with a transparent bar, and older versions keep the
    // default window.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      getWindow().getDecorView()
          .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
              View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
      getWindow().setStatusBarColor(Color.TRANSPARENT);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
      getWindow().getDecorView().setSystemUiVisibility(
          View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
      getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);

    // profile.
    user = UserInfoManager.getInstance().getUser();
    // vactor may be null, so every later use below checks it before reading or writing.
    vactor = UserInfoManager.getInstance().getVactor();
    if (user != null) {
      avatarView = findViewById(R.id.mine_avatar);
      // imgType must be set before selectPicture so the later onActivityResult goes to
      // avatarUploader and not albumUploader.
      avatarView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          imgType = 1;
          avatarUploader.selectPicture(VactorProfileActivity.this);
        }
      });

      gridView = this.findViewById(R.id.profile_grid);

      // The click listener passed here starts an album pick with imgType 2.
      adapter = new AlbumGridViewAdapter(this, this.getWindowManager(), imgUrls,
          new View.OnClickListener() {
            @Override public void onClick(View v) {
              imgType = 2;
              albumUploader.selectPicture(VactorProfileActivity.this);
            }
          });
      gridView.setAdapter(adapter);

      // The avatar is drawn from the cached user first; a successful avatar upload redraws it
      // through the no-cache loader.
      ImageUtil.loadImageWithRoundedCorners(this, user.getAvatar(),
          R.drawable.image_place_hoder_round, avatarView, false);

      mToolbarTb = findViewById(R.id.toolbar);
      setSupportActionBar(mToolbarTb);
      getSupportActionBar().setTitle(user.getNick());
      getSupportActionBar().setHomeButtonEnabled(true);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setElevation(0);

      ImageView topHeader = findViewById(R.id.top_header);
      if (user.getUserType() == User.USER_TYPE_VACTOR) {
        // This reads the vactor again for users of vactor type; it is null when the server sent no
        // vactor record.
        Vactor vactor = UserInfoManager.getInstance().getVactor();
        if (vactor != null && !StringUtil.isEmpty(vactor.getCover())) {
          ImageUtil.loadImage(this, vactor.getCover(), R.drawable.image_place_hoder_round,
              topHeader);
        }
      }

      // The avatar and album click handlers use avatarUploader and albumUploader, so these must
      // exist before the user can tap anything. Here they are created within onCreate.
      initPhotoUtils();

      // 获取标签列表
      UserService.getTags(new RestRequestCallback() {
        // A failed tag request is ignored: the tag rows stay blank and the tag dialogs stay empty.
        @Override public void onFailure(IOException e) {

        }

        @Override public void onSuccess(JSONObject responseBody) {
          // Expects data.tags and data.voice arrays of tag objects, each with a numeric value and
          // display text.
          if (responseBody.getIntValue("code") == RestRequestCallback.SUCCESS) {
            JSONArray tags = responseBody.getJSONObject("data").getJSONArray("tags");
            JSONArray voiceTags = responseBody.getJSONObject("data").getJSONArray("voice");
            if (tags.size() > 0) {
              tagList = JSONObject.parseArray(tags.toJSONString(), UserTag.class);
              if (user.getLabel() != null && user.getLabel().length() > 0) {
                TextView userTagView = tagView.findViewById(R.id.info_value);
                // user.getLabel() is a comma-separated list of tag values. For example, "3,7" with
                // tags {3:"A", 5:"B", 7:"C"} matches 3 and 7 and gives " A C", with a leading
                // space.
                List<String> userLabels = Arrays.asList(user.getLabel().split(","));
                String tagStr = "";
                for (UserTag ut : tagList) {
                  if (userLabels.indexOf(Integer.toString(ut.getValue())) >= 0) {
                    tagStr += " " + ut.getText();
                  }
                }
                // If no tag matched, the row keeps the empty text it was created with.
                if (tagStr.length() > 0) {
                  userTagView.setText(tagStr);
                }
              }
            }
            if (voiceTags.size() > 0) {
              voiceTagList = JSONObject.parseArray(voiceTags.toJSONString(), UserTag.class);
              // Without a vactor record no voice label is set (-1 matches no tag).
              int voiceLabel = vactor != null ? vactor.getVoiceLabel() : -1;
              // Only the first tag whose value equals the vactor's voice label is shown.
              for (UserTag userTag : voiceTagList) {
                if (userTag.getValue() == voiceLabel) {
                  TextView voiceTagViewContent = voiceTagView
                      .findViewById(R.id.info_value);
                  voiceTagViewContent.setText(userTag.getText());
                  break;
                }
              }
            }
          }
        }
      });

      UserService.getUserCard(true, new RestRequestCallbackWrapper(this) {
        @Override public void succeedProcess(JSONObject responseBody) {
          // The server's album entries are appended after any photos already uploaded in this
          // session, and the grid refreshes only when at least one came back.
          JSONArray album = responseBody.getJSONObject("data").getJSONArray("album");
          if (album.size() > 0) {
            List<AlbumPicture> imgList = JSONObject
                .parseArray(album.toJSONString(), AlbumPicture.class);
            for (AlbumPicture ap : imgList) {
              imgUrls.add(ap);
            }
            adapter.notifyDataSetChanged();
          }
        }
      });

      ViewGroup infoBaseView = findViewById(R.id.info_base);
      // Each row is made by ProfileItemFactory from a label, an initial value, a flag and a click
      // listener. Its value text is the info_value view that the handlers below rewrite.
      View itemView = ProfileItemFactory.newInstance(getLayoutInflater(), "昵称", user.getNick(),
          false, new View.OnClickListener() {
            @Override public void onClick(View view) {
              View v = getLayoutInflater().inflate(R.layout.dialog_text_edit, null);
              // The dialog starts with the current nick, fully selected so that typing replaces
              // it.
              final EditText et = v.findViewById(R.id.text_edit);
              et.setText(user.getNick());
              et.setSelectAllOnFocus(true);
              new AlertDialog.Builder(VactorProfileActivity.this).setView(v).setTitle("编辑昵称")
                  .setNegativeButton(R.string.cancel, null)
                  .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                      // The text is read before the dialog is dismissed; the lambda keeps nick for
                      // the response callback.
                      final String nick = et.getText().toString();
                      dialog.dismiss();
                      // The nick changes locally only after the server reports success. A failure
                      // or non-success code shows a toast, and the row and the user stay as they
                      // were.
                      UserService.updateUserInfo("nick", nick, new RestRequestCallback() {
                        @Override public void onFailure(IOException e) {
                          Toast.makeText(VactorProfileActivity.this,
                              getString(R.string.common_submit_data_error),
                              Toast.LENGTH_LONG).show();
                        }

                        @Override public void onSuccess(JSONObject responseBody) {
                          if (responseBody.getIntValue("code") == RestRequestCallback.SUCCESS) {
                            // view is the clicked row (the listener's argument), so its info_value
                            // is updated. The collapsing toolbar title and an UserInfoChangeEvent
                            // then carry the new nick to the header and to other subscribers.
                            user.setNick(nick);
                            ((TextView) view.findViewById(R.id.info_value)).setText(nick);
                            collapsingToolbarLayout.setTitle(nick);
                            EventBus.getDefault().post(new Event.UserInfoChangeEvent(user));
                          } else {
                            Toast.makeText(VactorProfileActivity.this,
                                responseBody.getString("desc"),
                                Toast.LENGTH_LONG).show();
                          }
                        }
                      });
                    }
                  }).show();
              // Called right after show() so that the keyboard opens on the edit field.
              InputUtil.showInput(VactorProfileActivity.this);
            }
          });
      infoBaseView.addView(itemView);

      itemView = ProfileItemFactory.newInstance(getLayoutInflater(), "签名", user.getIntro(), false,
          new View.OnClickListener() {
            @Override public void onClick(View view) {
              View v = getLayoutInflater().inflate(R.layout.dialog_text_edit, null);
              final EditText et = v.findViewById(R.id.text_edit);
              et.setText(user.getIntro());
              et.setSelectAllOnFocus(true);
              new AlertDialog.Builder(VactorProfileActivity.this).setView(v).setTitle("编辑签名")
                  .setNegativeButton(R.string.cancel, null)
                  .setPositiveButton(getString(R.string.confirm),
                      new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                          String intro = et.getText().toString();
                          // Unlike the nickname, the intro is stored locally and shown before the
                          // request. The null callback means nothing here reacts to the server's
                          // answer.
                          user.setIntro(intro);

                          ((TextView) view.findViewById(R.id.info_value)).setText(
                              user.getIntro());
                          dialog.dismiss();

                          UserService.updateUserInfo("intro", intro, null);
                        }
                      }).show();
              InputUtil.showInput(VactorProfileActivity.this);
            }
          });
      infoBaseView.addView(itemView);

      itemView = ProfileItemFactory.newInstance(getLayoutInflater(), "性别", getSex(), false,
          new View.OnClickListener() {
            @Override public void onClick(View view) {
              View v = getLayoutInflater().inflate(R.layout.dialog_select_sex, null);
              final RadioButton rbMale = v.findViewById(R.id.rb_male);
              RadioButton rbFemale = v.findViewById(R.id.rb_female);
              // Any sex value other than male preselects the female button, while getSex shows any
              // value other than female as male.
              if (user.getSex() == User.USER_SEX_MALE) {
                rbMale.setChecked(true);
              } else {
                rbFemale.setChecked(true);
              }
              new AlertDialog.Builder(VactorProfileActivity.this).setView(v).setTitle("编辑性别")
                  .setNegativeButton(R.string.cancel, null)
                  .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                      // The choice is stored and sent as its integer code in decimal string form.
                      int sex = rbMale.isChecked() ? User.USER_SEX_MALE : User.USER_SEX_FEMALE;
                      user.setSex(sex);

                      ((TextView) view.findViewById(R.id.info_value)).setText(
                          getSex());

                      UserService.updateUserInfo("sex", Integer.toString(sex), null);
                    }
                  }).show();
            }
          });
      infoBaseView.addView(itemView);

      // The constellation row is derived from the birthday and has no listener of its own. It is
      // final so that the birthday dialog can rewrite its value.
      final View constellationItemView =
          ProfileItemFactory.newInstance(getLayoutInflater(), "星座",
            UserUtil.getConstellation(user.getBirthday()), true, null);
      final TextView constellationView = constellationItemView.findViewById(R.id.info_value);

      // Shared by the initial birthday text and the dialog, so both show the same form, e.g. a
      // date of 7 March 1995 becomes "1995-03-07".
      final DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
      String birthday = "";

      // With no birthday, the row starts empty, and the picker below starts on today.
      if (user.getBirthday() != null) {
        birthday = df.format(user.getBirthday());
      }

      itemView = ProfileItemFactory.newInstance(getLayoutInflater(), "生日", birthday, false,
          new View.OnClickListener() {
            @Override public void onClick(View view) {
              View v = getLayoutInflater().inflate(R.layout.dialog_date_picker, null);
              final DatePicker dp = v.findViewById(R.id.date_picker);
              Calendar calendar = Calendar.getInstance();
              if (user.getBirthday() != null) {
                calendar.setTime(user.getBirthday());
              }
              // DatePicker months are zero-based like Calendar's, so the value passes straight
              // through.
              dp.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
              new AlertDialog.Builder(VactorProfileActivity.this).setView(v).setTitle("编辑生日")
                  .setNegativeButton(R.string.cancel, null)
                  .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                      // A fresh Calendar starts at the current instant and only year, month and
                      // day are replaced, so the stored Date keeps today's time of day; only the
                      // formatted date goes to the server.
                      final Calendar cal = Calendar.getInstance();
                      cal.set(Calendar.YEAR, dp.getYear());
                      cal.set(Calendar.MONTH, dp.getMonth());
                      cal.set(Calendar.DAY_OF_MONTH, dp.getDayOfMonth());

                      TextView valueView = view.findViewById(R.id.info_value);
                      String birthday = df.format(cal.getTime());
                      valueView.setText(birthday);

                      // The constellation row is updated from the same date, so the two rows stay
                      // in step without a reload.
                      constellationView.setText(UserUtil.getConstellation(cal.getTime()));

                      user.setBirthday(cal.getTime());

                      UserService.updateUserInfo("birthday", birthday, null);
                    }
                  }).show();
            }
          });
      infoBaseView.addView(itemView);
      infoBaseView.addView(constellationItemView);

      ViewGroup infoMoreView = findViewById(R.id.info_more);
      // Starts blank; the getTags callback fills in the matched tag names.
      tagView = ProfileItemFactory.newInstance(getLayoutInflater(), "标签", "", false,
          new View.OnClickListener() {
            @Override public void onClick(View view) {
              View v = getLayoutInflater().inflate(R.layout.dialog_select_tag, null);
              final ViewGroup tagContainer = v.findViewById(R.id.view_wordwrap);

              List<String> userLabels;
              // An absent or empty label gives an empty list, so no box starts checked.
              if (user.getLabel() != null && user.getLabel().length() > 0) {
                userLabels = Arrays.asList(user.getLabel().split(","));
              } else {
                userLabels = new ArrayList<>();
              }

              // With an empty tagList (before or without a tags response) no boxes are added, and
              // confirming then stores an empty label.
              for (UserTag ut : tagList) {
                CheckBox cb = (CheckBox) getLayoutInflater().inflate(R.layout.item_tag, null);
                cb.setText(ut.getText());
                if (userLabels.indexOf(Integer.toString(ut.getValue())) >= 0) {
                  cb.setChecked(true);
                }
                tagContainer.addView(cb);
              }

              new AlertDialog.Builder(VactorProfileActivity.this).setView(v).setTitle("编辑标签")
                  .setNegativeButton(R.string.cancel, null)
                  .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                      // Both strings are built in box order. Checking tags 3 "A" and 7 "C" gives
                      // values "3,7," and labels "A C ", and the labels go straight into the row.
                      String values = "";
                      String labels = "";
                      // The checked boxes are matched to tagList by child index. This holds only
                      // because the dialog adds exactly one CheckBox per tagList entry, in list
                      // order. Adding any other child to tagContainer, or reordering tagList while the
                      // dialog is open, would pair a box with the wrong tag.
                      int count = tagContainer.getChildCount();
                      for (int i = 0; i < count; i++) {
                        CheckBox cb = (CheckBox) tagContainer.getChildAt(i);
                        if (cb.isChecked()) {
                          values += tagList.get(i).getValue() + ",";
                          labels += tagList.get(i).getText() + " ";
                        }
                      }
                      // This strips the trailing comma, so "3,7," becomes "3,7". When nothing is
                      // checked, values stays "" and the label is cleared on the server too.
                      if (values.length() > 1) {
                        values = values.substring(0, values.length() - 1);
                      }
                      // The label changes locally and in the row before the request, whose result
                      // is not handled here.
                      user.setLabel(values);

                      ((TextView) view.findViewById(R.id.info_value)).setText(labels);

                      UserService.updateUserInfo("label", values, null);
                    }
                  }).show();
            }
          });
      infoMoreView.addView(tagView);

      // Starts blank; the getTags callback writes the vactor's current voice tag here.
      voiceTagView = ProfileItemFactory.newInstance(getLayoutInflater(), "音质", "", false,
          new View.OnClickListener() {
            @Override public void onClick(View view) {
              View v = getLayoutInflater().inflate(R.layout.dialog_select_tag, null);
              final ViewGroup tagContainer = v.findViewById(R.id.view_wordwrap);

              // cbList holds the box that is currently checked, making the boxes behave like radio
              // buttons. Checking B while A is in the list unchecks A (A's own listener sees false
              // and does nothing), clears the list, and stores B. Unchecking a box leaves the list
              // alone, so all boxes may end up unchecked.
              final List<CompoundButton> cbList = new ArrayList<>();
              for (UserTag ut : voiceTagList) {
                CheckBox cb = (CheckBox) getLayoutInflater().inflate(R.layout.item_tag, null);
                cb.setText(ut.getText());
                // The tag is stored on the box itself so the confirm handler reads its value
                // directly, not by child index.
                cb.setTag(ut);
                // The initial check happens before the listener is attached, so it fires no
                // callback; the box is added to cbList by hand instead.
                if (vactor != null && vactor.getVoiceLabel() == ut.getValue()) {
                  cb.setChecked(true);
                  cbList.add(cb);
                }
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                  @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                      for (int index = 0; index < cbList.size(); index++) {
                        cbList.get(index).setChecked(false);
                      }
                      cbList.clear();
                      cbList.add(buttonView);
                    }
                  }
                });
                tagContainer.addView(cb);
              }

              new AlertDialog.Builder(VactorProfileActivity.this).setView(v).setTitle("声音类型")
                  .setNegativeButton(R.string.cancel, null)
                  .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                      // -1 means no box was checked. In that case the view and the server are left
                      // unchanged.
                      int voiceLabelValue = -1;
                      String voiceLabel = "";
                      int count = tagContainer.getChildCount();
                      // Takes the first checked box; the cbList rule above keeps at most one
                      // checked.
                      for (int i = 0; i < count; i++) {
                        CheckBox cb = (CheckBox) tagContainer.getChildAt(i);
                        if (cb.isChecked()) {
                          UserTag userTag = (UserTag) cb.getTag();
                          voiceLabelValue = userTag.getValue();
                          voiceLabel = userTag.getText();
                          break;
                        }
                      }
                      if (voiceLabelValue >= 0) {
                        ((TextView) view.findViewById(R.id.info_value)).setText(voiceLabel);
                        // The server is asked first, without a callback, and the local vactor is
                        // then updated if it exists.
                        VactorService.updateVoiceLabel(voiceLabelValue, null);
                        if (vactor != null) {
                          vactor.setVoiceLabel(voiceLabelValue);
                        }
                      }
                    }
                  }).show();
            }
          });
      infoMoreView.addView(voiceTagView);

      // One listener instance is reused for every opening of this dialog. Its file, flags,
      // recorder and player persist between openings, while timer, recordBtn and deleteBtn are
      // reassigned to each new dialog's views in onClick.
      View recordView = ProfileItemFactory.newInstance(getLayoutInflater(), "录音", "", false,
          new View.OnClickListener() {
            // Seconds; the tick listener compares it with the chronometer's minutes * 60 +
            // seconds.
            private static final int VOICE_MAX_LENGTH = 20;
            private static final String VOICE_FILE_NAME = "voice.mp3";
            // A fixed file in the disk cache directory, so each new recording overwrites the
            // previous one.
            private File recordFile = new File(FileUtil.getDiskCacheDir(VactorProfileActivity.this), VOICE_FILE_NAME);
            private boolean recording;
            private boolean playing;
            // Splits the dialog into two modes. When false, pressing the button records. When
            // true, clicking plays or stops the recording, and delete is allowed.
            private boolean recordDone;
            TextView recordBtn;
            TextView deleteBtn;
            Chronometer timer;
            private MP3Recorder mRecorder;
            private MediaPlayer mPlayer;

            // Opens a new recorder on recordFile and starts the timer from zero. If start fails,
            // the user is told and nothing changes; the release then finds no recorder.
            private void startRecording() {
              // Each recording gets a new recorder writing to recordFile.
              mRecorder = new MP3Recorder(recordFile);
              try {
                mRecorder.start();
              } catch (IOException e) {
                mRecorder = null;
                Toast.makeText(VactorProfileActivity.this,
                    getString(R.string.start_record) + getString(R.string.failure),
                    Toast.LENGTH_SHORT).show();
                return;
              }
              // Resetting the base makes the chronometer count from 00:00, so its text later gives
              // the recording's length.
              timer.setBase(SystemClock.elapsedRealtime());
              timer.start();

              recordBtn.setText(getString(R.string.stop_record));
            }

            // Without a recorder (stopped already by the tick limit, or it failed to start) there
            // is nothing to stop.
            private void stopRecording() {
              if (mRecorder == null) {
                return;
              }
              // The recorder is released and cleared so that a second stop (the delayed one after
              // release, or the tick limit) returns early.
              mRecorder.stop();
              mRecorder = null;

              timer.stop();

              recordDone = true;

              recordBtn.setText(getString(R.string.play_voice));

              deleteBtn.setVisibility(View.VISIBLE);
            }

            // Playback prepares synchronously, so a remote URL blocks until it is ready. A failure
            // releases the player and tells the user; playing stays false.
            private void startPlaying(final String url) {
              // A new player per playback; stopPlaying releases it again.
              mPlayer = new MediaPlayer();
              try {
                mPlayer.setDataSource(url);
                mPlayer.prepare();
                mPlayer.start();
                // The listener is set after start(); on completion it releases the player and
                // resets the button text.
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                  @Override public void onCompletion(MediaPlayer mp) {
                    stopPlaying();
                    playing = false;
                  }
                });
                recordBtn.setText(getString(R.string.stop_voice));
                playing = true;
              } catch (IOException e) {
                e.printStackTrace();
                // Releases the partly set-up player and resets the button before the failure
                // toast.
                stopPlaying();
                Toast.makeText(VactorProfileActivity.this,
                    getString(R.string.play_voice) + getString(R.string.failure),
                    Toast.LENGTH_SHORT).show();
              }
            }

            // Tolerates a null player, so it can be called from both the failure path and the
            // button.
            private void stopPlaying() {
              if (mPlayer != null) {
                mPlayer.release();
              }
              mPlayer = null;

              playing = false;

              recordBtn.setText(getString(R.string.play_voice));
            }

            @Override public void onClick(View view) {
              View v = getLayoutInflater().inflate(R.layout.dialog_record, null);
              timer = v.findViewById(R.id.voice_timer);

              recordBtn = v.findViewById(R.id.btn_record);
              deleteBtn = v.findViewById(R.id.btn_delete);

              // Chronometer text looks like "00:20". Splitting at ':' gives 0 * 60 + 20 = 20,
              // which reaches VOICE_MAX_LENGTH and stops the recording while the button is still
              // held.
              timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override public void onChronometerTick(Chronometer chronometer) {
                  int minute = Integer.parseInt(chronometer.getText().toString().split(":")[0]);
                  int second = Integer.parseInt(chronometer.getText().toString().split(":")[1]);
                  if (minute * 60 + second >= VOICE_MAX_LENGTH) {
                    stopRecording();
                    recording = false;
                    recordDone = true;
                  }
                }
              });

              // Press and hold records: ACTION_DOWN starts and ACTION_UP posts a stop 50 ms later.
              // Neither acts once recordDone is true. Returning false leaves the event to the
              // view's normal handling, so the click listener below still runs.
              recordBtn.setOnTouchListener(new View.OnTouchListener() {
                @Override public boolean onTouch(View view, MotionEvent event) {
                  switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                      if (!recordDone) {
                        startRecording();
                      }
                      break;
                    case MotionEvent.ACTION_UP:
                      if (!recordDone) {
                        new Handler().postDelayed(new Runnable() {
                          @Override public void run() {
                            stopRecording();
                          }
                        }, 50);
                      }
                      break;
                  }
                  recording = !recording;
                  return false;
                }
              });

              recordBtn.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                  // Only a finished recording reacts to clicks; each click alternates between
                  // starting and stopping playback.
                  if (recordDone) {
                    if (playing) {
                      stopPlaying();
                    } else {
                      // The recording made here plays from recordFile; the voice URL on the server
                      // is played only when that file is gone.
                      if (vactor != null && vactor.getVoiceUrl() != null && !recordFile.exists()) {
                        startPlaying(vactor.getVoiceUrl());
                      } else {
                        startPlaying(recordFile.getAbsolutePath());
                      }
                    }
                  }
                }
              });

              deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                  // Ignored while playing or when there is no recording. It removes the file,
                  // resets the timer to 00:00 and the button to record mode, and clears the voice
                  // only on the local Vactor; the server record changes only through a later
                  // confirmed upload.
                  if (recordDone && !playing) {
                    recordFile.delete();
                    timer.setBase(SystemClock.elapsedRealtime());
                    recordDone = false;
                    recordBtn.setText(getString(R.string.start_record));

                    if (vactor != null) {
                      vactor.setVoiceLength(0);
                      vactor.setVoiceUrl(null);
                    }

                    deleteBtn.setVisibility(View.INVISIBLE);
                  }
                }
              });

              new AlertDialog.Builder(VactorProfileActivity.this).setView(v)
                  .setNegativeButton(R.string.cancel, null)
                  .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                      // Uploads only a finished recording whose file still exists; otherwise
                      // confirm just closes the dialog.
                      if (recordDone && recordFile.exists()) {
                        final ProgressDialog progressDialog = ProgressDialog.show(
                            VactorProfileActivity.this, "",
                            getString(R.string.common_submit_data_tips), true);
                        Uri uri = Uri.fromFile(recordFile);
                        UploadService.upload(uri, "image", new RestRequestCallback() {
                          @Override public void onFailure(IOException e) {
                            progressDialog.dismiss();
                            Toast.makeText(VactorProfileActivity.this,
                                getString(R.string.upload_voice) + getString(R.string.failure),
                                Toast.LENGTH_SHORT).show();
                          }

                          @Override public void onSuccess(JSONObject responseBody) {
                            // The progress dialog is dismissed first on both paths, so it never
                            // outlives the request.
                            progressDialog.dismiss();

                            if (responseBody.getIntValue("code") == RestRequestCallback.SUCCESS) {
                              String voiceUrl = responseBody.getJSONObject("data")
                                  .getString("url");
                              // The stopped timer still shows the recording's length, e.g. "00:15"
                              // gives 0 * 60 + 15 = 15 seconds.
                              int minute = Integer
                                  .parseInt(timer.getText().toString().split(":")[0]);
                              int second = Integer
                                  .parseInt(timer.getText().toString().split(":")[1]);
                              int voiceLength = minute * 60 + second;
                              // The uploaded URL and length go to the server without a callback,
                              // then into the local vactor if present.
                              VactorService.updateVoiceRecord(voiceUrl, voiceLength, null);
                              if (vactor != null) {
                                vactor.setVoiceUrl(voiceUrl);
                                vactor.setVoiceLength(voiceLength);
                              }
                            } else {
                              Toast.makeText(VactorProfileActivity.this,
                                  responseBody.getString("desc"), Toast.LENGTH_SHORT).show();
                            }
                          }
                        });
                      }
                    }
                  }).show();
            }
          });
      ((TextView) recordView.findViewById(R.id.info_value)).setText("上传语音");
      // The recording row is added last in info_more, with a fixed prompt as its value text.
      infoMoreView.addView(recordView);
    }
  }

  /**
   * Only the female code maps to the female label; any other value, including unset, shows as
   * male.
   */
  private String getSex() {
    return (user.getSex() == User.USER_SEX_FEMALE
        ? getString(R.string.female)
        : getString(R.string.male));
  }

  /**
   * Builds both uploaders. Each result callback ignores a null or path-less Uri, uploads the
   * image, and reports success or failure with a toast; they differ in the upload call and in what
   * changes on success.
   */
  private void initPhotoUtils() {
    albumUploader = new PhotoUtils(new PhotoUtils.OnPhotoResultListener() {
      @Override public void onPhotoResult(Uri uri) {
        // A cancelled or empty pick produces no request; onPhotoCancel does nothing either.
        if (uri != null && !TextUtils.isEmpty(uri.getPath())) {
          selectUri = uri;

          UserService.uploadPicture(selectUri, new RestRequestCallback() {
            @Override public void onFailure(IOException e) {
              Toast.makeText(VactorProfileActivity.this,
                  getString(R.string.upload_photo) + getString(R.string.failure),
                  Toast.LENGTH_SHORT).show();
            }

            @Override public void onSuccess(JSONObject responseBody) {
              // The server's url and picId become a new AlbumPicture appended at the end of the
              // grid.
              if (responseBody.getIntValue("code") == RestRequestCallback.SUCCESS) {
                String url = responseBody.getJSONObject("data").getString("url");
                long picId = responseBody.getJSONObject("data").getLongValue("picId");
                AlbumPicture ap = new AlbumPicture();
                ap.setPicId(picId);
                ap.setUrl(url);
                imgUrls.add(ap);
                adapter.notifyDataSetChanged();
                Toast.makeText(VactorProfileActivity.this,
                    getString(R.string.upload_photo) + getString(R.string.success),
                    Toast.LENGTH_SHORT).show();
              } else {
                Toast.makeText(VactorProfileActivity.this, responseBody.getString("desc"),
                    Toast.LENGTH_SHORT).show();
              }
            }
          });
        }
      }

      @Override public void onPhotoCancel() {
      }
    });
    avatarUploader = new PhotoUtils(new PhotoUtils.OnPhotoResultListener() {
      @Override public void onPhotoResult(Uri uri) {
        // Same guard as the album picker: a Uri without a path is ignored.
        if (uri != null && !TextUtils.isEmpty(uri.getPath())) {
          selectUri = uri;

          UserService.uploadAvatar(selectUri, new RestRequestCallback() {
            @Override public void onFailure(IOException e) {
              Toast.makeText(VactorProfileActivity.this,
                  getString(R.string.upload_photo) + getString(R.string.failure),
                  Toast.LENGTH_SHORT).show();
            }

            @Override public void onSuccess(JSONObject responseBody) {
              if (responseBody.getIntValue("code") == RestRequestCallback.SUCCESS) {
                String url = responseBody.getJSONObject("data").getString("url");
                // On success the user's avatar is replaced and reloaded without the image cache.
                user.setAvatar(url);
                ImageUtil.loadImageWithRoundedCornersAndNoCahce(VactorProfileActivity.this,
                    user.getAvatar(), R.drawable.image_place_hoder_round, avatarView);
                Toast.makeText(VactorProfileActivity.this,
                    getString(R.string.upload_photo) + getString(R.string.success),
                    Toast.LENGTH_SHORT).show();
                // The chat library's cached info for this uid (as a string), with current nick and
                // new avatar, is refreshed, and an UserInfoChangeEvent tells other subscribers.
                RongIM.getInstance()
                    .refreshUserInfoCache(new UserInfo("" + user.getUid(), user.getNick(),
                        Uri.parse(url)));
                EventBus.getDefault().post(new Event.UserInfoChangeEvent(user));
              } else {
                Toast.makeText(VactorProfileActivity.this, responseBody.getString("desc"),
                    Toast.LENGTH_SHORT).show();
              }
            }
          });
        }
      }

      @Override public void onPhotoCancel() {

      }
    });
  }

  /**
   * Request codes 2, 3 and 4 are passed to whichever uploader imgType names, with a different last
   * argument for each; other codes get only the superclass handling.
   */
  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    switch (requestCode) {
      case 2:
      case 3:
      case 4:
        if (imgType == 1) {
          avatarUploader.onActivityResult(this, requestCode, resultCode, data, 150);
        } else {
          albumUploader.onActivityResult(this, requestCode, resultCode, data, 600);
        }
        break;
    }
  }
}
