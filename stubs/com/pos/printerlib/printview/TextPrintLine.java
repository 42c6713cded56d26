// Stand-in for the pos printerlib SDK (vendor, not served by any registry): one text line of a
// PrinterLayout; position 0 left, 1 center, 2 right.
package com.pos.printerlib.printview;

public class TextPrintLine {
    private String content = "";
    private int size = 24;
    private int position = 0;
    private boolean bold;
    private boolean italic;
    private boolean invert;

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public int getSize() { return size; }
    public void setSize(int size) { this.size = size; }
    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }
    public boolean isBold() { return bold; }
    public void setBold(boolean bold) { this.bold = bold; }
    public boolean isItalic() { return italic; }
    public void setItalic(boolean italic) { this.italic = italic; }
    public boolean isInvert() { return invert; }
    public void setInvert(boolean invert) { this.invert = invert; }
}
