/*
 * Robolectric tests drive the app's picture flows from end to end: picking from gallery folders
 * and sending to an open dialog, sharing an image from another app, full-screen viewing with
 * rotation, cropping and uploading a profile photo, the crop geometry, the oval bitmap tool and
 * receiving picture pushes. The nested Gallery provider answers the app's media-store queries.
 * mediaStore() registers it and empties its rows before each test. picture() then writes a striped
 * image file and appends its row, so row ids count up from 1 in creation order. Helpers start
 * activities, follow the intents they start, tap grid cells, and read pushes and uploaded files
 * from the server that ChatHarness provides.
 */
package com.garvabex.secretchat.croper;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.graphics.Color.BLUE;
import static android.graphics.Color.GREEN;
import static android.graphics.Color.RED;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.garvabex.secretchat.*;
import com.garvabex.secretchat.message.*;
import com.garvabex.secretchat.message.image_loader.BitmapTool;
import com.garvabex.secretchat.utils.DataHelper;
import com.garvabex.secretchat.utils.LoadSaveUserMessage;
import com.makeramen.roundedimageview.RoundedDrawable;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.*;
import java.net.URL;
import java.nio.file.Files;
import java.util.*;
import java.util.stream.Collectors;

import stubs.Gcm;

/** Pictures: sending, sharing, showing, the profile photo, and the rules under them. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureTest extends ChatHarness {

    /** The phone's media store: one row per picture file the test made. */
    public static class Gallery extends ContentProvider {
        /**
         * Column order matches the rows picture() appends: id, file path, bucket name, and
         * modified seconds as a string. query() uses this list to find each requested column's
         * slot, so every projected column must be one of these four.
         */
        static final List<String> COLUMNS = Arrays.asList(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATE_MODIFIED);
        /**
         * Static, so rows would outlive a test; mediaStore() clears them before each one.
         */
        static final List<Object[]> rows = new ArrayList<>();

        /**
         * Builds a fresh cursor with only the requested columns, in the requested order.
         * Selection, arguments and sort order are ignored, so any filtering and newest-first
         * ordering the tests expect comes from the app's own code.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // A single-item URI has one more segment than the collection: external/images/media/2
            // has four segments and returns only row 2, while external/images/media has three and
            // returns every row.
            boolean one = uri.getPathSegments().size() > 3; // .../images/media/ID
            for (Object[] row : rows) {
                // Ids are stored as Integers, so both sides are compared as strings.
                if (one && !uri.getLastPathSegment().equals(String.valueOf(row[0]))) continue;
                Object[] values = new Object[projection.length];
                // Copies each requested column from its COLUMNS slot; for example, a projection of
                // DATA then _ID yields the path, then the id.
                for (int i = 0; i < projection.length; i++) values[i] = row[COLUMNS.indexOf(projection[i])];
                cursor.addRow(values);
            }
            return cursor;
        }

        /**
         * The provider is read-only here: the other operations do nothing and report nothing
         * changed.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void mediaStore() {
        // Clearing first makes the first picture() row id 1, which the share test relies on when
        // it builds the URI for id 2.
        Gallery.rows.clear();
        // Registers Gallery under the media authority, so the MediaStore URIs the app queries
        // reach it.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    @Test
    public void aPictureFromAGalleryFolderIsSentToTheOpenDialog() throws Exception {
        serverUser("anna", "pw", "Анна");
        serverUser("boris", "pw", "Борис");
        signIn("anna", "pw", "Анна");
        otherPhone("boris", "pw");
        // Camera holds old (100 s), mid (200 s) and new (300 s), and Telegram holds tg (250 s).
        // root.jpg (400 s) is the newest, but its file lands in DCIM/null while its row's bucket
        // stays null.
        picture("Camera", "old.jpg", 100, 40, 30, RED);
        picture("Telegram", "tg.png", 250, 40, 30, BLUE);
        picture("Camera", "new.jpg", 300, 40, 30, GREEN);
        File mid = picture("Camera", "mid.png", 200, 40, 30, RED, BLUE);
        picture(null, "root.jpg", 400, 40, 30, GREEN); // in no bucket
        // The dialog with boris is opened before picking, so the picked picture has a recipient.
        MainActivity main = start(MainActivity.class, null);
        openDialog("boris", "Борис", "phone-boris");

        View add = main.findViewById(R.id.btn_add);
        add.performClick(); // no storage permission yet: it is asked for, no menu
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertNull(ShadowPopupMenu.getLatestPopupMenu());
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        add.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The first menu item starts the folder picker in send mode, as the MODE extra checked
        // below shows.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        Intent toFolders = next();
        assertEquals(CropMODE.SEND_IMAGE, toFolders.getIntExtra(CropMODE.MODE, 0));

        SelectFolder folders = start(SelectFolder.class, toFolders);
        // There is one cell per bucket, each shown by its newest file and ordered newest first.
        // Camera's new.jpg (300) comes before Telegram's tg.png (250). root.jpg, though newest at
        // 400, has no bucket and so no cell.
        assertEquals(Arrays.asList("new.jpg", "tg.png"), shown(folders));
        SelectImage images = start(SelectImage.class, tap(folders, 0));
        // Within Camera the files are also newest first, so position 1 is mid.png.
        assertEquals(Arrays.asList("new.jpg", "mid.png", "old.jpg"), shown(images));
        tap(images, 1);
        assertTrue(images.isFinishing());

        // Exactly one NEW_IMAGE push reaches boris's phone, titled with the sender's login. Its
        // message is the server path of the upload, whose bytes equal mid.png's unchanged.
        List<JSONObject> got = pushes("phone-boris", METOD.NEW_IMAGE);
        assertEquals(1, got.size());
        assertEquals("anna", got.get(0).getString("title"));
        assertArrayEquals(Files.readAllBytes(mid.toPath()), fetch(got.get(0).getString("message")));
    }

    @Test
    public void aSharedPictureIsSentToThePickedUserOnlyOnYes() throws Exception {
        serverUser("anna", "pw", "Анна");
        serverUser("boris", "pw", "Борис");
        serverUser("vera", "pw", "Вера");
        signIn("anna", "pw", "Анна");
        otherPhone("boris", "pw");
        otherPhone("vera", "pw");
        picture("Camera", "other.jpg", 100, 40, 30, RED);
        File shared = picture("Camera", "shared.png", 200, 40, 30, GREEN);
        // Row 2 belongs to shared.png only because mediaStore() cleared the rows and other.jpg
        // took id 1.
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2); // shared's row

        // vera is asked first and answered No, then boris is answered Yes. Both answers clear
        // MainActivity.imageUri, so a refusal also discards the pending picture.
        for (String login : new String[]{"vera", "boris"}) {
            Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, uri);
            start(MainActivity.class, share);
            // A started ACTION_SEND keeps its stream URI in the static MainActivity.imageUri until
            // a dialog is opened and the question is answered.
            assertEquals(uri, MainActivity.imageUri);
            openDialog(login, login, "phone-" + login);
            // Opening a dialog while a shared picture is pending shows a yes/no question.
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(ask.isShowing());
            ask.getButton(login.equals("boris") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();
            assertNull(MainActivity.imageUri);
        }
        // Only the Yes answer sends: vera's phone gets no picture push, and boris's gets one
        // carrying shared.png's bytes.
        assertEquals(0, pushes("phone-vera", METOD.NEW_IMAGE).size());
        List<JSONObject> got = pushes("phone-boris", METOD.NEW_IMAGE);
        assertEquals(1, got.size());
        assertArrayEquals(Files.readAllBytes(shared.toPath()), fetch(got.get(0).getString("message")));
    }

    @Test
    public void aPictureShowsFullScreenAndTurnsAQuarterAtEachTap() throws Exception {
        // The picture is 60x20, red on the left half (x 0 to 29) and blue on the right.
        File wide = picture("Camera", "wide.png", 100, 60, 20, RED, BLUE);
        ShowImageFull show = start(ShowImageFull.class, new Intent().putExtra("PATH", wide.getPath()));
        ImageView photo = show.findViewById(R.id.iv_photo);
        // Checks the shown bitmap's size and one pixel's colour; (5,10) lies inside the red half.
        assertPicture(photo, 60, 20, 5, 10, RED);
        View rotate = show.findViewById(R.id.btn_rotate);
        rotate.performClick(); // clockwise: the left (red) half goes up
        // A quarter turn swaps width and height to 20x60; red now fills the top (y under 30) and
        // blue the bottom.
        assertPicture(photo, 20, 60, 10, 5, RED);
        assertPicture(photo, 20, 60, 10, 55, BLUE);
        rotate.performClick();
        // A second quarter turn makes half a turn from the start: 60x20 again, with red now on the
        // right at x 55.
        assertPicture(photo, 60, 20, 55, 10, RED);

        // A file that does not decode shows the error toast and closes the viewer.
        ShowImageFull bad = start(ShowImageFull.class, new Intent().putExtra("PATH", broken().getPath()));
        assertEquals("Error!", ShadowToast.getTextOfLatestToast());
        assertTrue(bad.isFinishing());
    }

    @Test
    public void aCroppedGalleryPictureBecomesTheProfilePhoto() throws Exception {
        serverUser("anna", "pw", "Анна");
        signIn("anna", "pw", "Анна");
        // The 900x500 picture at 100 s is Camera's oldest. newer.jpg and a Screenshots picture
        // exist so that both the buckets and the files must be sorted.
        File wide = picture("Camera", "wide.jpg", 100, 900, 500, BLUE, RED, BLUE);
        picture("Camera", "newer.jpg", 200, 40, 30, GREEN);
        picture("Screenshots", "shot.png", 300, 40, 30, GREEN);
        MainActivity main = start(MainActivity.class, null);
        ImageView drawerPhoto = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.profile_image);
        // Tapping the drawer photo opens the folder picker in profile-photo mode rather than send
        // mode.
        drawerPhoto.performClick();
        Intent toFolders = next();
        assertEquals(CropMODE.EDIT_MAIN_IMAGE, toFolders.getIntExtra(CropMODE.MODE, 0));

        SelectFolder folders = start(SelectFolder.class, toFolders);
        // Screenshots (newest 300 s) comes before Camera (newest 200 s), so Camera is position 1,
        // and its grid puts wide.jpg second.
        assertEquals(Arrays.asList("shot.png", "newer.jpg"), shown(folders));
        SelectImage images = start(SelectImage.class, tap(folders, 1));
        assertEquals(Arrays.asList("newer.jpg", "wide.jpg"), shown(images));
        // In profile-photo mode, tapping a picture starts the crop screen.
        CropActivity crop = start(CropActivity.class, tap(images, 1));
        crop.findViewById(R.id.btn_ok).performClick();
        idle();
        assertTrue(crop.isFinishing());

        // OK uploads the crop and stores its server name under USER_PHOTO, prefixed with the login
        // and an underscore. The file served under BASE_USER_IMAGE plus that name is 400 px wide,
        // which is the side the crop test below works out for a 900x500 source.
        String stored = Global.getPrefsFromX(app, PrefsName.USER_PHOTO);
        assertTrue(stored, stored.startsWith("anna_"));
        byte[] uploaded = fetch(PrefsName.BASE_USER_IMAGE + stored);
        assertEquals(400, BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length).getWidth());
        // The drawer photo loads asynchronously; the wait ends once it shows a rounded drawable
        // made from the 400 px upload.
        waitUntil(() -> {
            SystemClock.sleep(250); // Picasso hands its results over after 200 ms of Robolectric's clock
            return drawerPhoto.getDrawable() instanceof RoundedDrawable
                    && ((RoundedDrawable) drawerPhoto.getDrawable()).getSourceBitmap().getWidth() == 400;
        });
    }

    @Test
    public void photoItemsSortNewestFirstByTheirSeconds() {
        List<PhotoItems> items = new ArrayList<>();
        // Each item also gets the seconds string as its data, so getData shows the sorted order.
        for (String seconds : new String[]{"9", "1500000000", "200"}) items.add(new PhotoItems("Camera", seconds, seconds));
        Collections.sort(items, new DateComparatorPhotoItems());
        // The comparator orders by number, newest first. Compared as strings, descending order
        // would have been 9, 200, 1500000000.
        assertEquals(Arrays.asList("1500000000", "200", "9"), items.stream().map(PhotoItems::getData).collect(Collectors.toList()));
    }

    @Test
    public void okCutsTheLargestCentredSquareAndScalesOnlyALargerOneDown() throws Exception {
        // 900x500 in thirds: the centred 500 square keeps 100 px of each blue third, then 400 px
        Bitmap big = crop(picture("Camera", "big.png", 1, 900, 500, BLUE, RED, BLUE));
        // Side 400, with columns 40, 200 and 360 in the middle of each band. The 500 square spans
        // x 200 to 700, keeping blue 200-300, red 300-600 and blue 600-700. Scaling by 0.8 puts
        // the bands at 0-80, 80-320 and 320-400.
        assertStripes(big, 400, 40, 200, 360);
        // 300x200: the centred 200 square, kept as it is
        Bitmap small = crop(picture("Camera", "small.png", 2, 300, 200, BLUE, RED, BLUE));
        // The 300x200 source has bands at 0-100, 100-200 and 200-300. Its 200 square spans x 50 to
        // 250, giving blue 0-50, red 50-150 and blue 150-200, sampled at 25, 100 and 175.
        assertStripes(small, 200, 25, 100, 175);
        // crop() returns null because no .jpg is left in the cache folder.
        assertNull(crop(broken())); // OK only closes
    }

    @Test
    public void toOvalBitmapClearsTheCornersAndKeepsTheCentre() {
        Bitmap red = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
        red.eraseColor(RED);
        Bitmap oval = BitmapTool.toOvalBitmap(red);
        // Points are judged against the ellipse that fills the 100x60 bitmap, centre (50,30) and
        // radii 50 and 30. (10,5) gives 0.64 + 0.69 > 1, so it is outside and fully transparent;
        // the four corners lie further out.
        for (int[] outside : new int[][]{{0, 0}, {99, 0}, {0, 59}, {99, 59}, {10, 5}}) {
            assertEquals(0, Color.alpha(oval.getPixel(outside[0], outside[1])));
        }
        // (3,30) gives 0.88 and (50,2) gives 0.87, both under 1, so they keep the source's opaque
        // red.
        for (int[] inside : new int[][]{{50, 30}, {3, 30}, {50, 2}}) {
            assertEquals(RED, oval.getPixel(inside[0], inside[1]));
        }
    }

    @Test
    public void aPicturePushIsFetchedIntoMessageSenderAndDeliveredWithItsServerPath() throws Exception {
        serverUser("anna", "pw", "Анна");
        serverUser("boris", "pw", "Борис");
        // boris is the signed-in user on this phone; me is his push id, used below to hand queued
        // pushes to the app.
        String me = signIn("boris", "pw", "Борис");
        otherPhone("anna", "pw");
        Set<Integer> sent = new HashSet<>();
        // Two pictures of different formats and sizes go from anna's phone to boris through the
        // server. Their content hashes are kept for comparison.
        for (File file : new File[]{picture("Camera", "a.png", 1, 40, 30, RED), picture("Camera", "b.jpg", 2, 30, 40, BLUE)}) {
            sendPicture("anna", "boris", file);
            sent.add(Arrays.hashCode(Files.readAllBytes(file.toPath())));
        }
        // Delivering the pushes makes the app download each picture; the wait ends when both are
        // saved in today's list for the dialog with anna.
        Gcm.deliver(app, server, me);
        waitUntil(() -> LoadSaveUserMessage.LoadList(app, "anna", DataHelper.LoadDate(0)).size() == 2);

        Set<Integer> stored = new HashSet<>();
        for (UserMassage message : LoadSaveUserMessage.LoadList(app, "anna", DataHelper.LoadDate(0))) {
            // Each saved message holds a local file path rather than the server path, in the
            // folder Message/anna under external storage.
            File local = new File(message.getMsg());
            assertEquals(new File(Environment.getExternalStorageDirectory(), "Message/anna"), local.getParentFile());
            assertEquals(MessageMode.IMAGE, message.getMode());
            stored.add(Arrays.hashCode(Files.readAllBytes(local.toPath())));
        }
        Set<Integer> onServer = new HashSet<>();
        // For each downloaded picture, anna's phone gets a MESSAGE_DELIVERED push whose
        // delete_path still serves the same bytes. Comparing sets of hashes makes the checks
        // independent of arrival order.
        for (JSONObject delivered : pushes("phone-anna", METOD.MESSAGE_DELIVERED)) {
            onServer.add(Arrays.hashCode(fetch(delivered.getString("delete_path"))));
        }
        assertEquals(sent, stored);
        assertEquals(sent, onServer);
    }

    /** A picture of vertical stripes in the folder DCIM/folder, listed in the media store. */
    private File picture(String folder, String name, long modified, int width, int height, int... stripes) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        for (int i = 0; i < stripes.length; i++) {
            paint.setColor(stripes[i]);
            // Draws equal vertical stripes using integer division; for example, width 900 with
            // three colours gives x 0-300, 300-600 and 600-900.
            canvas.drawRect(width * i / stripes.length, 0, width * (i + 1) / stripes.length, height, paint);
        }
        // A null folder becomes a directory named null through string concatenation, while the row
        // keeps the bucket null.
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + folder + "/" + name);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // Uses PNG for .png names and otherwise JPEG at quality 95, whose blur pure() absorbs
            // when colours are checked.
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The row id is one more than the current count, so after mediaStore() the first picture
        // is 1.
        Gallery.rows.add(new Object[]{Gallery.rows.size() + 1, file.getPath(), folder, String.valueOf(modified)});
        return file;
    }

    /**
     * A fixed .png name in the cache folder holding text bytes: it fails to decode, and crop()'s
     * .jpg cleanup and search never touch it.
     */
    private File broken() throws IOException {
        File file = new File(app.getCacheDir(), "broken.png");
        Files.write(file.toPath(), "not a picture".getBytes(UTF_8));
        return file;
    }

    /** The square that CropActivity's OK leaves in the cache folder, null when none. */
    private Bitmap crop(File file) {
        // Clears earlier crop outputs first, so the only .jpg left after OK comes from this crop.
        for (File old : app.getCacheDir().listFiles((dir, name) -> name.endsWith(".jpg"))) old.delete();
        // Passes the source as a bare file path in the intent data, in send mode, without going
        // through the pickers.
        CropActivity crop = start(CropActivity.class, new Intent().setData(Uri.parse(file.getPath())).putExtra(CropMODE.MODE, CropMODE.SEND_IMAGE));
        crop.findViewById(R.id.btn_ok).performClick();
        idle();
        assertTrue(crop.isFinishing());
        File[] out = app.getCacheDir().listFiles((dir, name) -> name.endsWith(".jpg"));
        // Takes the first .jpg found; if OK wrote none, the result is null.
        return out.length == 0 ? null : BitmapFactory.decodeFile(out[0].getPath());
    }

    private static void assertStripes(Bitmap square, int side, int... blueRedBlue) {
        assertEquals(side, square.getWidth());
        assertEquals(side, square.getHeight());
        int[] colours = {BLUE, RED, BLUE};
        // Samples the middle row at the three given x values, one per band, rounding each pixel
        // with pure().
        for (int i = 0; i < 3; i++) assertEquals(colours[i], pure(square.getPixel(blueRedBlue[i], side / 2)));
    }

    private static void assertPicture(ImageView view, int width, int height, int x, int y, int colour) {
        // The view must hold a BitmapDrawable, or the cast fails.
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(width + "x" + height, shown.getWidth() + "x" + shown.getHeight());
        assertEquals(colour, pure(shown.getPixel(x, y)));
    }

    /** The colour with each channel rounded to 0 or 255, past JPEG's and scaling's blur. */
    private static int pure(int p) {
        // Each channel above 127 becomes 255 and the rest become 0, and the result is opaque. So a
        // JPEG red such as (250, 4, 6) compares equal to RED.
        return Color.rgb(Color.red(p) > 127 ? 255 : 0, Color.green(p) > 127 ? 255 : 0, Color.blue(p) > 127 ? 255 : 0);
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the activity through creation to the resumed state before it is returned.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    private Intent next() {
        // Removes and returns the oldest unread intent from the application's started-activity
        // queue, so each call moves on to the next start.
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Clicks the cell at this position with no view and the position as its id, then returns the
     * intent that click started, or null if none.
     */
    private Intent tap(Activity activity, int position) {
        ((GridView) activity.findViewById(R.id.gridView)).performItemClick(null, position, position);
        idle();
        return next();
    }

    /** The file names the grid shows. */
    private static List<String> shown(Activity activity) {
        // Reads the adapter's list field directly and keeps only each item's file name.
        AdapterGridImage adapter = (AdapterGridImage) ((GridView) activity.findViewById(R.id.gridView)).getAdapter();
        return adapter.list.stream().map(item -> new File(item.getData()).getName()).collect(Collectors.toList());
    }

    /** Sends a picture from another user's phone, as its BackgroundTask does. */
    private void sendPicture(String from, String to, File file) throws Exception {
        MultipartEntity form = new MultipartEntity();
        String[] fields = {"topic", METOD.NEW_IMAGE, "title", from, "token", to, "my_login", from,
                "my_token", "phone-" + from, "user_name", from, "send_time", "12:00", "mode", MessageMode.IMAGE};
        // Fields are name/value pairs at even and odd positions; each becomes a UTF-8 text part
        // beside the file part.
        for (int i = 0; i < fields.length; i += 2) form.addPart(fields[i], new StringBody(fields[i + 1], UTF_8));
        form.addPart("file", new FileBody(file));
        HttpPost post = new HttpPost(server.baseUrl() + "send_image.php");
        post.setEntity(form);
        // Closing the response content releases the connection; the reply itself is not checked.
        new DefaultHttpClient().execute(post).getEntity().getContent().close();
    }

    /** What another phone got, of one topic (reading takes it from the queue). */
    private List<JSONObject> pushes(String pushId, String topic) throws Exception {
        // pushesFor drains the phone's queue, so pushes of other topics read here are lost to any
        // later call for the same phone.
        JSONArray all = pushesFor(pushId);
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) found.add(all.getJSONObject(i));
        found.removeIf(push -> !topic.equals(push.optString("topic")));
        return found;
    }

    private byte[] fetch(String path) throws Exception {
        // The path is relative to the server's base URL, the form push messages and stored names
        // use.
        try (InputStream in = new URL(server.baseUrl() + path).openStream()) {
            return in.readAllBytes();
        }
    }
}
