package com.selnoria.speedreader.data;

/**
 * A user's reading font (a file name in assets/fonts) and text size.
 */
public class TextAppearance {
    private String fontname;
    private int fontsize;

    public String getFontname() {
        return fontname;
    }

    public void setFontname(String fontname) {
        this.fontname = fontname;
    }

    public int getFontsize() {
        return fontsize;
    }

    public void setFontsize(int fontsize) {
        this.fontsize = fontsize;
    }
}
