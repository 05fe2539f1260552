import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Turns a string into font-strip indices in layout, then paint draws each glyph by clipping to a
 * narrow column and shifting the whole strip image so that glyph's slice shows through; layout
 * must run before paint, since paint reads glyphIndices.
 */
public final class BitmapTextRenderer {

    /**
     * paint treats this image as a horizontal strip in which glyph j starts at x = j * 5.
     */
    public Image fontImage;
    public String text;
    public int[] charCodes;
    public int[] glyphIndices;
    public int lineWidth;
    public int originX;
    public int originY;
    public int lineHeight;
    public int visibleLines;
    public int lineCount;
    public int scrollLines;
    public int clipWidth;
    public int clipHeight;
    public int measured;
    /**
     * A character's position in this table is its glyph index: '^' at 41 acts as a line break,
     * 0xa9 at 57 gets a wider clip, and space is 58.
     */
    public int[] charTable = new int[]{
    	'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P',
    	'Q','R','S','T','U','V','W','X','Y','Z','0','1','2','3','4','5',
    	'6','7','8','9','!','@','#','$','%','^','&','*','(',')','-','=',
    	'<','>',',',':',';','`','.','?','/',0xa9,' '
    };

    public BitmapTextRenderer() {
        try {
            fontImage = Image.createImage("/text.png");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the line count and scroll, then upper-cases each character and looks it up in
     * charTable; for example 'c' becomes 'C', which is index 2. A character not in the table keeps
     * the default index 0, the slot of 'A'.
     */
    public final void layout(String text, int lineWidth, int case1, int originX, int originY,
            int lineHeight, int visibleLines, int clipWidth, int clipHeight) {

        this.text = text;
        this.charCodes = new int[this.text.length()];
        this.glyphIndices = new int[this.text.length()];
        this.lineWidth = lineWidth;
        this.originX = originX;
        this.originY = originY;
        this.lineHeight = lineHeight;
        this.visibleLines = visibleLines;
        this.clipWidth = clipWidth;
        this.clipHeight = clipHeight;

        this.lineCount = 0;
        this.scrollLines = 0;
        this.measured = 0;

        this.fontImage.getHeight();

        for (int i = 0 ; i < this.text.length() ; i = i + 1) {
            this.charCodes[i] = this.text.toUpperCase().charAt(i);

            for (int j = 0 ; j < charTable.length; j = j + 1) {
                if (charCodes[i] == charTable[j]) {
                    this.glyphIndices[i] = j;
                    break;
                }
            }
        }
    }

    public final void paint(Graphics graphics) {
        graphics.setColor(0x000000);

        int penX = 0;
        int penY = 0;
        int k;

        for (k = 0 ; k < glyphIndices.length ; k = k + 1) {
            // glyph 41 ('^') marks a line break and is not drawn
            if (glyphIndices[k] != 41) {
                if (glyphIndices[k] != 57) {
                    // The clip is one 5-px column covering the visible lines, so only this glyph's
                    // slice of the strip shows, and rows scrolled above originY are cut off.
                    graphics.setClip(originX + penX, this.originY, 5, this.visibleLines * this.lineHeight);
                }
                else {
                    graphics.setClip(originX + penX, this.originY, 8, this.visibleLines * this.lineHeight);
                }

                if (glyphIndices[k] != 58) {
                    // Shifting left by index * 5 lines the glyph up with the clip, so index 2
                    // draws the strip at originX + penX - 10; subtracting scrollLines * lineHeight
                    // moves the text up by whole lines.
                    graphics.drawImage(this.fontImage, originX + penX - glyphIndices[k]*5, this.originY + penY -  this.scrollLines * this.lineHeight, Graphics.LEFT | Graphics.TOP);
                }
                else {
                    // space
                    graphics.drawImage(this.fontImage, originX + penX - glyphIndices[k]*7, this.originY + penY -  this.scrollLines * this.lineHeight, Graphics.LEFT | Graphics.TOP);
                }

                penX = penX + 7;
            }

            // The pen moves 7 px per drawn glyph, so with lineWidth 70 the line wraps after ten
            // glyphs.
            if (glyphIndices[k] == 41 || penX >= this.lineWidth) {
                penY = penY + this.lineHeight;
                penX = 0;

                // Lines are counted only on the first paint, because measured is set to 1 at the
                // end; repaints do not count them again.
                if (this.measured == 0) {
                    this.lineCount = this.lineCount + 1;
                }
            }
            else if (glyphIndices[k] == 58) {
                // wrap before a word that would not fit on the current line
                int m = penX;

                // Adds 5 per following glyph up to and including the next space. With penX 49 and
                // a three-letter word, m = 49 + 20 = 69, which is below 70, so no wrap. If no
                // later space exists, the loop ends without wrapping.
                for (int n = k + 1 ; n < glyphIndices.length ; n = n + 1) {
                    m = m + 5;

                    if (glyphIndices[n] == 58) {
                        if (m >= this.lineWidth) {
                            penY = penY + this.lineHeight;
                            penX = 0;

                            if (this.measured == 0) {
                                lineCount = lineCount + 1;
                            }
                        }

                        break;
                    }
                }
            }
        }

        // Resets the clip to the full area so later drawing is not confined to the last glyph's
        // column.
        graphics.setClip(0 ,0 , clipWidth, clipHeight);

        this.measured = 1;
    }
}
