package com.dd.vactor.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dd.vactor.bean.BannerConfig;
import com.dd.vactor.bean.RealAuth;
import com.dd.vactor.bean.User;
import com.dd.vactor.bean.Vactor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OwnUtilTest {

    @Test
    public void loginDataParsesIntoTheBeans() {
        JSONObject data = JSON.parseObject("{\"user\":{\"uid\":1001,\"nick\":\"Tom\",\"userType\":1,\"sex\":1,"
                + "\"label\":\"3,12\",\"birthday\":\"1995-03-08\"},\"vactor\":{\"cover\":\"c\",\"voiceUrl\":\"v\","
                + "\"voiceLength\":15,\"voiceLabel\":2,\"verifyStatus\":1},"
                + "\"banner\":{\"gotoRoom\":\"100\",\"forceGoto\":true,\"startTime\":\"00:00:00\"}}");
        User user = data.getObject("user", User.class);
        Vactor vactor = data.getObject("vactor", Vactor.class);
        assertEquals(1001L, user.getUid());
        assertEquals(User.USER_SEX_FEMALE, user.getSex());
        assertEquals("1995-03-08", new SimpleDateFormat("yyyy-MM-dd").format(user.getBirthday()));
        assertEquals("双鱼座", UserUtil.getConstellation(user.getBirthday()));
        assertEquals(15, vactor.getVoiceLength());
        assertTrue(Vactor.isValidVactor(user, vactor));
        assertFalse(Vactor.isValidVactor(user, null));
        user.setUserType(0);
        assertFalse(Vactor.isValidVactor(user, vactor));
        BannerConfig banner = data.getObject("banner", BannerConfig.class);
        assertEquals("100", banner.getGotoRoom());
        assertTrue(banner.isForceGoto());
        assertEquals(-1, new RealAuth().getVerifyStatus());
    }

    @Test
    public void smallHelpers() throws Exception {
        assertEquals("e10adc3949ba59abbe56e057f20f883e", DigestUtil.getMD5("123456"));
        assertEquals("", UserUtil.getConstellation(null));
        assertEquals("白羊座", UserUtil.getConstellation(new SimpleDateFormat("yyyy-MM-dd").parse("2000-03-21")));
        assertEquals("摩羯座", UserUtil.getConstellation(new SimpleDateFormat("yyyy-MM-dd").parse("2000-12-22")));
        assertEquals("audio/mpeg", FileUtil.judgeTypeByPath("voice.mp3").toString());
        assertEquals("image/jpeg", FileUtil.judgeTypeByPath("a.JPG").toString());
        assertTrue(FileUtil.getAppStorageLocalGiftPath().endsWith("gift" + File.separator));
    }

    @Test
    public void cacheSizeIsMeasuredAndCleared() throws IOException {
        File dir = new File(FileUtil.getDiskCacheDir(Robolectric.buildActivity(Activity.class).get().getApplicationContext()), "clean");
        File sub = new File(dir, "sub");
        sub.mkdirs();
        write(new File(dir, "a"), 1024);
        write(new File(sub, "b"), 512);
        assertEquals(1536, DataCleanUtil.getFolderSize(dir));
        assertEquals(0, DataCleanUtil.getFolderSize(null));
        assertEquals("1.50K", DataCleanUtil.getFormatSize(1536));
        assertEquals("3.00M", DataCleanUtil.getFormatSize(3 * 1024 * 1024));
        DataCleanUtil.deleteFolderFile(dir.getPath(), false);
        assertTrue(dir.isDirectory());
        assertEquals(0, dir.listFiles().length);
    }

    private static void write(File file, int bytes) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[bytes]);
        out.close();
    }

    @Test
    public void aPickedPictureComesBackAsASquareJpegOfTheAskedSize() throws IOException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        File file = new File(activity.getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(file);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        final Uri[] result = new Uri[1];
        final int[] cancels = new int[1];
        PhotoUtils photoUtils = new PhotoUtils(new PhotoUtils.OnPhotoResultListener() {
            @Override
            public void onPhotoResult(Uri uri) {
                result[0] = uri;
            }

            @Override
            public void onPhotoCancel() {
                cancels[0]++;
            }
        });
        photoUtils.onActivityResult(activity, 2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)), 150);
        assertNotNull(result[0]);
        FileInputStream in = new FileInputStream(result[0].getPath());
        Bitmap square = BitmapFactory.decodeStream(in);
        in.close();
        assertEquals(150, square.getWidth());
        assertEquals(150, square.getHeight());
        int pixel = square.getPixel(75, 75);
        assertTrue(Color.red(pixel) > 240 && Color.green(pixel) < 16 && Color.blue(pixel) < 16);

        result[0] = null;
        photoUtils.onActivityResult(activity, 2, Activity.RESULT_CANCELED, null, 150);
        assertNull(result[0]);
        assertEquals(1, cancels[0]);

        // the choice: 1 opens the gallery, 0 the camera, which writes through the app's file provider
        photoUtils.selectPicture(activity);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(2, pick.requestCode);
        photoUtils.selectPicture(activity);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(3, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.dd.vactor.fileprovider", output.getAuthority());
    }
}
