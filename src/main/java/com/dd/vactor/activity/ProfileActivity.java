/*
 * Runs the signed-in user's profile editing screen, built entirely in onCreate and only when
 * UserInfoManager holds a user. Each profile row comes from ProfileItemFactory and opens an
 * AlertDialog. Confirming a dialog updates the shared User object, rewrites the row's info_value
 * text and sends one field to UserService.updateUserInfo. The avatar and album uploads go through
 * two PhotoUtils instances; imgType records which one the user tapped, so onActivityResult can
 * hand the picker result back to that uploader. Two requests load data in the background: one
 * fills tagList, which the tag row and tag dialog read, and one appends album pictures to imgUrls
 * for the grid adapter.
 */
package com.dd.vactor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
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
import com.dd.vactor.remote.UserService;
import com.dd.vactor.util.ImageUtil;
import com.dd.vactor.util.InputUtil;
import com.dd.vactor.util.PhotoUtils;
import com.dd.vactor.util.UserUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ProfileActivity extends UmengBaseActivity {
    private static final String TAG = ProfileActivity.class.getName();

    /**
     * Album pictures shown by the grid. The list is given to the adapter at creation and only
     * appended to afterwards, by the user card response and by each successful album upload, with
     * notifyDataSetChanged after each append.
     */
    private List<AlbumPicture> imgUrls = new ArrayList<>();
    private NoScrollGridView gridView;

    // 标签列表
    private List<UserTag> tagList = new ArrayList<>();

    // 标签View
    private View tagView;

    /**
     * Picker and upload pipelines set up by initPhotoUtils. albumUploader is used for grid taps
     * and avatarUploader for avatar taps; both must exist before any tap or activity result
     * reaches them.
     */
    private PhotoUtils albumUploader;
    private PhotoUtils avatarUploader;

    /**
     * Holds the last non-empty image Uri picked by either uploader. It is assigned just before
     * that Uri is sent to the upload call.
     */
    private Uri selectUri;
    /**
     * The same User instance that UserInfoManager returns. Every dialog edits this object in
     * place, and the nickname and avatar paths also post it in a UserInfoChangeEvent.
     */
    private User user;

    private ImageView avatarView;
    public Toolbar mToolbarTb;
    private CollapsingToolbarLayout collapsingToolbarLayout;

    private AlbumGridViewAdapter adapter;
    /**
     * Set to 1 by an avatar tap and 2 by the grid's add action, then read in onActivityResult to
     * choose the uploader. It starts at 0, and any value other than 1 goes to the album uploader.
     */
    private int imgType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // On API 23 and up the layout extends under a transparent status bar and the
        // light-status-bar flag is set. On 21 and 22 only the fullscreen-layout flag is used,
        // since that flag needs API 23. Below 21 the window is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    );
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        user = UserInfoManager.getInstance().getUser();
        // Everything below depends on a logged-in user. Without one, the layout is shown with no
        // toolbar setup, listeners, rows or requests.
        if (user != null) {

            // 设置头像
            avatarView = findViewById(R.id.mine_avatar);
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imgType = 1;
                    avatarUploader.selectPicture(ProfileActivity.this);
                }
            });
            // 相册
            gridView = findViewById(R.id.profile_grid);
            adapter = new AlbumGridViewAdapter(this, getWindowManager(), imgUrls, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imgType = 2;
                    albumUploader.selectPicture(ProfileActivity.this);
                }
            });
            gridView.setAdapter(adapter);
            ImageUtil.loadImageWithRoundedCorners(this, user.getAvatar(), R.drawable.image_place_hoder_round, avatarView, false);

            mToolbarTb = findViewById(R.id.toolbar);
            setSupportActionBar(mToolbarTb);
            getSupportActionBar().setTitle(user.getNick());
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0);

            ImageView topHeader = findViewById(R.id.top_header);
            // Only vactor accounts get a header cover image, which is read from the cached Vactor
            // object. Other user types keep the layout's default header.
            if (user.getUserType() == User.USER_TYPE_VACTOR) {
                Vactor vactor = UserInfoManager.getInstance().getVactor();
                ImageUtil.loadImage(this, vactor.getCover(), R.drawable.image_place_hoder_round, topHeader);
            }

            // Creates both uploaders. The click listeners above only reference them when tapped,
            // so creating them here is early enough.
            initPhotoUtils();

            // Failure is ignored, so tagList stays empty. In that case the tag row shows no text
            // and the tag dialog shows no checkboxes.
            UserService.getTags(new RestRequestCallback() {
                @Override
                public void onFailure(IOException e) {

                }

                @Override
                public void onSuccess(com.alibaba.fastjson.JSONObject responseBody) {
                    if (responseBody.getIntValue("code") == RestRequestCallback.SUCCESS) {

                        // The server list replaces tagList, and its order sets the checkbox order
                        // in the tag dialog. Each tag is matched against user.getLabel(), a
                        // comma-separated list of tag values, by comparing decimal strings.
                        // Example: label "3,7" with tags {3:A, 5:B, 7:C} gives " A C", where every
                        // matched name is preceded by a space.
                        JSONArray tags = responseBody.getJSONObject("data").getJSONArray("tags");
                        if (tags.size() > 0) {
                            tagList = com.alibaba.fastjson.JSONObject.parseArray(tags.toJSONString(), UserTag.class);
                            if (user.getLabel() != null && user.getLabel().length() > 0) {
                                // tagView is assigned further down in onCreate, so this line
                                // relies on the response arriving after onCreate has finished
                                // building the rows.
                                TextView userTagView = tagView.findViewById(R.id.info_value);
                                List<String> userLabels = Arrays.asList(user.getLabel().split(","));
                                String tagStr = "";
                                for (UserTag ut : tagList) {
                                    if (userLabels.indexOf(Integer.toString(ut.getValue())) >= 0) {
                                        tagStr += " " + ut.getText();
                                    }
                                }
                                // When no tag value matches, the row keeps the empty text it was
                                // created with.
                                if (tagStr.length() > 0) {
                                    userTagView.setText(tagStr);
                                }
                            }
                        }
                    }

                }
            });

            // 获取用户名片信息
            UserService.getUserCard(true, new RestRequestCallbackWrapper(this) {
                @Override
                public void succeedProcess(com.alibaba.fastjson.JSONObject responseBody) {
                    // Each AlbumPicture parsed from data.album is appended after any pictures
                    // already in imgUrls; existing entries are not cleared first. An empty album
                    // leaves the grid unchanged.
                    JSONArray album = responseBody.getJSONObject("data").getJSONArray("album");
                    if (album.size() > 0) {
                        List<AlbumPicture> imgList = com.alibaba.fastjson.JSONObject.parseArray(album.toJSONString(), AlbumPicture.class);
                        for (AlbumPicture ap : imgList) {
                            imgUrls.add(ap);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            });

            ViewGroup infoBaseView = findViewById(R.id.info_base);
            // 昵称设置
            View itemView = ProfileItemFactory.newInstance(getLayoutInflater(), "昵称", user.getNick(), false,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            // A new dialog view is inflated on every tap, so the text field always
                            // starts from the current user.getNick(), with the whole text selected
                            // on focus.
                            final View v = getLayoutInflater().inflate(R.layout.dialog_text_edit, null);
                            final EditText et = v.findViewById(R.id.text_edit);
                            et.setText(user.getNick());
                            et.setSelectAllOnFocus(true);
                            new AlertDialog.Builder(ProfileActivity.this).setView(v).setTitle("编辑昵称").setNegativeButton(R.string.cancel, null)
                                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The nickname is applied locally only after the
                                            // server answers with SUCCESS. That update sets the
                                            // row, the collapsing toolbar title and the shared
                                            // User, and posts a UserInfoChangeEvent. A network
                                            // failure shows the generic submit error, while any
                                            // other code shows the server's desc text and leaves
                                            // everything unchanged.
                                            final String nick = et.getText().toString();
                                            dialog.dismiss();
                                            UserService.updateUserInfo("nick", nick, new RestRequestCallback() {
                                                @Override
                                                public void onFailure(IOException e) {
                                                    Toast.makeText(ProfileActivity.this, getString(R.string.common_submit_data_error), Toast.LENGTH_LONG).show();
                                                }

                                                @Override
                                                public void onSuccess(com.alibaba.fastjson.JSONObject responseBody) {
                                                    if (responseBody.getIntValue("code") == RestRequestCallback.SUCCESS) {
                                                        user.setNick(nick);
                                                        ((TextView) view.findViewById(R.id.info_value)).setText(nick);
                                                        collapsingToolbarLayout.setTitle(nick);
                                                        EventBus.getDefault().post(new Event.UserInfoChangeEvent(user));
                                                    } else {
                                                        Toast.makeText(ProfileActivity.this, responseBody.getString("desc"), Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            });
                                        }
                                    }).show();
                            InputUtil.showInput(ProfileActivity.this);
                        }
                    });
            infoBaseView.addView(itemView);
            // 个性签名设置
            itemView = ProfileItemFactory.newInstance(getLayoutInflater(), "签名", user.getIntro(), false,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            final View v = getLayoutInflater().inflate(R.layout.dialog_text_edit, null);
                            final EditText et = v.findViewById(R.id.text_edit);
                            et.setText(user.getIntro());
                            et.setSelectAllOnFocus(true);
                            new AlertDialog.Builder(ProfileActivity.this).setView(v).setTitle("编辑签名").setNegativeButton(R.string.cancel, null)
                                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Unlike the nickname, the signature is written to the
                                            // User and the row before the request is sent. The
                                            // request has no callback, so the local value is kept
                                            // whatever the server returns.
                                            final String intro = et.getText().toString();
                                            user.setIntro(intro);
                                            ((TextView) view.findViewById(R.id.info_value)).setText(user.getIntro());
                                            dialog.dismiss();
                                            UserService.updateUserInfo("intro", intro, null);
                                        }
                                    }).show();
                            InputUtil.showInput(ProfileActivity.this);
                        }
                    });
            infoBaseView.addView(itemView);
            // 性别
            itemView = ProfileItemFactory.newInstance(getLayoutInflater(), "性别", getSex(), false,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            final View v = getLayoutInflater().inflate(R.layout.dialog_select_sex, null);
                            final RadioButton rbMale = v.findViewById(R.id.rb_male);
                            final RadioButton rbFemale = v.findViewById(R.id.rb_female);
                            // Any sex value other than USER_SEX_MALE preselects the female button.
                            // getSex maps the other way, showing male for everything but
                            // USER_SEX_FEMALE, so an unset value shows male text while female is
                            // checked.
                            if (user.getSex() == User.USER_SEX_MALE) {
                                rbMale.setChecked(true);
                            } else {
                                rbFemale.setChecked(true);
                            }
                            new AlertDialog.Builder(ProfileActivity.this).setView(v).setTitle("编辑性别").setNegativeButton(R.string.cancel, null)
                                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The choice is stored on the User first, so getSex
                                            // then renders the new value. The server gets the
                                            // constant as a decimal string, with no callback.
                                            int sex = rbMale.isChecked() ? User.USER_SEX_MALE : User.USER_SEX_FEMALE;
                                            user.setSex(sex);
                                            ((TextView) view.findViewById(R.id.info_value)).setText(getSex());
                                            UserService.updateUserInfo("sex", Integer.toString(sex), null);
                                        }
                                    }).show();
                        }
                    });
            infoBaseView.addView(itemView);

            // 生日
            final View constellationItemView = ProfileItemFactory.newInstance(getLayoutInflater(), "星座", UserUtil.getConstellation(user.getBirthday()), true, null);
            final TextView constellationView = constellationItemView.findViewById(R.id.info_value);

            // A single yyyy-MM-dd formatter is used both for the initial row text and for the
            // value sent to the server. For example, 12 May 1995 becomes "1995-05-12". A null
            // birthday shows an empty row.
            final DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            String birthday = "";
            if (user.getBirthday() != null) {
                birthday = df.format(user.getBirthday());
            }
            itemView = ProfileItemFactory.newInstance(getLayoutInflater(), "生日", birthday, false,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            final View v = getLayoutInflater().inflate(R.layout.dialog_date_picker, null);
                            final DatePicker dp = v.findViewById(R.id.date_picker);
                            // When no birthday is stored, the picker opens on today's date.
                            // Calendar and DatePicker both count months from 0, so the month
                            // passes across unchanged.
                            Calendar calendar = Calendar.getInstance();
                            if (user.getBirthday() != null) {
                                calendar.setTime(user.getBirthday());
                            }
                            dp.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                            new AlertDialog.Builder(ProfileActivity.this).setView(v).setTitle("编辑生日").setNegativeButton(R.string.cancel, null)
                                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The new date starts from the current moment, with
                                            // only year, month and day replaced, so the saved Date
                                            // carries the current time of day. The row, the
                                            // constellation row and the User are updated before a
                                            // request is sent with no callback.
                                            Calendar cal = Calendar.getInstance();
                                            cal.set(Calendar.YEAR, dp.getYear());
                                            cal.set(Calendar.MONTH, dp.getMonth());
                                            cal.set(Calendar.DAY_OF_MONTH, dp.getDayOfMonth());
                                            TextView valueView = view.findViewById(R.id.info_value);
                                            String birthday = df.format(cal.getTime());
                                            valueView.setText(birthday);
                                            constellationView.setText(UserUtil.getConstellation(cal.getTime()));
                                            user.setBirthday(cal.getTime());
                                            UserService.updateUserInfo("birthday", birthday, null);
                                        }
                                    }).show();
                        }
                    });
            infoBaseView.addView(itemView);
            infoBaseView.addView(constellationItemView);

            // 标签
            ViewGroup infoMoreView = findViewById(R.id.info_more);
            tagView = ProfileItemFactory.newInstance(getLayoutInflater(), "标签", "", false,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            // One checkbox is inflated per tagList entry, in list order. A box is
                            // prechecked when its tag value, as a decimal string, appears in the
                            // user's comma-separated label. An empty or null label gives an empty
                            // list, so nothing is checked.
                            final View v = getLayoutInflater().inflate(R.layout.dialog_select_tag, null);
                            final ViewGroup tagContainer = v.findViewById(R.id.view_wordwrap);
                            List<String> userLabels;
                            if (user.getLabel() != null && user.getLabel().length() > 0) {
                                userLabels = Arrays.asList(user.getLabel().split(","));
                            } else {
                                userLabels = new ArrayList<>();
                            }
                            for (UserTag ut : tagList) {
                                CheckBox cb = (CheckBox) getLayoutInflater().inflate(R.layout.item_tag, null);
                                cb.setText(ut.getText());
                                if (userLabels.indexOf(Integer.toString(ut.getValue())) >= 0) {
                                    cb.setChecked(true);
                                }
                                tagContainer.addView(cb);
                            }
                            new AlertDialog.Builder(ProfileActivity.this).setView(v).setTitle("编辑标签").setNegativeButton(R.string.cancel, null)
                                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            String values = "";
                                            String labels = "";
                                            // Child i is assumed to be the checkbox made from
                                            // tagList.get(i), which holds only while the container
                                            // contains exactly those checkboxes in that order. For
                                            // example, checking the tags with values 3 and 7 (A
                                            // and C) builds "3,7," and "A C ".
                                            int count = tagContainer.getChildCount();
                                            for (int i = 0; i < count; i++) {
                                                CheckBox cb = (CheckBox) tagContainer.getChildAt(i);
                                                if (cb.isChecked()) {
                                                    values = values + tagList.get(i).getValue() + ",";
                                                    labels = labels + tagList.get(i).getText() + " ";
                                                }
                                            }
                                            // Only the trailing comma is removed, turning "3,7,"
                                            // into "3,7". When nothing is checked, values is ""
                                            // and this check skips the substring call. The labels
                                            // text keeps its trailing space.
                                            if (values.length() > 1) {
                                                values = values.substring(0, values.length() - 1);
                                            }
                                            user.setLabel(values);
                                            ((TextView) view.findViewById(R.id.info_value)).setText(labels);
                                            // The label is sent to the server, empty when no
                                            // tag is checked.
                                            UserService.updateUserInfo("label", values, null);
                                        }
                                    }).show();
                        }
                    });
            infoMoreView.addView(tagView);

        }

    }

    /**
     * Builds the display text for the sex row from the current User. Only USER_SEX_FEMALE gives
     * the female string; every other value gives the male string.
     */
    private String getSex() {
        return user.getSex() == User.USER_SEX_FEMALE ? getString(R.string.female) : getString(R.string.male);
    }

    private void initPhotoUtils() {
        // Album uploads add to the grid instead of replacing anything. A null Uri or one with an
        // empty path is dropped without a message, and a cancelled pick does nothing.
        albumUploader = new PhotoUtils(new PhotoUtils.OnPhotoResultListener() {
            @Override
            public void onPhotoResult(Uri uri) {
                if (uri != null && !TextUtils.isEmpty(uri.getPath())) {
                    selectUri = uri;
                    UserService.uploadPicture(selectUri, new RestRequestCallback() {
                        @Override
                        public void onFailure(IOException e) {
                            Toast.makeText(ProfileActivity.this, getString(R.string.upload_photo) + getString(R.string.failure), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(com.alibaba.fastjson.JSONObject responseBody) {
                            if (responseBody.getIntValue("code") == RestRequestCallback.SUCCESS) {
                                // The new picture is built from data.url and data.picId and
                                // appended at the end of imgUrls, then the grid is refreshed. A
                                // non-SUCCESS code shows the server's desc and adds nothing.
                                String url = responseBody.getJSONObject("data").getString("url");
                                long picId = responseBody.getJSONObject("data").getLongValue("picId");
                                AlbumPicture ap = new AlbumPicture();
                                ap.setPicId(picId);
                                ap.setUrl(url);
                                imgUrls.add(ap);
                                adapter.notifyDataSetChanged();
                                Toast.makeText(ProfileActivity.this, getString(R.string.upload_photo) + getString(R.string.success), Toast.LENGTH_SHORT).show();

                            } else {
                                Toast.makeText(ProfileActivity.this, responseBody.getString("desc"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }

            @Override
            public void onPhotoCancel() {
            }
        });

        // Avatar uploads follow the same Uri checks as the album uploader. On success they update
        // the stored avatar URL and push the change to the image view, the RongIM cache and
        // EventBus.
        avatarUploader = new PhotoUtils(new PhotoUtils.OnPhotoResultListener() {
            @Override
            public void onPhotoResult(Uri uri) {
                if (uri != null && !TextUtils.isEmpty(uri.getPath())) {
                    selectUri = uri;
                    UserService.uploadAvatar(selectUri, new RestRequestCallback() {
                        @Override
                        public void onFailure(IOException e) {
                            Toast.makeText(ProfileActivity.this, getString(R.string.upload_photo) + getString(R.string.failure), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(com.alibaba.fastjson.JSONObject responseBody) {
                            if (responseBody.getIntValue("code") == RestRequestCallback.SUCCESS) {
                                String url = responseBody.getJSONObject("data").getString("url");
                                user.setAvatar(url);
                                // Uses the no-cache variant of the rounded loader to redraw the
                                // avatar from the returned URL.
                                ImageUtil.loadImageWithRoundedCornersAndNoCahce(ProfileActivity.this, user.getAvatar(), R.drawable.image_place_hoder_round, avatarView);
                                Toast.makeText(ProfileActivity.this, getString(R.string.upload_photo) + getString(R.string.success), Toast.LENGTH_SHORT).show();
                                // RongIM's cached UserInfo is rebuilt from the uid as a string,
                                // the current nickname and the new URL, so the IM layer's copy of
                                // this user gets the new avatar.
                                RongIM.getInstance().refreshUserInfoCache(new UserInfo(user.getUid() + "", user.getNick(), Uri.parse(url)));
                                EventBus.getDefault().post(new Event.UserInfoChangeEvent(user));
                            } else {
                                Toast.makeText(ProfileActivity.this, responseBody.getString("desc"), Toast.LENGTH_SHORT).show();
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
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
