/*
 * Runs CommonModule's file jobs against Robolectric's file system and media shadows. These cover
 * downloads and copies into DCIM/Camera, deletions under the cache folder, and the audio query on
 * MediaStore. Saved files are checked byte for byte and against the paths handed to the media
 * scanner. Each test gets a fresh Host and Camera folder from setUp.
 */
package com.taldania.runapp.NativeModule;

import static com.taldania.runapp.Host.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.os.Environment;
import android.provider.MediaStore;

import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.taldania.runapp.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileJobsTest {
    private Host host;
    private File camera;

    @Before
    public void setUp() {
        host = new Host();
        // As a phone has it.
        camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // The save tests read their results back from this folder and list its contents.
        camera.mkdirs();
    }

    @Test
    public void httpVideoIsSavedToTheCameraFolderAndScanned() throws Exception {
        byte[] video = "video bytes".getBytes(StandardCharsets.UTF_8);
        // Host.serve answers any path on a local server with these bytes and status 200.
        String url = Host.serve(video);

        // Expects code 0 and msg "success", the served bytes in Camera/run.mp4, and that path
        // handed to the media scanner.
        WritableMap saved = (WritableMap) call(cb -> host.module.saveHttpVideoToMediaStore(url, "run.mp4", 3, cb));
        assertEquals(0, saved.getInt("code"));
        assertEquals("success", saved.getString("msg"));
        File file = new File(camera, "run.mp4");
        assertArrayEquals(video, Files.readAllBytes(file.toPath()));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getPath()));

        // A name with a parent step is refused with -1, and nothing lands in DCIM itself.
        WritableMap escaped = (WritableMap) call(cb -> host.module.saveHttpVideoToMediaStore(url, "../a.mp4", 3, cb));
        assertEquals(-1, escaped.getInt("code"));
        assertFalse(new File(camera.getParentFile(), "a.mp4").exists());

        // A 404 answer gives -1 and leaves no partial file behind.
        String missing = Host.serve(404, "not found".getBytes(StandardCharsets.UTF_8));
        WritableMap failed = (WritableMap) call(cb -> host.module.saveHttpVideoToMediaStore(missing, "missing.mp4", 3, cb));
        assertEquals(-1, failed.getInt("code"));
        assertFalse(new File(camera, "missing.mp4").exists());
    }

    @Test
    public void localImageIsCopiedToTheCameraFolderAndScanned() throws Exception {
        File image = new File(host.activity.getCacheDir(), "photo.png");
        Files.write(image.toPath(), new byte[]{1, 2, 3});

        // The copy gets its own name but keeps the .png extension; it is the only file in Camera,
        // so listFiles finds it.
        WritableMap saved = (WritableMap) call(cb -> host.module.saveLocalImageToMediaStore(image.getPath(), cb));
        assertEquals(0, saved.getInt("code"));
        File[] copies = camera.listFiles();
        assertEquals(1, copies.length);
        assertTrue(copies[0].getName().endsWith(".png"));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(copies[0].toPath()));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(copies[0].getPath()));

        // A source that does not exist gives -1.
        WritableMap missing = (WritableMap) call(cb -> host.module.saveLocalImageToMediaStore(image.getPath() + ".gone", cb));
        assertEquals(-1, missing.getInt("code"));
    }

    @Test
    public void filesAndFoldersAreDeleted() throws Exception {
        File file = new File(host.activity.getCacheDir(), "a.txt");
        file.createNewFile();
        assertEquals(true, call(cb -> host.module.deleteFile(file.getPath(), cb)));
        assertFalse(file.exists());

        File root = new File(host.activity.getCacheDir(), "root");
        new File(root, "a/b").mkdirs();
        new File(root, "a/b/c.txt").createNewFile();
        new File(root, "d.txt").createNewFile();
        // With false, deleteDir empties the folder, nested folders included, but keeps the folder
        // itself.
        CommonModule.deleteDir(root.getPath(), false);
        assertTrue(root.isDirectory());
        assertEquals(0, root.list().length);

        new File(root, "a/b").mkdirs();
        new File(root, "a/b/c.txt").createNewFile();
        // deleteDirectory answers 0 and removes the folder as well.
        assertEquals(0, call(cb -> host.module.deleteDirectory(root.getPath(), cb)));
        assertFalse(root.exists());

        // clearVideoCache is only checked to answer 0.
        assertEquals(0, call(host.module::clearVideoCache));
    }

    @Test
    public void localAudiosComeFromMediaStore() throws Exception {
        // Two audio rows, inserted in this order, with title, artist, file name and a Music
        // folder.
        for (String[] row : new String[][]{{"Run", "Ann"}, {"Walk", "Bo"}}) {
            ContentValues audio = new ContentValues();
            audio.put(MediaStore.Audio.Media.TITLE, row[0]);
            audio.put(MediaStore.Audio.Media.ARTIST, row[1]);
            audio.put(MediaStore.Audio.Media.DISPLAY_NAME, row[0] + ".mp3");
            audio.put(MediaStore.Audio.Media.RELATIVE_PATH, "Music/");
            host.context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audio);
        }
        // Rows come back in insertion order, with the title as name, the artist as singer and a
        // path that contains the Music folder and the title.
        WritableArray audios = (WritableArray) call(host.module::scanLocalAudios);
        assertEquals(2, audios.size());
        assertEquals("Run", audios.getMap(0).getString("name"));
        assertEquals("Ann", audios.getMap(0).getString("singer"));
        assertTrue(audios.getMap(0).getString("path").contains("/Music/Run"));
        assertEquals("Walk", audios.getMap(1).getString("name"));
        assertEquals("Bo", audios.getMap(1).getString("singer"));

        // No provider: the query gives no cursor.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        // Without a cursor the module answers an empty array rather than failing.
        assertEquals(0, ((WritableArray) call(host.module::scanLocalAudios)).size());
    }
}
