package hu.jalmetra.scormplayer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import hu.jalmetra.scormplayer.scorm.Item;
import hu.jalmetra.scormplayer.util.MediaSupport;
import hu.jalmetra.scormplayer.util.Toolkit;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Toolkit's rules, and the media types the learn screen hands on. */
public class ToolkitTest extends AppTest {

    @Test
    public void removeExtensionKeepsAllButTheLastDot() {
        assertEquals("a.b", Toolkit.removeExtension("a.b.zip"));
        assertEquals("", Toolkit.removeExtension(".hidden"));
        assertEquals("", Toolkit.removeExtension("readme"));
    }

    @Test
    public void md5IsThirtyTwoHexDigitsWithLeadingZeros() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Toolkit.MD5("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Toolkit.MD5(""));
    }

    @Test
    public void measureSizeSumsTheFilesOfATreeAndConvertsInBinaryUnits() throws Exception {
        File root = new File(context.getCacheDir(), "tree");
        new File(root, "sub").mkdirs();
        Files.write(new File(root, "a").toPath(), new byte[1000]);
        Files.write(new File(root, "sub/b").toPath(), new byte[48]);
        assertEquals(1048L, Toolkit.measureSize(root));
        assertEquals(0.5f, Toolkit.byteToMegaByte(524288), 0f);
        assertEquals(1.5f, Toolkit.byteToKiloByte(1536), 0f);
    }

    @Test
    public void setItemStatusInListSetsTheFirstItemWithThatId() {
        Item first = new Item("x", "r", true, 0);
        Item second = new Item("x", "r", true, 0);
        Item other = new Item("y", "r", true, 0);
        Toolkit.setItemStatusInList(List.of(other, first, second), "x", 1);
        assertEquals(1, first.getStatus());
        assertEquals(0, second.getStatus());
        assertEquals(0, other.getStatus());
    }

    @Test
    public void mediaIsToldByItsExtension() {
        assertEquals(true, MediaSupport.isSupportedAudio("file:///a/song.MP3"));
        assertEquals(false, MediaSupport.isSupportedAudio("file:///a/film.mp4"));
        assertEquals(true, MediaSupport.isSupportedVideo("file:///a/film.mp4"));
        assertEquals(false, MediaSupport.isSupportedVideo("file:///a/page.html"));
    }
}
