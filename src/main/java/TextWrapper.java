import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextWrapper {
    public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
            Font.SIZE_SMALL);
    private static Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
            Font.SIZE_MEDIUM);

    static {
        Font fontLarge = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
                Font.SIZE_LARGE);
        int h1 = smallFont.getHeight();
        int h2 = defaultFont.getHeight();
        int h3 = defaultFont.getHeight();
    }

    /**
     * x is not used; text is drawn from x 5, wrapping at screenWidth pixels.
     */
    public static void drawWrapped(String s, Graphics gr, int x, int y, int screenWidth, int lineSpacing) {
        int currentLine = 0;
        int currentLinePixelsNumber = 0;
        int previous = 0;
        int next = 0;
        int i;
        
        Font f = gr.getFont();
        // Each outer pass draws one line from currentLine to previous, then skips the one
        // separator character.
        while (s != null && s.length() > 0 && currentLine < s.length()) {
            next = currentLine;
            while (previous < s.length()) {
                int nextLineForward = previous;
                // Grows the candidate line one word at a time until it goes over screenWidth pixels or
                // reaches a newline.
                previous = s.indexOf(' ', next);
                if (previous == -1) {
                    previous = s.length();
                }
                i = s.substring(currentLine, previous).indexOf('\n');
                int iSpace;
                iSpace = s.substring(currentLine, previous).indexOf(' ');
                // A newline inside the candidate ends the line there, falling back to the last
                // fitting word break if the text before it is too wide; with no such break in this
                // line, the word goes on to be broken by characters below.
                if (i != -1) {
                    currentLinePixelsNumber = f.substringWidth(s, currentLine, (previous = currentLine + i) - currentLine);
                    if (currentLinePixelsNumber <= screenWidth) {
                        break;
                    }
                    if (nextLineForward > currentLine) {
                        previous = nextLineForward;
                        break;
                    }
                }
                currentLinePixelsNumber = f.substringWidth(s, currentLine, previous 
                        - currentLine);
                if (currentLinePixelsNumber <= screenWidth) {
                    next = previous + 1;
                    continue;
                }
                // With more than one word, back off to the last word that fit.
                if (iSpace != -1) {
                    previous = nextLineForward;
                    break;
                }
                // a single word wider than the line: break it by characters
                for (i = 1; f.substringWidth(s, currentLine, i) < screenWidth; ++i) {
                    ;
                }
                previous = currentLine + i - 1;
                gr.drawSubstring(s, currentLine, previous - currentLine, 5, y, 
                        Graphics.LEFT | Graphics.TOP);
                currentLine = previous;
                next = currentLine;
                y += f.getHeight();
            }
            gr.drawSubstring(s, currentLine, previous - currentLine, 5, y, Graphics.LEFT
                    | Graphics.TOP);
            next = (currentLine = previous + 1);
            y += f.getHeight();
        }
    }
}
