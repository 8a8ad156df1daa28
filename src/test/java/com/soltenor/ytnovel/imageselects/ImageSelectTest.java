/*
 * Robolectric tests cover three flows: picking local photos for a new topic, the picker's
 * selection limit, and saving a topic's remote image from its preview into the gallery. Gallery is
 * a ContentProvider registered under the MediaStore authority and acts as the phone's gallery. Its
 * query returns the rows putPhotosInGallery builds, and its insert and openFile pair records where
 * saved images land so the last test can compare bytes. The static cursor and saved list carry
 * over between tests, so each test sets them up before the app reaches the gallery.
 * answerPermissionRequest feeds the system's permission answer back into the preview screen.
 */
package com.soltenor.ytnovel.imageselects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.content.pm.PackageManager;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.SnsTestBase;
import com.soltenor.ytnovel.activity.ActivityPublishTopic;
import com.soltenor.ytnovel.activity.ActivitySnsNew;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ImageSelectTest extends SnsTestBase {

    /** The phone's gallery: MediaStore's image table as a plain provider. */
    public static class Gallery extends ContentProvider {
        /**
         * Every query returns this cursor whatever its uri or selection, so it must be set by
         * putPhotosInGallery before anything queries.
         */
        static MatrixCursor photos;
        /** Files of the images saved into the gallery, in order. */
        static final java.util.List<File> saved = new java.util.ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Rewinding before each return lets a caller that loops on moveToNext start at the
            // first row, even after an earlier query read the same cursor to its end.
            photos.moveToPosition(-1);
            return photos;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri reports a PNG type, matching the photos the rows describe.
            return "image/png";
        }

        /** A new image row: the file goes under its relative path on the external storage. */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Insert only records the path, built from the row's RELATIVE_PATH and DISPLAY_NAME
            // under external storage; the bytes arrive when the caller opens the returned uri
            // through openFile.
            File dir = new File(Environment.getExternalStorageDirectory(),
                    values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
            dir.mkdirs();
            saved.add(new File(dir, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)));
            // The id is the list's new size, so the first insert returns id 1 and the second id 2.
            return android.content.ContentUris.withAppendedId(uri, saved.size());
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Maps id n back to index n - 1, e.g. a uri ending in 1 opens saved.get(0); the mode
            // string decides whether the file is created and written or only read.
            File file = saved.get((int) android.content.ContentUris.parseId(uri) - 1);
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Two photos in the phone's gallery, stored under DCIM/Camera. */
    private String[] putPhotosInGallery() throws Exception {
        // The photos live in the app's files dir; only the DATA column points at them, as absolute
        // paths.
        File dir = new File(app.getFilesDir(), "DCIM/Camera");
        dir.mkdirs();
        String[] paths = new String[2];
        // The columns hold, in order, the id, the file name, the absolute path and the byte size
        // that each row fills in.
        Gallery.photos = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE});
        for (int i = 0; i < 2; i++) {
            File photo = new File(dir, "IMG_000" + (i + 1) + ".png");
            // Copies cover1.png and cover2.png from the stub server's data into IMG_0001.png and
            // IMG_0002.png; without a replace option Files.copy throws if the target already
            // exists.
            Files.copy(Paths.get("stubs/server/data/files/cover" + (i + 1) + ".png"), photo.toPath());
            paths[i] = photo.getAbsolutePath();
            // Ids start at 1, and the long literal keeps the id column a long.
            Gallery.photos.addRow(new Object[]{i + 1L, photo.getName(), paths[i], photo.length()});
        }
        // Registering under MediaStore.AUTHORITY routes content resolver calls for media uris to
        // Gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // The app holds read access to storage before any screen asks for the photos.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        return paths;
    }

    /**
     * Follows the whole path: the publish screen, the picker opened from its first grid tile with
     * a limit of 9, two photos ticked, the preview, done, and the publish request carrying two
     * uploaded image paths.
     */
    @Test
    public void pickPreviewAndPublishImages() throws Exception {
        String[] photos = putPhotosInGallery();
        ActivitySnsNew sns = openSns();
        click(sns, R.id.ivPublish);
        // The publish screen starts only after this wait, so the test waits for the started intent
        // before following it.
        waitUntil(() -> shadowOf(sns).peekNextStartedActivity() != null);
        ActivityPublishTopic pub = next(sns, ActivityPublishTopic.class);
        GridView grid = pub.findViewById(R.id.imageGridView);
        // Position 0 of the publish screen's image grid opens the picker.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        idle();
        ActivityLocalSmallImageList picker = next(pub, ActivityLocalSmallImageList.class);
        assertEquals(9, picker.getIntent().getIntExtra("limit", 0));
        GridView photosGrid = picker.findViewById(R.id.gridView);
        // Four tiles means the two fixed tiles plus the two gallery rows, so waiting on the count
        // lets the gallery query finish first.
        waitUntil(() -> photosGrid.getAdapter().getCount() == 4);
        // tiles: 拍照, 查看图库, then the photos
        photosGrid.performItemClick(null, 2, 0);
        photosGrid.performItemClick(null, 3, 0);
        idle();
        // The done label counts the ticked photos over the limit, here 2 of 9.
        assertEquals("完成(2/9)", ((android.widget.TextView) picker.findViewById(R.id.btnRight)).getText().toString());
        click(picker, R.id.tvPreView);
        ActivityLocalBigImageList preview = next(picker, ActivityLocalBigImageList.class);
        // The preview screen receives both ticked images as one serializable list.
        assertEquals(2, ((java.util.List<?>) preview.getIntent().getSerializableExtra("images")).size());
        // Done hands the selection back to the publish screen, whose grid then shows the 2/9
        // count.
        click(picker, R.id.btnRight);
        deliverResult(pub, picker);
        assertTrue(shown(pub).contains("2/9"));
        ((EditText) pub.findViewById(R.id.etContent)).setText("今天拍的两张照片");
        pub.findViewById(R.id.btnRight).performClick();
        idle();
        // Sending the topic first asks for confirmation in a dialog.
        clickInDialog("确定");
        JSONObject body = new JSONObject(request("/BestNovel/v3/addTopicV1.php").body);
        // The images field is a semicolon-joined list, so two photos split into two entries.
        String[] images = body.getString("images").split(";");
        assertEquals(2, images.length);
        assertTrue(images[0], images[0].contains("snsImage/png/"));
        // The server saw exactly one upload under snsImage/png for each photo.
        assertEquals(2, server.getRequests().stream().filter(r -> r.path.startsWith("/upload/snsImage/png/")).count());
        waitUntil(pub::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // The source photo stays in the gallery folder after publishing.
        assertTrue(new File(photos[0]).exists());
    }

    @Test
    public void pickerKeepsToItsLimit() throws Exception {
        putPhotosInGallery();
        android.content.Intent intent = new android.content.Intent();
        intent.putExtra("limit", 1);
        login();
        // The picker is launched directly with its own limit extra, without the publish screen.
        ActivityLocalSmallImageList picker = launch(ActivityLocalSmallImageList.class, intent);
        GridView photosGrid = picker.findViewById(R.id.gridView);
        waitUntil(() -> photosGrid.getAdapter().getCount() == 4);
        photosGrid.performItemClick(null, 2, 0);
        photosGrid.performItemClick(null, 3, 0);
        idle();
        assertEquals("最多只能选择1张", ShadowToast.getTextOfLatestToast());
        assertEquals("完成(1/1)", ((android.widget.TextView) picker.findViewById(R.id.btnRight)).getText().toString());
    }

    @Test
    public void previewATopicImageAndSaveIt() throws Exception {
        // The saved list is static, so it is cleared before this test counts inserts.
        Gallery.saved.clear();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        ActivitySnsNew sns = openSns();
        // Finds the feed row of the topic with that title and taps the first image in its grid.
        GridView images = row((android.widget.ListView) field(sns, "mAllListView"), "新封面终于定稿了").findViewById(R.id.imageGridView);
        images.performItemClick(images.getAdapter().getView(0, null, images), 0, 0);
        idle();
        ActivityRemoteBigImagePreview preview = next(sns, ActivityRemoteBigImagePreview.class);
        String url = server.getBaseUrl() + "/files/cover6.png";
        assertEquals(java.util.Collections.singletonList(url), preview.getIntent().getSerializableExtra("images"));
        // The cached copy is expected under IMAGE_CACHE_DIR, named by the url's hashCode plus
        // .png; waiting for it to have bytes means the download finished.
        File cached = new File(com.soltenor.ytnovel.util.ConstantsUtil.IMAGE_CACHE_DIR + url.hashCode() + ".png");
        waitUntil(() -> cached.length() > 0);
        // saving asks for the storage permission: the app's prompt, then the system's; refused first
        click(preview, R.id.tvSave);
        assertTrue(dialogText(), dialogText().contains("存储权限"));
        clickInDialog("确定");
        answerPermissionRequest(preview, false);
        assertTrue(dialogText(), dialogText().contains("需要获取存储权限才能使用保存图片"));
        clickInDialog("取消");
        // A refusal inserts nothing into the gallery.
        assertTrue(Gallery.saved.isEmpty());
        // asked again within a day: straight to the system, and granted this time
        click(preview, R.id.tvSave);
        answerPermissionRequest(preview, true);
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Gallery.saved.size());
        File saved = Gallery.saved.get(0);
        // The saved image lands in Pictures on external storage, which is where the relative path
        // given to insert resolved.
        assertEquals(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES), saved.getParentFile());
        // The saved name ends with an underscore followed by the cache file's name, and the next
        // check shows the bytes match the cached copy exactly.
        assertTrue(saved.getName(), saved.getName().endsWith("_" + cached.getName()));
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(cached.toPath()), Files.readAllBytes(saved.toPath())));
    }

    /** The system's answer to the storage permission request the screen made last. */
    private static void answerPermissionRequest(ActivityRemoteBigImagePreview preview, boolean grant) {
        // Only the most recent request is checked, and it must carry the save-photo code and
        // WRITE_EXTERNAL_STORAGE as its first permission.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(preview).getLastRequestedPermission();
        assertEquals(ActivityRemoteBigImagePreview.RC_PERMISSION_SAVE_PHOTO, asked.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        if (grant) {
            // The application's permission state is set to match the answer, so any later
            // permission check agrees with the result passed to the callback.
            shadowOf(preview.getApplication()).grantPermissions(asked.requestedPermissions);
        } else {
            shadowOf(preview.getApplication()).denyPermissions(asked.requestedPermissions);
        }
        // Calls the screen's callback directly, as the system would after the user answers, with
        // one result for the one permission.
        preview.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // Runs whatever the callback posted, such as the next dialog or the save.
        idle();
    }
}
