import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextTest {

    static final int LINE = 12;

    @BeforeClass
    public static void startThePhone() {
        // images and fonts come from the emulator's device
        Phone.launch();
    }

    /** Lays out and paints text 50 px wide onto a black image, and returns the image. */
    static Image paint(BitmapTextRenderer box, String text, int times) {
        Image image = Image.createImage(100, 60);
        Graphics graphics = image.getGraphics();
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, 100, 60);
        box.layout(text, 50, 100, 0, 0, LINE, 4, 100, 60);
        for (int i = 0; i < times; i++) {
            box.paint(graphics);
        }
        return image;
    }

    /** True when a glyph of the placeholder font strip was drawn at x, y. */
    static boolean inked(Image image, int x, int y) {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        return (pixel[0] & 0xffffff) != 0;
    }

    @Test
    public void caretBreaksALineAndLineCountIsTakenOnTheFirstPaintOnly() {
        BitmapTextRenderer box = new BitmapTextRenderer();
        Image image = paint(box, "AB^CD", 3);
        assertEquals(1, box.lineCount);
        assertTrue(inked(image, 8, 2));
        assertFalse(inked(image, 15, 2));
        assertTrue(inked(image, 8, LINE + 2));

        paint(box, "A^B^C", 1);
        assertEquals(2, box.lineCount);
    }

    @Test
    public void aWordThatWouldPassTheLineWidthWrapsBeforeIt() {
        BitmapTextRenderer box = new BitmapTextRenderer();
        Image image = paint(box, "AAA BBBBBB ", 1);
        assertEquals(1, box.lineCount);
        // the first line ends after the space, and the word starts the second
        assertFalse(inked(image, 29, 2));
        assertTrue(inked(image, 2, LINE + 2));
        assertTrue(inked(image, 37, LINE + 2));

        Image shorter = paint(box, "AAA BB ", 1);
        assertEquals(0, box.lineCount);
        assertTrue(inked(shorter, 29, 2));
    }
}
